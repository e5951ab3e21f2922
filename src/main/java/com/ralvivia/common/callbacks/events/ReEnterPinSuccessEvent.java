package com.ralvivia.common.callbacks.events;

/**
 * Posted (sticky) when a PIN was created or updated.
 */
public class ReEnterPinSuccessEvent {
}
