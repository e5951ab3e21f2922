/*
 * Module factory that returns a new PolicyUpdaterModule on each call; create is synchronized, so
 * concurrent calls on one factory run one at a time.
 */
package com.dalvavan.microserver.modules.canaria;

import com.dalvavan.microserver.MSModule;
import com.dalvavan.microserver.MSModuleFactory;

public class CORSPolicyUpdaterModuleFactory implements MSModuleFactory {

    public CORSPolicyUpdaterModuleFactory() {
	}

    /* (non-Javadoc)
     * @see com.dalvavan.microserver.MSModuleFactory#create()
     */
    @Override
    public synchronized MSModule create() {	
        return new PolicyUpdaterModule();
    }
}
