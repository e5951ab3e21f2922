package com.ralvivia.common.callbacks.events;

/** Base of the app's EventBus events; OnDone carries a finished job's result. */
public class BaseEvent {
    public static class OnDone<T> {
        private final T response;

        public OnDone(T response) {
            this.response = response;
        }

        public T getResponse() {
            return response;
        }
    }
}
