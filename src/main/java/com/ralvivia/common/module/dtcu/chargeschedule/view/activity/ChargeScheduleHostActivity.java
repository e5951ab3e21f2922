package com.ralvivia.common.module.dtcu.chargeschedule.view.activity;

import android.text.TextUtils;

import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.lang.ref.WeakReference;

import base.BaseActivity;
import base.ProgressDialogHelper;
import presenters.VehicleStatusLoader;

/**
 * Base of the charge screens' hosts: the vehicle (extra "VIN", else the current vehicle), whose
 * status they load into the session before their screen shows, and their progress indicator.
 */
abstract class ChargeScheduleHostActivity extends BaseActivity {
    protected final VehicleStatusLoader loader = new VehicleStatusLoader();
    protected String vin;
    private ProgressDialogHelper progress;

    /** The vehicle of the screen; loads its status, then shows the screen. */
    protected void loadVehicle(Runnable showScreen) {
        vin = getIntent().getStringExtra("VIN");
        if (TextUtils.isEmpty(vin) && AppUtils.getCurrentVehicle() != null) {
            vin = AppUtils.getCurrentVehicle().getVIN();
        }
        loader.load(vin, showScreen, this::onLoadFailed);
    }

    /** The screen can't show without the vehicle's status: OK closes it. */
    protected void onLoadFailed(Throwable error) {
        AppUtils.showAlertDialogWithListener(this, getString(R.string.my23_dealer_network_error_alert_title),
                ApiError.messageOf(error, this), (dialog, which) -> finish());
    }

    protected void showProgressIndicator() {
        if (progress == null || !progress.isShowing()) {
            progress = ProgressDialogHelper.create(new WeakReference<>(this), R.style.ProgressDialogStyle)
                    .setCancelable(false).setCanceledOnTouchOutside(false).build();
        }
    }

    protected void hideProgressIndicator() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    protected void onAction(Object data, int action) {
    }

    @Override
    protected void onDestroy() {
        hideProgressIndicator();
        loader.stop();
        super.onDestroy();
    }
}
