/*
 * Creates a new VIN-receiving module delegate for the server on every create call, and logs each
 * call.
 */
package com.ralvivia.common.module.microserver.modules.vinreceiver;

import android.util.Log;

import com.dalvavan.microserver.modulekit.MSHTTPModuleFactory;
import com.dalvavan.microserver.modulekit.MSModuleDelegate;

public class VinReceiverFactory implements MSHTTPModuleFactory {

    private static final String LOG_TAG = VinReceiverFactory.class.getSimpleName();

    @Override
    public MSModuleDelegate create() {
        Log.d(LOG_TAG, "VinReceiverFactory class called");
        return new VinReceiverModule();
    }
}
