/*
 * Holds the last link state the backend returned: the trial packages and the data-sharing and
 * feature-disabled flags. Every preload, load and activation answer passes through keep, so the
 * getters report the latest answer whatever VIN they are asked about. attachView must run before
 * the load or activation calls, since those use the view.
 */
package linkpackage;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.module.dtcu.complimentrytrial.model.ComplimentaryTrialPackage;
import com.ralvivia.common.module.dtcu.onlinestore.view.activity.VehicleDataSharingActivity;
import com.ralvivia.common.network.LinkPackageState;
import com.ralvivia.common.utils.AppUtils;

import java.util.Collections;
import java.util.List;

import base.BackendPresenter;
import io.reactivex.Observable;
import session.AppSession;

/**
 * Loads a vehicle's link features state from the backend and activates the complimentary trial
 * while the vehicle shares its data and the feature is not disabled for it.
 */
public class LinkPackagePresenterImpl extends BackendPresenter implements LinkPackagePresenter {
    private LinkPackageView view;
    /**
     * Stays null until an answer carries packages; an answer without packages leaves the previous
     * list in place.
     */
    private List<ComplimentaryTrialPackage> packages;
    private boolean vduEnabled;
    private boolean featureDisabled;

    public void attachView(LinkPackageView view) {
        this.view = view;
        view.setPresenter(this);
    }

    /** Loads the packages before the screen shows them; onDone runs after the answer or the failure. */
    public void preload(String vin, Runnable onDone) {
        // Preload updates the state without touching the view, so it can run before attachView.
        send(api().getLinkPackages(vin), state -> {
            keep(state);
            onDone.run();
        }, error -> onDone.run());
    }

    @Override
    public List<ComplimentaryTrialPackage> getPackages(String vin) {
        return packages;
    }

    @Override
    public void loadActiveSubscription(String vin) {
        load(api().getLinkSubscription(vin));
    }

    @Override
    public void loadLinkPackages(String vin) {
        load(api().getLinkPackages(vin));
    }

    @Override
    public void onActivateTrial(String vin) {
        // The tap is ignored without data sharing or with the feature disabled. Both flags come
        // from the last answer, so before any answer vduEnabled is false and nothing is sent.
        if (!isVduEnabled(vin) || isFeatureDisabled(vin)) {
            return;
        }
        view.showProgress();
        send(api().activateLinkTrial(Collections.singletonMap("vin", vin)), state -> {
            // The profile records the completed link feature step before the screen refreshes.
            AppSession.getInstance().getProfile().setVAVCompletedForLinkFeature(true);
            onState(state);
        }, this::onFailure);
    }

    @Override
    public void openDataSharingGuide(Activity activity, String vin) {
        activity.startActivity(new Intent(activity, VehicleDataSharingActivity.class).putExtra("vin", vin));
    }

    @Override
    public void onErrorDismissed(Activity activity, String vin) {
        activity.finish();
    }

    @Override
    public boolean isVduEnabled(String vin) {
        return vduEnabled;
    }

    @Override
    public boolean isFeatureDisabled(String vin) {
        return featureDisabled;
    }

    private void load(Observable<LinkPackageState> request) {
        view.showProgress();
        send(request, this::onState, this::onFailure);
    }

    private void keep(LinkPackageState state) {
        if (state.getPackages() != null) {
            packages = state.getPackages();
        }
        // Unlike the packages, both flags are overwritten by every answer.
        vduEnabled = state.isVduEnabled();
        featureDisabled = state.isFeatureDisabled();
    }

    private void onState(LinkPackageState state) {
        keep(state);
        view.hideProgress();
        view.refreshView();
    }

    private void onFailure(Throwable error) {
        // Progress is hidden on failure as on success, so a spinner started by load or activation
        // never stays up.
        AppUtils.logException(new Exception(error));
        view.hideProgress();
        view.showError();
    }
}
