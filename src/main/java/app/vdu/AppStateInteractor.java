/*
 * Handles a vehicle's remote service settings. It sends changed feature settings and PPP on/off
 * requests to the API and reports success or failure to the view, and it reads service states from
 * the device profile cached in the session's profile store. When no profile is cached,
 * getVehicleServices returns an empty list and starts requestProfile. requestProfile fetches the
 * profile, and saveVduSettings saves it through ProfileRepository, caches it in the session and
 * refreshes the PPP state on the view. updatePppState is the shared reader that turns the cached
 * "ppp" service entry into show or refresh calls on the view.
 */
package app.vdu;

import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.getprofile.VmGetProfile;
import com.ralvivia.common.app.datamanager.model.getprofile.VmService;
import com.ralvivia.common.database.repository.ProfileRepository;
import com.ralvivia.common.model.featuresettings.request.FeatureSettingsRequest;
import com.ralvivia.common.model.featuresettings.request.Service;
import com.ralvivia.common.model.featuresettings.response.FeatureSettingsResponse;
import com.ralvivia.common.model.getprofile.GetProfileResponse;
import com.ralvivia.common.model.pppsettings.PPPSettingsRequest;
import com.ralvivia.common.model.pppsettings.PPPSettingsResponse;
import com.ralvivia.common.module.dashboard.dashboardhelpers.DashboardHelper;

import vducontract.AppStateContract;
import vducontract.AppStateView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import featureconfig.AppConfig;
import featuremodel.ServiceInfo;
import vdumodel.ServiceStatus;
import logging.AppLogger;
import session.AppSession;

public class AppStateInteractor implements AppStateContract {

    /**
     * Receives every result; no observeOn is applied here, so the callbacks below run on whatever
     * thread the API observables deliver on.
     */
    private AppStateView view;
    /**
     * Written by requestProfile: the device whose profile was requested last.
     */
    private String device;

    /**
     * Registers itself as the view's presenter, so the view must already exist at construction;
     * every callback below reports to this same view.
     */
    public AppStateInteractor(AppStateView view) {
        this.view = view;
        view.setPresenter(this);
    }


    /**
     * Nothing to set up here, because this interactor takes no event bus subscriptions and holds
     * no resources.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {

    }


    /**
     * Builds one request holding only the services whose requested setting is settled and differs
     * from the value under the same key in currentSettings, so the service array can be empty and
     * is still sent. For example, settings {securityAlert: "on", dashboardView: "off"} with
     * current {securityAlert: "off", dashboardView: "off"} sends a single Service named "security"
     * with setting "on".
     */
    @Override
    public void updateFeatureSettings(HashMap settings, HashMap currentSettings, String device) {
        FeatureSettingsRequest featureSettingsRequest = new FeatureSettingsRequest();
        ArrayList changedServices = new ArrayList();
        // Each key gets a fresh Service, so the entries added to the list never share state.
        for (Object key : settings.keySet()) {
            collectChangedService(settings, currentSettings, changedServices, (String) key, new Service());
        }
        featureSettingsRequest.setService((Service[]) changedServices.toArray(new Service[changedServices.size()]));
        featureSettingsRequest.setDevice(device);
        HondaApplication.getInstance().getApiService().updateFeatureSettings(featureSettingsRequest).subscribe(new Observer<FeatureSettingsResponse>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(FeatureSettingsResponse featureSettingsResponse) {
                // Only a non-null response whose status equals "success" (ignoring case) counts as
                // updated; a null response, an empty status or any other status reports failure,
                // as does an error.
                if (featureSettingsResponse != null && !TextUtils.isEmpty(featureSettingsResponse.getStatus())) {
                    if (featureSettingsResponse.getStatus().equalsIgnoreCase("success"))
                        view.onFeatureSettingsUpdated();
                    else view.onFeatureSettingsFailed();
                } else view.onFeatureSettingsFailed();
            }

            @Override
            public void onError(Throwable e) {
                view.onFeatureSettingsFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends the PPP value as given to the API. Only a "success" status (ignoring case) reports
     * updated, and a null response, empty status, other status or error reports failure; no
     * profile is re-fetched afterwards.
     */
    @Override
    public void requestPppSettings(String ppp, String device) {
        final PPPSettingsRequest pppSettingsRequest = new PPPSettingsRequest();
        pppSettingsRequest.setPpp(ppp);
        pppSettingsRequest.setDevice(device);
        HondaApplication.getInstance().getApiService().updatePppSettings(pppSettingsRequest).subscribe(new Observer<PPPSettingsResponse>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PPPSettingsResponse pppSettingsResponse) {
                if (pppSettingsResponse != null && !TextUtils.isEmpty(pppSettingsResponse.getStatus())) {
                    if (pppSettingsResponse.getStatus().equalsIgnoreCase("success"))
                        view.onPppSettingsUpdated();
                    else view.onPppSettingsFailed();
                } else view.onPppSettingsFailed();
            }

            @Override
            public void onError(Throwable e) {
                view.onPppSettingsFailed();
            }

            @Override
            public void onComplete() {
            }

        });
    }

    /**
     * Returns the status of each service that is both among AppConfig's feature services for the
     * device and present in the cached profile with a non-empty setting, in profile order.
     * Settings map to enabled as: off and on_in_progress give false, on and off_in_progress give
     * true, so an in-progress entry shows the state it is leaving. Any other setting sets no
     * enabled value. Example: profile [ppp: on, security: off_in_progress, other: on] with
     * features {ppp, security} yields ppp and security, both enabled.
     */
    @Override
    public List getVehicleServices(String device) {
        if ((AppSession.getInstance().getProfileStore() != null && AppSession.getInstance().getProfileStore().getVmGetProfile(device) != null)) {
            // The flag is raised only around the feature lookup so getFeatureServices sees it, and
            // it is lowered right after for later readers of the cached profile.
            AppSession.getInstance().getProfileStore().getVmGetProfile(device).setFromVDU(true);
            ArrayList<ServiceInfo> serviceInfoList = AppConfig.getInstance().getFeatureServices(device);
            AppSession.getInstance().getProfileStore().getVmGetProfile(device).setFromVDU(false);
            ArrayList<String> tempList = new ArrayList<>();
            HashMap<String, String> tempServiceList = new HashMap<>();
            if (serviceInfoList != null && !serviceInfoList.isEmpty()) {
                for (ServiceInfo serviceInfo : serviceInfoList) {
                    String name = serviceInfo.getName();
                    tempList.add(name);
                    tempServiceList.put(name, AppConfig.getInstance().getFeatureSetting(serviceInfo));
                }
            }
            VmService[] vmServiceArray = AppSession.getInstance().getProfileStore().getVmGetProfile(device).getResponseBody().getService();
            List<ServiceStatus> serviceStatusList = new ArrayList<>();
            if (vmServiceArray != null && vmServiceArray.length > 0) {
                for (VmService vmService : vmServiceArray) {
                    // The name match uses List.contains, so it is exact and case-sensitive, unlike
                    // the setting comparisons below.
                    if (!TextUtils.isEmpty(vmService.getName()) && tempList.contains(vmService.getName())) {
                        if (!TextUtils.isEmpty(vmService.getSetting())) {
                            ServiceStatus serviceStatus = new ServiceStatus();
                            serviceStatus.setName(vmService.getName());
                            serviceStatus.setLastUpdateTimestamp(vmService.getLastUpdateTimestamp());
                            serviceStatus.setSetting(vmService.getSetting());
                            if ("off".equalsIgnoreCase(vmService.getSetting()) || "on_in_progress".equalsIgnoreCase(vmService.getSetting())) {
                                serviceStatus.setEnabled(false);
                            } else if ("on".equalsIgnoreCase(vmService.getSetting()) || "off_in_progress".equalsIgnoreCase(vmService.getSetting())) {
                                serviceStatus.setEnabled(true);
                            }
                            serviceStatusList.add(serviceStatus);
                        }
                    }
                }
            }
            return serviceStatusList;
        } else {
            // With no cached profile an empty list is returned at once and the profile is fetched
            // in the background; its arrival only refreshes the PPP state, so callers must ask
            // again to get the services.
            requestProfile(device);
            return new ArrayList<>();
        }
    }

    /**
     * Reads only the cached profile, makes no network call, and uses the show* view calls rather
     * than the refresh* ones.
     */
    @Override
    public void checkPppStatus(String device) {
        updatePppState(device, false);
    }

    /**
     * Finds the first profile service named "ppp" (ignoring case) with a non-empty setting and
     * passes its last-update timestamp to the view. When refresh is true the refresh* view calls
     * are made with an extra true argument; otherwise the show* calls are made. A missing store,
     * profile, body or service array leaves both values empty, which lands in the off branch.
     * Example: ppp "ON" with timestamp T gives showPppState(true, T); "off_in_progress" gives
     * showPppInProgress(false).
     */
    private void updatePppState(String device, boolean refresh) {
        String timestamp = "";
        String setting = timestamp;
        String pppTimestamp = timestamp;
        if (AppSession.getInstance().getProfileStore() != null) {
            if (!(AppSession.getInstance().getProfileStore().getVmGetProfile(device) == null || AppSession.getInstance().getProfileStore().getVmGetProfile(device).getResponseBody() == null || AppSession.getInstance().getProfileStore().getVmGetProfile(device).getResponseBody().getService() == null)) {
                VmService[] vmServiceArray = AppSession.getInstance().getProfileStore().getVmGetProfile(device).getResponseBody().getService();
                if (vmServiceArray != null) {
                    for (VmService vmService : vmServiceArray) {
                        if (!(vmService == null || TextUtils.isEmpty(vmService.getSetting()) || TextUtils.isEmpty(vmService.getName()) || !"ppp".equalsIgnoreCase(vmService.getName()))) {
                            setting = vmService.getSetting();
                            timestamp = vmService.getLastUpdateTimestamp();
                            break;
                        }
                    }
                }
                // Assigned only when the whole profile path exists, so pppTimestamp stays empty
                // otherwise.
                pppTimestamp = timestamp;
            }
        }
        String timeUntilPPPTurnsOn = pppTimestamp;
        // A pending change is shown as in progress, otherwise the current on/off state
        if (!TextUtils.isEmpty(setting) && "on".equalsIgnoreCase(setting)) {
            if (!refresh) {
                view.showPppState(true, timeUntilPPPTurnsOn);
            } else {
                view.refreshPppState(true, true, timeUntilPPPTurnsOn);
            }
        } else if ("on_in_progress".equalsIgnoreCase(setting) || "off_in_progress".equalsIgnoreCase(setting)) {
            if (!refresh) {
                view.showPppInProgress(false);
            } else {
                view.refreshPppInProgress(false, true);
            }
        } else if (!refresh) {
            view.showPppState(false, timeUntilPPPTurnsOn);
        } else {
            view.refreshPppState(false, true, timeUntilPPPTurnsOn);
        }
    }

    @Override
    public void requestProfile(final String deviceId) {
        // The callback reads deviceId, not this field, so a second call before the response
        // arrives leaves the first response under its own device.
        this.device = deviceId;
        // On error the view is shown PPP off with an empty timestamp, without consulting any
        // profile the session may already hold.
        HondaApplication.getInstance().getApiService().getProfile(deviceId).subscribe(new Observer<GetProfileResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(GetProfileResponse getProfileResponse) {
                // Saving, caching and the PPP refresh all continue in saveVduSettings with the
                // device this call was made for.
                saveVduSettings(getProfileResponse, deviceId);
            }

            @Override
            public void onError(Throwable e) {
                view.showPppState(false, "");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Success and failure both refresh the PPP state. On failure it is read from whatever profile
     * the session already held, which is off if there is none. With no profile store in the
     * session the saved profile is not cached there, but the PPP state is still refreshed.
     */
    private void saveVduSettings(final GetProfileResponse getProfileResponse, final String device) {
        AppLogger.getInstance().log("HondaApp", "AppStateContext: GetProfileResponse");
        // The VmGetProfile emitted by the repository after saving is what gets cached under this
        // device.
        ProfileRepository.getInstance().saveProfile(getProfileResponse, device).subscribe(new Observer<VmGetProfile>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(VmGetProfile vmGetProfile) {
                if (AppSession.getInstance().getProfileStore() != null) {
                    AppSession.getInstance().getProfileStore().setVmGetProfile(device, vmGetProfile);
                }
                AppLogger.getInstance().log("HondaApp", "AppStateContext: saveVDUSettingsResponseToDb save success -- ");
                // Flags the dashboard for a vdu-type refresh, and only after a successful save.
                DashboardHelper.setRefreshType("dash_board_refresh_type_vdu");
                AppLogger.getInstance().log("HondaApp", "saveVDUSettingsResponseToDb : success");
                // refresh is true here, so the view gets the refresh* calls built from the profile
                // just cached.
                updatePppState(device, true);
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.getInstance().log("HondaApp", "AppStateContext: saveVDUSettingsResponseToDb save failure -- ");
                AppLogger.getInstance().log("HondaApp", "saveVDUSettingsResponseToDb : failure");
                updatePppState(device, true);
            }

            @Override
            public void onComplete() {

            }
        });

    }


    /**
     * Returns true at the first profile service whose setting is on_in_progress or off_in_progress
     * (ignoring case), when that service is one of the device's feature services or is named
     * "ppp". Otherwise, including when no profile is cached, it returns false. Example: [security:
     * on, ppp: on_in_progress] returns true at ppp even when ppp is not a feature service.
     */
    @Override
    public boolean isPppInProgress(String device) {
        ArrayList<ServiceInfo> serviceInfoList = AppConfig.getInstance().getFeatureServices(device);
        ArrayList<String> tempList = new ArrayList<>();
        for (ServiceInfo serviceInfo : serviceInfoList) {
            tempList.add(serviceInfo.getName());
        }
        if (!(AppSession.getInstance().getProfileStore() == null || AppSession.getInstance().getProfileStore().getVmGetProfile(device) == null || AppSession.getInstance().getProfileStore().getVmGetProfile(device).getResponseBody() == null || AppSession.getInstance().getProfileStore().getVmGetProfile(device).getResponseBody().getService() == null)) {
            VmService[] vmServiceArray = AppSession.getInstance().getProfileStore().getVmGetProfile(device).getResponseBody().getService();
            if (vmServiceArray != null) {
                for (VmService vmService : vmServiceArray) {
                    if (!(vmService == null || TextUtils.isEmpty(vmService.getName()) || TextUtils.isEmpty(vmService.getSetting()))) {
                        if (tempList.contains(vmService.getName())) {
                            if (!TextUtils.isEmpty(vmService.getSetting()) && ("off_in_progress".equalsIgnoreCase(vmService.getSetting()) || "on_in_progress".equalsIgnoreCase(vmService.getSetting()))) {
                                return true;
                            }
                        } else if ("ppp".equalsIgnoreCase(vmService.getName()) && !TextUtils.isEmpty(vmService.getSetting()) && ("off_in_progress".equalsIgnoreCase(vmService.getSetting()) || "on_in_progress".equalsIgnoreCase(vmService.getSetting()))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // Adds the service only when its new setting is settled and differs from the current one
    private void collectChangedService(HashMap settings, HashMap currentSettings, ArrayList changedServices, String key, Service service) {
        // Empty keys are skipped; values in both maps are cast to String, so they must hold
        // Strings.
        if (!TextUtils.isEmpty(key)) {
            String value = (String) settings.get(key);
            if (!TextUtils.isEmpty(value)) {
                // Requested values still in progress in either direction are never sent.
                if (!value.equalsIgnoreCase("on_in_progress")) {
                    // A null current value never matches, so a key absent from currentSettings
                    // counts as changed.
                    if (!(value.equalsIgnoreCase("off_in_progress") || value.equalsIgnoreCase((String) currentSettings.get(key)))) {
                        // Keys are mapped by case-insensitive substring in this order, so a key
                        // containing both "security" and "dashboard" becomes "security"; for
                        // example "remoteDashboardSetting" becomes "remoteDashboard", and
                        // unmatched keys are sent unchanged.
                        if (key.toLowerCase().contains("security")) {
                            service.setName("security");
                        } else if (key.toLowerCase().contains("dashboard")) {
                            service.setName("remoteDashboard");
                        } else if (key.toLowerCase().contains("controls")) {
                            service.setName("remoteControls");
                        } else {
                            service.setName(key);
                        }
                        service.setSetting(value);
                        changedServices.add(service);
                    }
                }
            }
        }
    }

}
