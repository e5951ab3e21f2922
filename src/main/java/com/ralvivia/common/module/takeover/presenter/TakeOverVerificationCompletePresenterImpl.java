/*
 * Reloads the account's vehicles into AppSession and then finishes the host activity, ending the
 * takeover. Any failure leaves the host open and shows a network error.
 */
package com.ralvivia.common.module.takeover.presenter;

import android.app.Activity;

import base.BackendPresenter;
import session.AppSession;
import z60.TakeOverVerificationCompletePresenter;
import z60.TakeOverVerificationCompleteView;

/**
 * Reads the account's vehicles again, now with the vehicle taken over, and ends the takeover.
 */
public class TakeOverVerificationCompletePresenterImpl extends BackendPresenter implements TakeOverVerificationCompletePresenter {
    private final TakeOverVerificationCompleteView view;
    private final Activity host;

    public TakeOverVerificationCompletePresenterImpl(TakeOverVerificationCompleteView view, Activity host) {
        this.view = view;
        this.host = host;
        view.setPresenter(this);
    }

    @Override
    public void continueWithVin(String vin) {
        view.showProgress();
        // The stored vehicle list is replaced before finishing, so later screens see the vehicle
        // that was taken over.
        send(api().getVehicles(), vehicles -> {
            view.hideProgress();
            AppSession.getInstance().getVehicleData().setVehicleModelList(vehicles);
            host.finish();
        }, error -> {
            view.hideProgress();
            // Every failure is reported as a network error, whatever the backend answered.
            view.showNetworkError();
        });
    }
}
