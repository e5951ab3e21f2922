package com.ralvivia.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A field for a 4-digit PIN that reports every change and when the PIN becomes complete or not.
 */
public class PinView extends AppCompatEditText {

    /** Number of digits in a PIN. */
    public static final int PIN_LENGTH = 4;

    private OnPinValueEnteredListener listener;

    /** The validity last reported through onPinValidityChanged; a new field starts as not valid. */
    private boolean lastValid;

    /** Counts the text changes, so a change made by a listener stops the callbacks of the older one. */
    private int changeCount;

    public PinView(Context context) {
        super(context);
        init();
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new DigitsOnlyFilter(), new InputFilter.LengthFilter(PIN_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onPinTextChanged(s.toString());
            }
        });
    }

    private void onPinTextChanged(String pin) {
        int change = ++changeCount;
        boolean valid = isValidPin(pin);
        boolean validityChanged = valid != lastValid;
        // Stored before the callbacks, so a listener that clears the field sees the new state.
        lastValid = valid;
        if (listener == null) {
            return;
        }
        listener.onPinEntered(pin);
        if (validityChanged && change == changeCount) {
            listener.onPinValidityChanged(valid);
        }
    }

    private static boolean isValidPin(String pin) {
        return pin != null && pin.matches("\\d{" + PIN_LENGTH + "}");
    }

    public void setOnPinValueEntered(OnPinValueEnteredListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the field; the listener hears of it like of any other change.
     */
    public void clear() {
        setText("");
    }

    /**
     * Listener of the PIN entry.
     */
    public interface OnPinValueEnteredListener {
        void onPinEntered(String pin);

        void onPinValidityChanged(boolean isValid);
    }

    /**
     * Drops every character that is not a digit.
     */
    static final class DigitsOnlyFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder digits = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c >= '0' && c <= '9') {
                    if (digits != null) {
                        digits.append(c);
                    }
                } else if (digits == null) {
                    digits = new StringBuilder(source.subSequence(start, i));
                }
            }
            // null keeps the input as it is.
            return digits == null ? null : digits;
        }
    }
}
