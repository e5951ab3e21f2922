package com.ralvivia.common.constants;

/**
 * Constants shared across the app.
 */
public final class AppConstants {

    private AppConstants() {
    }

    /** The kind of failure behind an error that a screen shows. */
    public enum ErrorCode {
        SSL_HANDSHAKE_EXCEPTION,
        OTHER_EXCEPTION
    }
}
