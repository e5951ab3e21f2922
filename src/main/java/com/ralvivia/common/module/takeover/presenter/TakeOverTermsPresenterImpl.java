/*
 * Opens the terms for the VIN, or accepts them through the takeover "accept" step. A successful
 * accept posts a step "2" event carrying the VIN and the authorization code that the backend
 * returned. TakeOverActivity turns that event into the create-PIN step. Failures show a network
 * error or the backend's message.
 */
package com.ralvivia.common.module.takeover.presenter;

import android.app.Activity;

import com.ralvivia.common.callbacks.events.TakeOverLaunchStepEvent;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.network.TakeOverRequest;

import org.greenrobot.eventbus.EventBus;

import base.BackendPresenter;
import terms.TermsNavigator;
import z60.TakeOverTermsPresenter;
import z60.TakeOverTermsView;

/**
 * Accepting the terms asks the backend for the takeover's authorization code and moves on to
 * creating the PIN.
 */
public class TakeOverTermsPresenterImpl extends BackendPresenter implements TakeOverTermsPresenter {
    private final TakeOverTermsView view;

    public TakeOverTermsPresenterImpl(TakeOverTermsView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void openTermsLink(Activity activity, String vin, String countryCode) {
        TermsNavigator.openTerms(activity, vin);
    }

    @Override
    public void acceptTerms(Activity activity, String vin) {
        view.showProgress();
        // Only the VIN is sent, because this step is what produces the authorization code; PIN and
        // code stay null.
        send(api().takeOver("accept", new TakeOverRequest(vin, null, null)), response -> {
            view.hideProgress();
            // The authorization code travels in the event so that the PIN steps can send it back
            // with the "pin" step.
            EventBus.getDefault().post(new TakeOverLaunchStepEvent("2", vin, response.getAuthCode()));
        }, error -> {
            view.hideProgress();
            ApiError apiError = ApiError.from(error);
            // Null means no backend answer, for example a connection failure.
            if (apiError == null) {
                view.showNetworkError();
            } else {
                view.showErrorMessage(apiError.getMessage());
            }
        });
    }
}
