/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.modules.canaria;

import com.dalvavan.microserver.MSModule;
import com.dalvavan.microserver.modulekit.Answers;
import com.dalvavan.microserver.modulekit.MSHTTPRequest;
import com.dalvavan.microserver.modulekit.MSHTTPResponder;

/** What this module of the framework does is unknown: it answers 501. */
class ResetModule implements MSModule {
    @Override
    public void dispatch(MSHTTPRequest request, MSHTTPResponder responder) {
        Answers.send(responder, 501, "text/plain", "reset is not available\n");
    }
}
