package com.ralvivia.common.callbacks.events;

/**
 * Sticky EventBus events with the answer to a favourite change of a place.
 */
public final class FavoriteCallbackEvent {

    private FavoriteCallbackEvent() {
    }

    /** The place is now a favourite, or no longer one. */
    public static class OnUpdateCallback {
        private final boolean favourited;

        public OnUpdateCallback(boolean favourited) {
            this.favourited = favourited;
        }

        public boolean getIsFavourited() {
            return favourited;
        }
    }

    /** The change was refused; the message is the backend's error code (500001: too many). */
    public static class OnErrorCallback {
        private final String message;

        public OnErrorCallback(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /** The change failed for another reason. */
    public static class OnErrorHideProgress {
    }

    /** The change is done. */
    public static class OnSuccessCallback {
    }
}
