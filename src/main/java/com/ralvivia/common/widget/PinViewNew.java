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
 * A field for a 4-digit PIN that reports each change, each deletion and the completed PIN.
 */
public class PinViewNew extends AppCompatEditText {

    /** Number of digits in a PIN. */
    public static final int PIN_LENGTH = 4;

    private OnPinValueEnteredListener listener;

    /** Length of the text at the last change. */
    private int lastLength;

    /** Counts the text changes, so a change made by a listener stops the callbacks of the older one. */
    private int changeCount;

    public PinViewNew(Context context) {
        super(context);
        init();
    }

    public PinViewNew(Context context, AttributeSet attrs) {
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
        int previousLength = lastLength;
        // Stored before the callbacks, so a listener that clears the field sees the new state.
        lastLength = pin.length();
        if (listener == null) {
            return;
        }
        listener.onPinChanged(pin);
        // A listener that changed the text (e.g. cleared it) has had its own callbacks; the rest
        // of these would report a PIN that is no longer there.
        if (change != changeCount) {
            return;
        }
        if (pin.length() < previousLength) {
            listener.onPinDeleted(pin);
        }
        if (change == changeCount && pin.length() == PIN_LENGTH && previousLength < PIN_LENGTH) {
            listener.onPinComplete(pin);
        }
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
        void onPinChanged(String pin);

        default void onPinComplete(String pin) {
        }

        default void onPinDeleted(String pin) {
        }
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
