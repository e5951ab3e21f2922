/*
 * Sends a screen view to AnalyticsTracker on each start; stop does nothing.
 */
package com.ralvivia.common.module.takeover.presenter;

import analytics.AnalyticsTracker;
import z60.TakeOverVerificationExpiredPresenter;
import z60.TakeOverVerificationExpiredView;

/**
 * Reports each showing of the expired step to the analytics stand-in.
 */
public class TakeOverVerificationExpiredPresenterImpl implements TakeOverVerificationExpiredPresenter {

    public TakeOverVerificationExpiredPresenterImpl(TakeOverVerificationExpiredView view) {
        // Registers itself with the view, as the other takeover presenters do.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        AnalyticsTracker.getInstance().trackScreenView("TakeOver Verification Expired");
    }

    @Override
    public void stop() {
    }
}
