/*
 * Module factory that builds a new ResetModule on every create call, so callers never share one
 * module instance.
 */
package com.dalvavan.microserver.modules.canaria;

import com.dalvavan.microserver.MSModule;
import com.dalvavan.microserver.MSModuleFactory;

public class ResetModuleFactory implements MSModuleFactory {

    /* (non-Javadoc)
     * @see com.dalvavan.microserver.MSModuleFactory#create()
     */
    @Override
    public MSModule create() {
        return new ResetModule();
    }

}
