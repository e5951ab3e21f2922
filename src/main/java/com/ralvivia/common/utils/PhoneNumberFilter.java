package com.ralvivia.common.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Lets only what a phone number is written with into the field: digits, spaces, brackets, dashes
 * and a leading plus.
 */
public class PhoneNumberFilter implements InputFilter {
    private final EditText field;

    public PhoneNumberFilter(EditText field) {
        this.field = field;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isDigit(c) || c == ' ' || c == '(' || c == ')' || c == '-' || (c == '+' && dstart == 0 && i == start)) {
                kept.append(c);
            }
        }
        return kept.length() == end - start ? null : kept;
    }
}
