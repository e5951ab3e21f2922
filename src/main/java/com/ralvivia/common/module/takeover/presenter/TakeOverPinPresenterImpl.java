/*
 * Compares a re-entered PIN with the first entry, then sends the PIN with the VIN and
 * authorization code to the takeover "pin" step. On success the view is told that setup is
 * complete. Failures split three ways: no backend answer is a network error, an expired
 * authorization posts the "expired" step event, and any other backend error shows its message.
 */
package com.ralvivia.common.module.takeover.presenter;

import com.ralvivia.common.callbacks.events.TakeOverLaunchStepEvent;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.network.TakeOverRequest;

import org.greenrobot.eventbus.EventBus;

import base.BackendPresenter;
import z60.TakeOverPinPresenter;
import z60.TakeOverPinView;

/**
 * Puts the takeover's PIN on file with its authorization code; an authorization that has run out
 * moves the takeover to its expired step.
 */
public class TakeOverPinPresenterImpl extends BackendPresenter implements TakeOverPinPresenter {
    /**
     * Backend error code that marks the takeover's authorization code as run out.
     */
    private static final String AUTH_EXPIRED = "0003-03-3002";

    private final TakeOverPinView view;

    public TakeOverPinPresenterImpl(TakeOverPinView view) {
        this.view = view;
        // Registers itself with the view on construction, which is how TakeOverActivity.bind
        // attaches it without keeping a reference.
        view.setPresenter(this);
    }

    @Override
    public void matchPins(String reenteredPin, String originalPin) {
        // A null first PIN never matches; the re-entered PIN is passed back whatever the result.
        view.onPinCheckResult(originalPin != null && originalPin.equals(reenteredPin), reenteredPin);
    }

    @Override
    public void savePin(String pin, String vin, String authCode) {
        view.showProgress();
        send(api().takeOver("pin", new TakeOverRequest(vin, pin, authCode)), response -> {
            view.hideProgress();
            view.onPinSetupComplete();
        }, error -> {
            view.hideProgress();
            ApiError apiError = ApiError.from(error);
            // ApiError.from gives null when the failure is not an HTTP error answer from the
            // backend.
            if (apiError == null) {
                view.showNetworkError();
            } else if (AUTH_EXPIRED.equals(apiError.getErrorCode())) {
                // Step "expired" carries no authorization code; TakeOverActivity answers it by
                // showing the expired step.
                EventBus.getDefault().post(new TakeOverLaunchStepEvent("expired", vin, ""));
            } else {
                view.showErrorMessage(apiError.getMessage());
            }
        });
    }
}
