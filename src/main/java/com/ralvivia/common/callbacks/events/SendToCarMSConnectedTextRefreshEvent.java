package com.ralvivia.common.callbacks.events;

/**
 * Sticky EventBus event: a place was sent to the vehicle.
 */
public final class SendToCarMSConnectedTextRefreshEvent {

    private SendToCarMSConnectedTextRefreshEvent() {
    }

    public static class OnLoaded {
    }
}
