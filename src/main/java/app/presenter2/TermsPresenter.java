/*
 * Runs the updated terms screen and records the user's accept or decline choice in shared
 * preferences. start() creates a new TermsInteractorImpl on each call. Accepting writes the
 * preference flags and the terms version and then navigates. Declining shows a confirmation
 * dialog: when confirmed online the interactor is asked to decline, and offline onTermsRejected
 * runs directly. The version comes from the terms content in the AppSession terms data, so that
 * content must be loaded before any accept or decline path runs.
 */
package app.presenter2;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.module.general.view.fragment.UpdatedTNCFragment;
import com.ralvivia.common.utils.CommonUtils;
import com.ralvivia.common.utils.SharedPreferencesUtility;
import com.ralvivia.hondalink.connect.R;

import mj.ClickListenerFactory;

import nj.AnalyticsTracker;

import ny.TermsInteractorImpl;

import oy.TermsContract;
import oy.TermsInteractor;
import oy.TermsView;

import qy.TermsNavigation;

import z3.AppSession;

/**
 * <p>
 * Presenter handles the business logic of the {@link UpdatedTNCFragment} fragment
 */
public class TermsPresenter implements TermsContract {
    /**
     * UI specific Interface
     */
    private TermsView view;
    /**
     * Backend interface
     */
    private TermsInteractor interactor;

    /**
     * Presenter constructor
     *
     * @param view
     */
    public TermsPresenter(TermsView view) {
        this.view = view;
        // Registers this presenter with the view.
        view.setPresenter(this);
    }

    private Activity getHostActivity() {
        // The view must be an UpdatedTNCFragment; this returns null while the fragment is
        // detached, and callers check for that first.
        return ((UpdatedTNCFragment) this.view).getActivity();
    }

    @Override
    public void start() {
        // Each start replaces the interactor, so stop() acts on the one created by the latest
        // start().
        setInteractor(new TermsInteractorImpl(this));
        interactor.start();
    }

    @Override
    public void stop() {
        interactor.stop();
    }

    @Override
    public void acceptTerms() {
        if (getHostActivity() == null) return;
        // This path marks the terms as posted and uses the activity as the context, whereas
        // acceptAndSave marks them accepted and not posted through the application context.
        SharedPreferencesUtility.putOnSharedPreference("isTermsPosted", true, getHostActivity());
        SharedPreferencesUtility.putOnSharedPreference("version", AppSession.getInstance().getTermsData().getVmTnCContent().getVersion(),
                getHostActivity());
        TermsNavigation.navigateAfterAccept(getHostActivity());
    }

    private void onDeclineConfirmed(DialogInterface dialog, int position) {
        dialog.dismiss();
        // Offline, the rejection runs locally without calling the interactor; in both cases the
        // analytics event below is recorded after dismissal.
        if (CommonUtils.isNetworkAvailable()) {
            interactor.declineTerms();
        } else {
            onTermsRejected();
        }
        AnalyticsTracker.getInstance().trackEvent("tap terms & conditions", "Terms and Conditions", "Decline Confirmed");
    }

    @Override
    public void onDeclineClicked() {
        showDeclineDialog();
    }

    @Override
    public void onTermsRejected() {
        if (getHostActivity() == null) return;
        // The declined version is still saved under "version", the same key the accept paths use.
        SharedPreferencesUtility.putOnSharedPreference("version", AppSession.getInstance().getTermsData().getVmTnCContent().getVersion(),
                getHostActivity());
        // The application is notified before navigating away.
        HondaApplication.getInstance().onTermsDeclined();
        TermsNavigation.navigateAfterDecline(getHostActivity());
    }

    /**
     * setInteractor
     */
    public void setInteractor(TermsInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public void acceptAndSave() {
        // Progress is hidden before the detached check, so the spinner is cleared even when no
        // activity remains.
        view.hideProgress();
        if (getHostActivity() == null) return;
        SharedPreferencesUtility.putOnSharedPreference("isTermsAccpeted", true, HondaApplication.getInstance());
        SharedPreferencesUtility.putOnSharedPreference("isTermsPosted", false, HondaApplication.getInstance());
        SharedPreferencesUtility.putOnSharedPreference("version",
                AppSession.getInstance().getTermsData().getVmTnCContent().getVersion() + "", HondaApplication.getInstance());
        TermsNavigation.navigateAfterAccept(getHostActivity());
    }

    @Override
    public void showTermsScreen() {
        if (getHostActivity() == null) return;
        TermsNavigation.showTerms(getHostActivity());
    }

    @Override
    public void navigateTo(Activity context) {
        interactor.openNextScreen(context);
    }

    @Override
    public void hideProgress() {
        view.hideProgress();
    }

    @Override
    public void showProgress() {
        view.showProgress();
    }

    /**
     * Alert Dialog for declining Terms and conditions
     */
    protected void showDeclineDialog() {
        if (getHostActivity() == null) return;
        // The positive button declines and the negative button cancels; both labels are
        // upper-cased resource strings.
        new CommonUtils.AlertDialogBuilder(getHostActivity()).show(((UpdatedTNCFragment) view).getString(R.string.terms_decline_dialog_title),
                ((UpdatedTNCFragment) view).getString(R.string.tnc_dialog_decline_message), ((UpdatedTNCFragment) view).getString(R.string.decline_label).toUpperCase(),
                ((UpdatedTNCFragment) view).getString(R.string.vin_add_myvehicle_cancel).toUpperCase(),
                ClickListenerFactory.wrap(
                        (dialog, which) -> onDeclineConfirmed(dialog, which)), ClickListenerFactory.wrap(
                (dialog, which) -> {
                    // Cancel only records the tap and closes the dialog; the terms state is
                    // unchanged.
                    AnalyticsTracker.getInstance().trackEvent("tap terms & conditions", "Terms and Conditions", "Cancel");
                    dialog.dismiss();
                }));
    }
}
