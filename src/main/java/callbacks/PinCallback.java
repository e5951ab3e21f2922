package callbacks;

/**
 * What a PIN entry screen tells its host activity: whether Next may be used, and errors.
 */
public interface PinCallback {
    void setNextEnabled(boolean isActive);

    void onError(String msg);
}
