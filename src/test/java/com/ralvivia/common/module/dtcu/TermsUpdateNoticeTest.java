/*
 * Robolectric test of the terms-update notice screen, which shows a dialog for the vehicle passed
 * under VIN_ADDED. Back neither finishes the screen nor dismisses the dialog, so the positive
 * button is the only way on: it opens the updated subscription terms for that vehicle and finishes
 * the notice.
 */
package com.ralvivia.common.module.dtcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.ralvivia.common.module.dtcu.newtncupdatecheck.view.activity.NewTNCUpdateDialogActivity;
import com.ralvivia.hondalink.connect.BackendTest;

import module.subscription.termsandconditions.view.activity.SubscriptionTermsAndConditionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TermsUpdateNoticeTest extends BackendTest {

    @Test
    public void theNoticeCantBeLeftAndItsButtonOpensTheUpdatedTerms() {
        // The VIN goes in under VIN_ADDED and must come out under vin_number in the terms intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTNCUpdateDialogActivity.class)
                .putExtra("VIN_ADDED", "1HGCV1F30LA000002");
        activity = Robolectric.buildActivity(NewTNCUpdateDialogActivity.class, intent).setup().get();
        idle();
        AlertDialog notice = dialog();
        assertTrue(message(notice).startsWith("The terms of Remote Services have changed"));

        // Back must be ignored: the screen stays open and the same dialog is still showing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(notice.isShowing());

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionTermsAndConditionsActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("1HGCV1F30LA000002", terms.getStringExtra("vin_number"));
        assertTrue(activity.isFinishing());
    }
}
