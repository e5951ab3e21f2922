package com.ralvivia.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A field for a 4-digit PIN that reports each complete PIN and when the PIN becomes complete or not.
 */
public class PinView extends PinViewNew {

    /** The validity last reported through onPinValidityChanged; a new field starts as not valid. */
    private boolean lastValid;

    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPinValueEntered(OnPinValueEnteredListener listener) {
        super.setOnPinValueEntered(pin -> {
            if (pin.length() == PIN_LENGTH && TextUtils.isDigitsOnly(pin)) {
                listener.onPinEntered(pin);
            }
            // Read from the field, not the reported PIN: a listener that changed the field has had
            // that change reported already.
            boolean valid = getText() != null && getText().length() == PIN_LENGTH && TextUtils.isDigitsOnly(getText());
            if (valid != lastValid) {
                lastValid = valid;
                listener.onPinValidityChanged(valid);
            }
        });
    }

    /**
     * Listener of the PIN entry.
     */
    public interface OnPinValueEnteredListener {
        void onPinEntered(String pin);

        void onPinValidityChanged(boolean isValid);
    }
}
