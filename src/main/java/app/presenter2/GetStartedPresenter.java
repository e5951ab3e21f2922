/*
 * Presenter for the get-started screen. It passes lifecycle, request and pairing calls through to
 * an interactor, and sends UI actions to GetStartedNavigation using the activity of the hosting
 * fragment. The view must be a GetStartedFragment, because most methods cast it to reach
 * getActivity(). setInteractor must be called before start, stop, sendRequest or submitPair,
 * because the interactor field starts out null. Continue, accept and next also need the network;
 * when offline they show the view's network error instead of navigating.
 */
package app.presenter2;

import android.app.Activity;

import com.ralvivia.common.module.general.view.fragment.GetStartedFragment;
import com.ralvivia.common.utils.CommonUtils;
import com.ralvivia.hondalink.connect.R;

import oy.GetStartedContract;
import oy.GetStartedInteractor;
import oy.GetStartedView;

import qy.GetStartedNavigation;

public class GetStartedPresenter implements GetStartedContract {

    /**
     * Null until setInteractor is called; this class never creates an interactor itself.
     */
    private GetStartedInteractor interactor;

    private GetStartedView view;

    public GetStartedPresenter(GetStartedView view) {
        this.view = view;
        // Registers this presenter with the view.
        view.setPresenter(this);
    }

    @Override
    public void sendRequest() {
        interactor.sendRequest();
    }

    @Override
    public void start() {
        interactor.start();
    }

    @Override
    public void stop() {
        interactor.stop();
    }

    @Override
    public void submitPair(String vin, String dealer) {
        interactor.submitPair(vin, dealer);
    }

    @Override
    public void onContinueClicked() {
        // A null activity means the fragment is not attached, so the action is dropped without
        // feedback.
        if (((GetStartedFragment) view).getActivity() == null) return;
        if (CommonUtils.isNetworkAvailable()) {
            GetStartedNavigation.openContinue(((GetStartedFragment) view).getActivity());
        } else {
            view.showNetworkError();
        }
    }

    @Override
    public void onAcceptClicked() {
        if (((GetStartedFragment) view).getActivity() == null) return;
        if (CommonUtils.isNetworkAvailable()) {
            GetStartedNavigation.openAccept(((GetStartedFragment) view).getActivity());
        } else {
            view.showNetworkError();
        }
    }

    @Override
    public void onNextClicked() {
        if (((GetStartedFragment) view).getActivity() == null) return;
        if (CommonUtils.isNetworkAvailable()) {
            GetStartedNavigation.openNext(((GetStartedFragment) view).getActivity());
        } else {
            view.showNetworkError();
        }
    }

    @Override
    public void openLink() {
        // Opening a link or the settings is not gated on the network check.
        if (((GetStartedFragment) view).getActivity() == null) return;
        GetStartedNavigation.openLink(((GetStartedFragment) view).getActivity());
    }

    @Override
    public void openSettings() {
        if (((GetStartedFragment) view).getActivity() == null) return;
        GetStartedNavigation.openSettings(((GetStartedFragment) view).getActivity());
    }

    @Override
    public void showStatus(String title, String message, String actionMessage) {
        if (((GetStartedFragment) view).getActivity() == null) return;
        GetStartedNavigation.showStatus(((GetStartedFragment) view).getActivity(), title, message, actionMessage);
    }

    @Override
    public void showText(Activity activity, String title) {
        // replaceAll treats the resource text as a regular expression and the replacement as a
        // replacement pattern, so regex metacharacters, "$" or "\" in those strings change the
        // result; this method uses the activity it is given rather than the fragment's.
        if (title.contains(activity.getString(R.string.mynsx))) {
            title = title.replaceAll(activity.getString(R.string.mynsx), activity.getString(R.string.mynsx_replacement_value));
        }
        GetStartedNavigation.showText(activity, title);
    }

    @Override
    public void showInfoDialog(String title, String message, String actionMessage, String buttonSpokeMessage) {
        if (((GetStartedFragment) view).getActivity() == null) return;
        GetStartedNavigation.showInfoDialog(((GetStartedFragment) view).getActivity(), title, message, actionMessage, buttonSpokeMessage);
    }

    @Override
    public void showDetailedDialog(String title, String message, String buttonMessage, String actionMessage, String whatLabel, String whatContent) {
        GetStartedNavigation.showDetailedDialog(((GetStartedFragment) view).getActivity(), title, message,
                buttonMessage, actionMessage, whatLabel, whatContent);
    }

    @Override
    public void showInfoMessage(String message) {
        if (((GetStartedFragment) view).getActivity() == null) return;
        // Info and error messages go through the same showMessage call, so both look the same to
        // the user.
        GetStartedNavigation.showMessage(((GetStartedFragment) view).getActivity(), message);
    }

    @Override
    public void showErrorMessage(String message) {
        if (((GetStartedFragment) view).getActivity() == null) return;
        GetStartedNavigation.showMessage(((GetStartedFragment) view).getActivity(), message);
    }

    @Override
    public void showAlert(String title, String message, String positiveText, String negativeText) {
        GetStartedNavigation.showAlert(((GetStartedFragment) view).getActivity(), title, message, positiveText, negativeText);
    }

    @Override
    public void showSnackbar(String message, String actionMesage) {
        CommonUtils.showSnackbar(((GetStartedFragment) view).getActivity(), message, actionMesage);
    }

    @Override
    public void setInteractor(GetStartedInteractor interactor) {
        // Must run before any method that uses the interactor.
        this.interactor = interactor;
    }

    @Override
    public void hideProgress() {
        // Only hides the progress on the view; it does not call the interactor.
        view.hideProgress();
    }
}
