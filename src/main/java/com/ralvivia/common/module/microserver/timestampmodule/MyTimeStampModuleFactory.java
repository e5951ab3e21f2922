/*
 * Builds a new MyTimeStampModule on each create call; the module holds no state, so the instances
 * are interchangeable.
 */
package com.ralvivia.common.module.microserver.timestampmodule;

import com.dalvavan.microserver.modulekit.MSHTTPModuleFactory;
import com.dalvavan.microserver.modulekit.MSModuleDelegate;

public class MyTimeStampModuleFactory implements MSHTTPModuleFactory {
    @Override
    public MSModuleDelegate create() {
        return new MyTimeStampModule();
    }
}
