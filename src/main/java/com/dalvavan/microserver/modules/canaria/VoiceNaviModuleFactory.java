/*
 * Module factory that returns whatever VoiceNaviModule.getInstance yields instead of building a
 * module with new.
 */
package com.dalvavan.microserver.modules.canaria;

import com.dalvavan.microserver.MSModule;
import com.dalvavan.microserver.MSModuleFactory;

public class VoiceNaviModuleFactory implements MSModuleFactory {

    /* (non-Javadoc)
     * @see com.dalvavan.microserver.MSModuleFactory#create()
     */
    @Override
    public MSModule create() {
        return VoiceNaviModule.getInstance();
    }
}
