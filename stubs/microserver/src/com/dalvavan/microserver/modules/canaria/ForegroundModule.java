/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.modules.canaria;

import android.content.Context;
import android.content.Intent;

import com.dalvavan.microserver.MicroServer;
import com.dalvavan.microserver.modulekit.Answers;
import com.dalvavan.microserver.modulekit.MSHTTPRequest;
import com.dalvavan.microserver.modulekit.MSHTTPResponder;
import com.dalvavan.microserver.modulekit.MSModuleDelegate;

/** Brings the app to the front: starts its launcher screen. */
class ForegroundModule implements MSModuleDelegate {
    @Override
    public void dispatch(MSHTTPRequest request, MSHTTPResponder responder) {
        Context context = MicroServer.getInstance().getContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            Answers.send(responder, 404, "text/plain", "no launcher screen\n");
            return;
        }
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        Answers.send(responder, 200, "text/plain", "in front\n");
    }
}
