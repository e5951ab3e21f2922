/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver;

import com.dalvavan.microserver.modulekit.MSModuleDelegate;

/** A module of the older module API; the stand-in serves it like an HTTP module. */
public interface MSModule extends MSModuleDelegate {
}
