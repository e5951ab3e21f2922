/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.modules.canaria;

import com.dalvavan.microserver.MSModule;
import com.dalvavan.microserver.modulekit.Answers;
import com.dalvavan.microserver.modulekit.MSHTTPRequest;
import com.dalvavan.microserver.modulekit.MSHTTPResponder;

/** Takes a new CORS policy (the request body, POST or PUT) and makes it the one in force. */
class PolicyUpdaterModule implements MSModule {
    @Override
    public void dispatch(MSHTTPRequest request, MSHTTPResponder responder) {
        String method = request.getRequestInfo().getMethod();
        if (!"POST".equals(method) && !"PUT".equals(method)) {
            Answers.send(responder, 405, "text/plain", "POST the policy\n");
            return;
        }
        try {
            CORSPolicy.getInstance().updatePolicy(request.getHttpBody());
            Answers.send(responder, 200, "text/plain", "policy updated\n");
        } catch (Exception e) {
            Answers.send(responder, 400, "text/plain", "policy refused: " + e.getMessage() + "\n");
        }
    }
}
