/*
 * Shows a terms-update notice as a dialog with one labelled button, then routes the user into the
 * terms-update flow. The dialog cannot be cancelled and the back key is swallowed, so confirming
 * is the only way forward. Confirming dismisses the dialog and opens TncUpdateNavigator with the
 * VIN from the intent and the country code derived from it.
 */
package com.ralvivia.common.module.dtcu.newtncupdatecheck.view.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;
import base.ClickListenerFactory;

import tncupdate.TncUpdateNavigator;


public class NewTNCUpdateDialogActivity extends BaseActivity {
    /**
     * Null unless the intent carries "VIN_ADDED".
     */
    String vin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        // On API level 26 the orientation is left unspecified; every other level is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        readVin();
        // With no arguments, String.format only processes escapes such as %% in the resource
        // string.
        String title = String.format(getString(R.string.enrollment_tnc_update_title));
        String message = String.format(getString(R.string.enrollment_tnc_update_msg), getString(R.string.remote_proper_txt));
        // The second button has an empty label and no listener. setCancelable(false) is applied to
        // the dialog the builder returns.
        new AppUtils.AlertDialogBuilder(this).showWithTwoButtons(title, message,
                getResources().getString(R.string.change_password_mismatch_positive), "", ClickListenerFactory.create((dialog, which) -> {
                    onTncUpdateConfirmed(dialog, which);
                }), null).setCancelable(false);
    }

    private void readVin() {
        if (getIntent() != null && getIntent().hasExtra("VIN_ADDED")) {
            vin = getIntent().getStringExtra("VIN_ADDED");
        }
    }

    private void onTncUpdateConfirmed(DialogInterface dialog, int which) {
        // The dialog is dismissed before navigating; this activity itself is not finished here.
        dialog.dismiss();
        TncUpdateNavigator.open(NewTNCUpdateDialogActivity.this, AppUtils.getCountryCode(vin), vin);
    }


    @Override
    protected void onAction(Object data, int action) {

    }

    /**
     * Back does nothing here and does not call super, so the activity cannot be left with the back
     * key.
     */
    @Override
    public void onBackPressed() {

    }
}
