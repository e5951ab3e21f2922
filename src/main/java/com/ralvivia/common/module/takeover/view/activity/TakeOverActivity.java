/*
 * Hosts the takeover steps in one container, replacing the current step fragment and pairing each
 * new one with its presenter through bind. Steps advance through navigator calls
 * (startAuthorization, onPinCreated, finishPinSetup) or through TakeOverLaunchStepEvent on
 * EventBus. Events are received only between onStart and onStop. A fresh launch opens the terms
 * step; after re-creation, the restored fragment is bound to a new presenter.
 */
package com.ralvivia.common.module.takeover.view.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralvivia.common.callbacks.events.TakeOverLaunchStepEvent;
import com.ralvivia.common.module.takeover.presenter.TakeOverPinPresenterImpl;
import com.ralvivia.common.module.takeover.presenter.TakeOverTermsPresenterImpl;
import com.ralvivia.common.module.takeover.presenter.TakeOverVerificationCompletePresenterImpl;
import com.ralvivia.common.module.takeover.presenter.TakeOverVerificationExpiredPresenterImpl;
import com.ralvivia.common.module.takeover.view.fragment.TOCreatePinFragment;
import com.ralvivia.common.module.takeover.view.fragment.TOReEnterPinFragment;
import com.ralvivia.common.module.takeover.view.fragment.TOTermsAndConditionFragment;
import com.ralvivia.common.module.takeover.view.fragment.TOVerificationCompleteFragment;
import com.ralvivia.common.module.takeover.view.fragment.TOVerificationExpiredFragment;
import com.ralvivia.hondalink.connect.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import a70.TakeOverNavigator;
import base.BaseActivity;
import z60.TakeOverPinView;

/**
 * Host of the ownership takeover (extras "vin_number" and "countryCoded"): the terms, the PIN
 * entered and re-entered with the takeover's authorization, then verification complete or
 * expired. Each step replaces the one before, as the steps ask through the navigator or a
 * TakeOverLaunchStepEvent.
 */
public class TakeOverActivity extends BaseActivity implements TakeOverNavigator {
    /**
     * Read from the "vin_number" extra and used by finishPinSetup; step events carry their own
     * VIN.
     */
    private String vin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeover);
        Toolbar toolbar = findViewById(R.id.toolbar_takeover);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.takeover_title);
        vin = getIntent().getStringExtra("vin_number");
        // Null only on a fresh launch; otherwise the fragment manager has restored the current
        // step, which still needs a presenter.
        if (savedInstanceState == null) {
            startAuthorization();
        } else {
            bind(getSupportFragmentManager().findFragmentById(R.id.takeoverContainer));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so step events posted while stopped don't reach this
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop so that no event is handled during or after stopping.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onAction(Object data, int event) {
    }

    /**
     * MAIN thread mode keeps fragment transactions on the main thread even when a presenter posts
     * from elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLaunchStep(TakeOverLaunchStepEvent event) {
        // "1" reopens the terms, "2" opens PIN creation with the event's VIN and code, "complete"
        // and "expired" show those steps; any other step is ignored.
        switch (event.getStep()) {
            case "1":
                startAuthorization();
                break;
            case "2":
                show(TOCreatePinFragment.newInstance(event.getVin(), event.getAuthCode()));
                break;
            case "complete":
                finishPinSetup();
                break;
            case "expired":
                show(TOVerificationExpiredFragment.newInstance());
                break;
            default:
                break;
        }
    }

    @Override
    public void startAuthorization() {
        show(TOTermsAndConditionFragment.newInstance());
    }

    @Override
    public void onPinCreated(String pin, String vin, String authCode) {
        // The re-enter step gets the first PIN to compare against, plus the VIN and code needed to
        // save it.
        show(TOReEnterPinFragment.newInstance(pin, vin, authCode));
    }

    @Override
    public void finishPinSetup() {
        // Uses the VIN from the launch extras, not one from an event.
        show(TOVerificationCompleteFragment.newInstance(vin));
    }

    private void show(Fragment step) {
        // Binding before the transaction is committed means the fragment already has its presenter
        // when its lifecycle starts.
        bind(step);
        getSupportFragmentManager().beginTransaction().replace(R.id.takeoverContainer, step).commit();
    }

    /** Gives the step its presenter. */
    private void bind(Fragment step) {
        // Any step implementing TakeOverPinView gets a PIN presenter; a fragment matching no
        // branch gets none. Each presenter attaches itself in its constructor, so the new object
        // isn't kept here.
        if (step instanceof TOTermsAndConditionFragment) {
            new TakeOverTermsPresenterImpl((TOTermsAndConditionFragment) step);
        } else if (step instanceof TakeOverPinView) {
            new TakeOverPinPresenterImpl((TakeOverPinView) step);
        } else if (step instanceof TOVerificationCompleteFragment) {
            new TakeOverVerificationCompletePresenterImpl((TOVerificationCompleteFragment) step, this);
        } else if (step instanceof TOVerificationExpiredFragment) {
            new TakeOverVerificationExpiredPresenterImpl((TOVerificationExpiredFragment) step);
        }
    }
}
