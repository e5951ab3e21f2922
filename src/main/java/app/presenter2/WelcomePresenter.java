/*
 * Presenter for the welcome screen. Each navigation call casts the view to WelcomeActivity and
 * delegates to WelcomeNavigation. start() creates a fresh WelcomeInteractorImpl on each call, so
 * stop() needs start() to have run first. Unlike the other presenters, the constructor does not
 * register itself with the view.
 */
package app.presenter2;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.module.general.view.activity.WelcomeActivity;
import com.ralvivia.common.utils.SharedPreferencesUtility;

import ny.WelcomeInteractorImpl;

import oy.WelcomeContract;
import oy.WelcomeInteractor;
import oy.WelcomeView;

import qy.WelcomeNavigation;

import z3.AppSession;

public class WelcomePresenter implements WelcomeContract {

    private WelcomeView view;
    private WelcomeInteractor interactor;

    public WelcomePresenter(WelcomeView view) {
        this.view = view;
    }

    public void setInteractor(WelcomeInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public void start() {
        setInteractor(new WelcomeInteractorImpl(this));
        // Replaces any earlier interactor with a new one.
        interactor.start();
    }

    @Override
    public void stop() {
        interactor.stop();
    }

    @Override
    public void openWebView(String termsUrl) {
        WelcomeNavigation.openWebView((WelcomeActivity) this.view, termsUrl);
    }

    @Override
    public void openBrowser(String linkUrl) {
        WelcomeNavigation.openBrowser((WelcomeActivity) this.view, linkUrl);

    }

    @Override
    public void showDialogMessage(String title, String description) {
        WelcomeNavigation.showDialogMessage((WelcomeActivity) this.view, title, description);
    }

    @Override
    public void navigateNext() {
        WelcomeNavigation.navigateNext((WelcomeActivity) this.view);
    }

    @Override
    public void acceptTermsAndNavigate() {
        // The accepted flag is written through the application context, while the posted flag and
        // version are written through the activity; the version comes from the terms content that
        // must already be in the session.
        SharedPreferencesUtility.putOnSharedPreference("isTermsAccpeted", true, HondaApplication.getInstance());
        SharedPreferencesUtility.putOnSharedPreference("isTermsPosted", false, (WelcomeActivity) this.view);
        SharedPreferencesUtility.putOnSharedPreference("version",
                AppSession.getInstance().getTermsData().getVmTnCContent().getVersion() + "", (WelcomeActivity) this.view);
        WelcomeNavigation.navigateAfterAccept((WelcomeActivity) this.view);

    }

    @Override
    public void showProgress() {
        view.showProgress();
    }

    @Override
    public void hideProgress() {
        view.hideProgress();
    }
}
