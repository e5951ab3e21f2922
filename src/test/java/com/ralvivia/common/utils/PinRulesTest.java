/*
 * Checks the three PIN rule indicators and AppConstants.PIN_INPUT_PATTERN against sample PINs;
 * rules encodes each icon state as one character so each case fits one assertion.
 */
package com.ralvivia.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.ralvivia.common.constants.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinRulesTest {

    /** "+" passed, "-" failed, "." not decided yet, for rules 1 to 3. */
    private static String rules(String pin) {
        StringBuilder states = new StringBuilder();
        // One icon is reused for all three rules, so each reading relies on that rule's update
        // setting or clearing both flags, as "24" giving "-.." shows.
        ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
        AppUtils.updatePinRule1(pin, icon);
        // Activated is checked before selected, so an icon with both flags reads as passed.
        states.append(icon.isActivated() ? '+' : icon.isSelected() ? '-' : '.');
        AppUtils.updatePinRule2(pin, icon);
        states.append(icon.isActivated() ? '+' : icon.isSelected() ? '-' : '.');
        AppUtils.updatePinRule3(pin, icon);
        states.append(icon.isActivated() ? '+' : icon.isSelected() ? '-' : '.');
        return states.toString();
    }

    @Test
    public void theRuleIndicatorsFollowThePin() {
        assertEquals("-..", rules("24"));
        assertEquals("+++", rules("2468"));
        // "7777" fails only rule 2, the runs "0123" and "6543" fail only rule 3, and "1231"
        // repeats a digit yet passes all.
        assertEquals("+-+", rules("7777"));
        assertEquals("++-", rules("0123"));
        assertEquals("++-", rules("6543"));
        assertEquals("+++", rules("1231"));
    }

    @Test
    public void theForbiddenPatternRefusesExactlyWhatTheRulesFail() {
        // Every PIN here, a repeated digit or a run up or down, must match the forbidden pattern.
        for (String pin : new String[] {"0000", "9999", "0123", "3456", "9876", "3210"}) {
            assertTrue(pin, AppConstants.PIN_INPUT_PATTERN.matcher(pin).matches());
        }
        // None of these may match, including near-misses such as "1123" and "9875".
        for (String pin : new String[] {"2468", "1231", "1123", "9875", "0987"}) {
            assertFalse(pin, AppConstants.PIN_INPUT_PATTERN.matcher(pin).matches());
        }
    }
}
