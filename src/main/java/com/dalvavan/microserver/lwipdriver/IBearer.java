/*
 * Contract for a transport bearer that can be started, stopped, enabled or disabled, reports its
 * connection state and priority, and takes named state updates and error callbacks.
 */
package com.dalvavan.microserver.lwipdriver;

import java.util.Map;

public interface IBearer {
    enum State {
        DISCONNECTED,
        LISTENING,
        CONNECTED,
    }

    void subscribe(IBearerListener listener);

    void start();

    void stop();

    State getState();

    Map getConnectInfo();

    void disable();

    void enable();

    int getPriority();

    void onUpdate(final String name, final IBearer.State state);

    void onError(final String name, final int type, final String message);
}
