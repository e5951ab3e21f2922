package com.ralvivia.common.module.dtcu.chargeschedule.view.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.dtcu.chargeschedule.view.fragment.DCFastChargeFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import contract.DcFastChargeHost;
import presenters.DcFastChargePresenterImpl;

/**
 * Host of the DC fast charge preparation (extra "VIN"): starts and stops the battery
 * preconditioning.
 */
public class DCFastChargeActivity extends ChargeScheduleHostActivity implements DcFastChargeHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dc_fast_charge);
        Toolbar toolbar = findViewById(R.id.toolbar_summary);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
        getSupportActionBar().setTitle(R.string.txt_dc_fast_charge_title);
        loadVehicle(this::showScreen);
    }

    private void showScreen() {
        DCFastChargeFragment fragment = DCFastChargeFragment.newInstance();
        new DcFastChargePresenterImpl(fragment, this, vin);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
    }

    @Override
    public void showLoading() {
        showProgressIndicator();
    }

    @Override
    public void hideLoading() {
        hideProgressIndicator();
    }
}
