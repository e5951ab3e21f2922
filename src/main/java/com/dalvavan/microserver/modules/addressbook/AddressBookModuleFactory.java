/*
 * Module factory that builds a new AddressBookModule on every create call, so callers never share
 * one module instance.
 */
package com.dalvavan.microserver.modules.addressbook;

import com.dalvavan.microserver.MSModule;
import com.dalvavan.microserver.MSModuleFactory;

public class AddressBookModuleFactory implements MSModuleFactory {

    /* (non-Javadoc)
     * @see com.dalvavan.microserver.MSModuleFactory#create()
     */
    @Override
    public MSModule create() {
        return new AddressBookModule();
    }

}
