package com.ralvivia.common.callbacks.events;

/**
 * EventBus event: the count of favourite dealers is to be read again.
 */
public final class UpdateFavouriteDealerCountEvent {

    private UpdateFavouriteDealerCountEvent() {
    }

    public static class OnUpdateFavouriteDealerCountStart {
        private final String vin;

        public OnUpdateFavouriteDealerCountStart(String vin) {
            this.vin = vin;
        }

        public String getVin() {
            return vin;
        }
    }
}
