/*
 * Drives the vehicle data upload flow: a PPP change request, then a profile re-fetch and save,
 * then a terms-and-conditions status check whose outcome decides whether to show the upload
 * screen, post acceptance or load fresh terms. Terms status and acceptance results arrive as
 * EventBus events, which reach this object only between start and stop. The device field is shared
 * state: requestPppSettings and saveDevice set it, and the event handlers and terms content
 * callbacks read it, so they act on the last device set. A saved profile also posts a sticky
 * GetProfileSuccessEvent for other subscribers.
 */
package app.vdu;

import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.getprofile.VmGetProfile;
import com.ralvivia.common.callbacks.events.GetProfileSuccessEvent;
import com.ralvivia.common.callbacks.events.VDUTermsAndConditionsActionEvent;
import com.ralvivia.common.callbacks.events.VDUTermsAndConditionsStatusEvent;
import com.ralvivia.common.database.repository.ProfileRepository;
import com.ralvivia.common.model.getprofile.GetProfileResponse;
import com.ralvivia.common.model.pppsettings.PPPSettingsRequest;
import com.ralvivia.common.model.pppsettings.PPPSettingsResponse;
import com.ralvivia.common.model.tnc.termscontent.TnCContent;
import com.ralvivia.common.model.tnc.tncstatus.TnCStatus;
import com.ralvivia.common.module.dashboard.dashboardhelpers.DashboardHelper;
import com.ralvivia.common.utils.SharedPreferencesUtility;
import com.ralvivia.common.utils.CommonUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.ThreadMode;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import logging.AppLogger;
import session.AppSession;
import vducontract.VehicleDataUploadContract;
import vducontract.VehicleDataUploadView;

public class VehicleDataUploadInteractor implements VehicleDataUploadContract {
    private VehicleDataUploadView view;
    /**
     * The event handlers and the terms content callbacks take no device of their own and read this
     * field, so an overlapping flow for another device changes which device they use.
     */
    private String device;

    /**
     * Only registers as the view's presenter; event delivery starts with start.
     */
    public VehicleDataUploadInteractor(VehicleDataUploadView view) {
        this.view = view;
        view.setPresenter(this);
    }


    /**
     * Failing to post acceptance still opens the upload screen for the current device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTermsPostAcceptanceFailed(VDUTermsAndConditionsActionEvent.OnLoadingError onLoadingError) {
        view.showVduScreen(device);
    }

    /**
     * Acceptance was posted successfully, so the view is told the terms are accepted for the
     * current device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTermsPostAcceptanceSuccessful(VDUTermsAndConditionsActionEvent.OnLoaded onLoaded) {
        view.onTncAccepted(device,true);
    }


    /**
     * A failed status check falls back to showing the upload screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTermsStatusFailed(VDUTermsAndConditionsStatusEvent.OnLoadingError onLoadingError) {
        view.showVduScreen(device);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTermsStatusSuccessful(final VDUTermsAndConditionsStatusEvent.OnLoaded onLoaded) {

        // The cast expects this event to carry a TnCStatus, and acceptStatus must be non-null for
        // the comparisons below.
        TnCStatus tncStatus = (TnCStatus) onLoaded.getResponse();
        // The locally stored accepted version, which fetchTncContent clears.
        final String tncAcceptedVersion = SharedPreferencesUtility.getStringFromSharedPreferences("vdutncversion", HondaApplication.getInstance());
        String tncVersion = tncStatus.getVersion();
        String acceptStatus = tncStatus.getAcceptStatus();
        if (!TextUtils.isEmpty(tncAcceptedVersion)) {
            // Pending re-posts the stored version as accepted. Accepted with a matching version
            // shows the screen. Accepted with a different version loads the current terms. Any
            // other status makes no view call.
            if (acceptStatus.equalsIgnoreCase("Pending")) {
                // The result of this post comes back as a VDUTermsAndConditionsActionEvent,
                // handled by the two methods above.
                HondaApplication.getInstance().getTncManager().postTncAcceptance(CommonUtils.buildTncAcceptance(device, tncAcceptedVersion, "Accepted"), "VEHICLE_UPLOAD");

            } else if (acceptStatus.equalsIgnoreCase("Accepted") && tncAcceptedVersion.equalsIgnoreCase(tncVersion)) {
                view.showVduScreen(device);
            } else if (acceptStatus.equalsIgnoreCase("Accepted")) {
                fetchTncContent("VEHICLE_UPLOAD",device);
            }
        } else {
            // No accepted version stored yet, so the terms have to be loaded first
            fetchTncContent("VEHICLE_UPLOAD",device);
        }

    }


    /**
     * Must run before the flow reaches the terms status check, since status and acceptance results
     * reach this object only as events.
     */
    @Override
    public void start() {
        EventBus.getDefault().register(this);

    }

    /**
     * After this, terms events no longer reach the view through this object.
     */
    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void sendPppSettings(String ppp, String device) {
        requestPppSettings(ppp, device);
    }

    /**
     * Stores the device first so the callbacks and later steps use it. A "success" status
     * (ignoring case) re-fetches the profile, a non-success status or an error reports
     * onPppSettingsFailed, and a null response or empty status makes no view call.
     */
    private void requestPppSettings(String ppp, final String device) {
        this.device = device;
        PPPSettingsRequest pppSettingsRequest = new PPPSettingsRequest();
        pppSettingsRequest.setPpp(ppp);
        pppSettingsRequest.setDevice(device);
        HondaApplication.getInstance().getApiService().updatePppSettings(pppSettingsRequest).subscribe(new Observer<PPPSettingsResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PPPSettingsResponse pppSettingsResponse) {
                if(pppSettingsResponse != null && !TextUtils.isEmpty(pppSettingsResponse.getStatus())){
                    if(pppSettingsResponse.getStatus().equalsIgnoreCase("success")){
                        // Reads the field rather than the parameter, so a later call for another
                        // device before this response arrives redirects the re-fetch.
                        requestProfile(VehicleDataUploadInteractor.this.device);
                    }else{
                        view.onPppSettingsFailed();
                    }
                }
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
     * A fetched profile continues to saveProfileToDb, while a fetch error opens the upload screen
     * for deviceId without any terms check.
     */
    private void requestProfile(String deviceId) {

        HondaApplication.getInstance().getApiService().getProfile(deviceId).subscribe(new Observer<GetProfileResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(GetProfileResponse getProfileResponse) {
                saveProfileToDb(getProfileResponse, deviceId);
            }

            @Override
            public void onError(Throwable e) {
                view.showVduScreen(deviceId);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Stores the device before asking for the terms status, because the status event handlers use
     * this field; the answer arrives as a VDUTermsAndConditionsStatusEvent.
     */
    private void saveDevice(String device) {
        this.device = device;
        HondaApplication.getInstance().getTncManager().requestTncStatus("VEHICLE_UPLOAD", device);
    }


    @Override
    public void fetchTncContent(final String type,final String deviceId) {
        // Cleared before the network check, so even with no network the status handler takes the
        // fetch-content branch until a version is stored again. With no network the view is told
        // the content failed.
        SharedPreferencesUtility.putOnSharedPreference("vdutncversion", "", HondaApplication.getInstance());
        if (CommonUtils.isNetworkAvailable()) {
            HondaApplication.getInstance().getContentService("tcContent").setRequestName("getVDUTncContent");
            // Always asks for VEHICLE_UPLOAD terms, whatever type is; type only decides what
            // happens with the result.
            HondaApplication.getInstance().getContentService("tcContent").getTncContent("VEHICLE_UPLOAD").
                    subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(final ResponseBody responseBody) {
                            try {
                                parseTncContent(responseBody, type);
                            } catch (Exception e) {
                                view.onTncContentFailed();
                                CommonUtils.logException(e);

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // For VEHICLE_UPLOAD a content error opens the upload screen for the
                            // device field, not for deviceId; other types report a content
                            // failure.
                            if("VEHICLE_UPLOAD".equalsIgnoreCase(type)) {
                                view.showVduScreen(device);
                            } else {
                                view.onTncContentFailed();
                            }
                            AppLogger.getInstance().log("HondaApp", "Tnc content failed");

                        }

                        @Override
                        public void onComplete() {

                        }

                    });
        } else {
            view.onTncContentFailed();
        }
    }

    /**
     * Reads the whole body as a string, parses it as XML and takes the text of the first content,
     * name and version elements, then stores them as JSON in the session's terms store. A missing
     * element makes item(0) return null, so getTextContent throws and the catch below reports
     * onTncContentFailed.
     */
    private void parseTncContent(ResponseBody responseBody, String type) {
        try {
            String xml = responseBody.string();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Turns off doctypes, external entities, external DTD loading, XInclude and entity
                // expansion. If one setFeature call is rejected, the rest of these settings are
                // skipped and parsing goes on with what was set so far.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setXIncludeAware(false);
                factory.setExpandEntityReferences(false);
            } catch (Exception e) {
                CommonUtils.logException(e);
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(xml));
            Document doc = builder.parse(inputSource);
            TnCContent tncData = new TnCContent();
            tncData.setContent(doc.getElementsByTagName("content").item(0).getTextContent());
            tncData.setName(doc.getElementsByTagName("name").item(0).getTextContent());
            tncData.setVersion(doc.getElementsByTagName("version").item(0).getTextContent());
            AppSession.getInstance().getTncStore().setVmTnCContent(CommonUtils.toJson(tncData));
            if (type.equalsIgnoreCase("VEHICLE_UPLOAD")) {
                // For VEHICLE_UPLOAD the parsed version is accepted at once for the device field,
                // and the result arrives later as an action event, while the content is still
                // shown below.
                HondaApplication.getInstance().getTncManager().postTncAcceptance(CommonUtils.buildTncAcceptance(device, tncData.getVersion(), "Accepted"), "VEHICLE_UPLOAD");
            }
            view.showTncContent(tncData.getVersion());
        }catch (Exception e){
            // Parse failures are logged and reported to the view as a failed content load.
            AppLogger.getInstance().log("HondaApp","Tnc content failed");
            CommonUtils.logException(e);
            view.onTncContentFailed();
        }
    }

    /**
     * On a successful save the profile is cached, a vdu dashboard refresh is flagged, a sticky
     * success event is posted and the terms status check starts. On failure only the false event
     * is posted, so the flow stops with no view call.
     */
    private void saveProfileToDb(final GetProfileResponse getProfileResponse, final String device) {
        AppLogger.getInstance().log("HondaApp","VehicleDataUploadInteractor: GetProfileResponse");
        ProfileRepository.getInstance().saveProfile(getProfileResponse, device).subscribe(new Observer<VmGetProfile>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(VmGetProfile vmGetProfile) {
                if (AppSession.getInstance().getProfileStore() != null) {
                    AppSession.getInstance().getProfileStore().setVmGetProfile(device, vmGetProfile);
                }
                AppLogger.getInstance().log("HondaApp","VehicleDataUploadInteractor: saveGetProfileResponseToDb save success -- ");
                DashboardHelper.setRefreshType("dash_board_refresh_type_vdu");
                AppLogger.getInstance().log("HondaApp", "saveGetProfileResponseToDb : success");
                // Sticky, so subscribers that register later still receive the latest result.
                EventBus.getDefault().postSticky(new GetProfileSuccessEvent(true));
                // Continues the flow to the terms status check for this device.
                saveDevice(device);
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.getInstance().log("HondaApp","VehicleDataUploadInteractor: saveGetProfileResponseToDb save failure -- ");
                AppLogger.getInstance().log("HondaApp", "saveGetProfileResponseToDb : failure");
                EventBus.getDefault().postSticky(new GetProfileSuccessEvent(false));
            }

            @Override
            public void onComplete() {

            }
        });

    }


}
