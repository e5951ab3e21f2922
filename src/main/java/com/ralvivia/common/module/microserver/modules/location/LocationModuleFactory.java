/*
 * Gives the server a new LocationModule on every create call.
 */
package com.ralvivia.common.module.microserver.modules.location;

import com.dalvavan.microserver.MSModule;
import com.dalvavan.microserver.MSModuleFactory;

public class LocationModuleFactory implements
        MSModuleFactory {

    @Override
    public MSModule create() {
        return new LocationModule();
    }
}
