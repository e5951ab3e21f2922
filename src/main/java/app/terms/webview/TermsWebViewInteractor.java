/*
 * Drives a terms-and-conditions web view screen. It reads a call-type key from the session and
 * either hands the view a URL or starts a content fetch, and it reports every result through
 * TermsView callbacks. Fetched terms are parsed from XML and stored in the session. A decision is
 * recorded through EventBus handlers for updated content, terms actions and vehicle terms status,
 * and the accepting flag picks between the accepted and declined paths. start must run before any
 * of those handlers can receive events, and stop detaches them.
 */
package app.terms.webview;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.tnc.VmTnCContent;
import com.ralvivia.common.callbacks.events.SubscriptionHlcButtonTimeOutEvent;
import com.ralvivia.common.callbacks.events.TermsAndConditionsActionEvent;
import com.ralvivia.common.callbacks.events.UpdatedTnCContentEvent;
import com.ralvivia.common.callbacks.events.VDUTermsAndConditionsStatusEvent;
import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.model.pppsettings.PPPSettingsRequest;
import com.ralvivia.common.model.pppsettings.PPPSettingsResponse;
import com.ralvivia.common.model.tnc.termscontent.TnCContent;
import com.ralvivia.common.model.tnc.tncaction.response.TnCActionResponse;
import com.ralvivia.common.model.tnc.tncbev3.TCActionRequest;
import com.ralvivia.common.model.tnc.tncbev3.TCStatusRequest;
import com.ralvivia.common.model.tnc.tncbev3.TnCContentAccessInfoResponse;
import com.ralvivia.common.model.tnc.tncbev3.TnCContentAssociatedTermsResponse;
import com.ralvivia.common.model.tnc.tncbev3.TnCContentResponse;
import com.ralvivia.common.model.tnc.tncstatus.TnCStatus;
import com.ralvivia.common.utils.SharedPreferencesUtility;
import com.ralvivia.common.utils.AppUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import logging.AppLogger;

import config.AppConfig;

import org.greenrobot.eventbus.Subscribe;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import ralsano.StatusListener;
import ralsano.RalsaNoTncUtility;

import retrofit2.Response;

import contract.TermsInteractor;
import contract.TermsView;

import session.AppSession;

/**
 * Implements StatusListener so that requestTermsAcceptance can register this instance with the
 * shared TnC utility. onMessage is the callback that ends that flow.
 */
public class TermsWebViewInteractor implements TermsInteractor, StatusListener {

    private final TermsView view;
    /**
     * Set only by onTermsStatusSuccessful and read by submitPppSettings. It stays null until a
     * vehicle terms status event arrives.
     */
    private String tncVersion;
    /**
     * Cached from the last vehicle terms status event. A null or empty value makes
     * submitPppSettings skip its extra acceptance post, and the value is also passed on to
     * view.onPppSettingsUpdated.
     */
    private String acceptStatus;
    /**
     * This class only ever sets it to true, in onAcceptTerms. From then on every decision this
     * instance records, and every finish through finishTermsFlow, takes the accepted path.
     */
    private boolean accepting = false;
    /**
     * Written by loadGeofenceTerms and storeDeviceId. It is read by buildTcActionRequest and
     * submitPppSettings, so those send whatever an earlier call stored, or null if neither setter
     * has run.
     */
    private String deviceId;

    public TermsWebViewInteractor(TermsView view) {
        this.view = view;
    }

    private void openCompatibilityPage() {
        view.openUrl("https://link.carmaker.example/#/compatibility");
    }

    /**
     * Picks the manuals page from the default locale's country at call time. "CA", in any case,
     * goes to the language-specific Canadian page, and every other country goes to the default
     * search page.
     */
    private void openOwnerManuals() {
        String url;
        String countryCode = Locale.getDefault().getCountry();

        if (countryCode.equalsIgnoreCase("CA")) {
            url = getOwnerManualsUrl();
        } else {
            url = "https://garage.carmaker.example/s/manuals-search?brand=main";
        }
        view.openUrl(url);
    }

    /**
     * Only a French language gets the French page. Any other language, English included, gets the
     * English one.
     */
    private String getOwnerManualsUrl() {
        String url;
        if ("fr".equalsIgnoreCase(Locale.getDefault().getLanguage()))
            url = "https://www.carmaker-ca.example/proprietaires/manuels";
        else url = "https://www.carmaker-ca.example/owners/manuals";
        return url;
    }

    /**
     * Content cached in the session with a non-empty version is shown straight away with the given
     * arguments. Otherwise the arguments are not stored here. With a network connection, the
     * content repository is asked to load. Without one, resetTncContent stores an empty version,
     * so the next call also misses the cache.
     */
    @Override
    public void openTncWebView(String consentName, String code, String type, String revision, String contentLoc, String nhssLoc, String associatedTermsLoc) {
        if (AppSession.getInstance().getTermsData().getVmTnCContent() != null && !TextUtils.isEmpty(AppSession.getInstance().getTermsData().getVmTnCContent().getVersion())) {
            view.showTncWebView(consentName,code,type,revision,contentLoc,nhssLoc,associatedTermsLoc);
        } else if(AppUtils.isNetworkAvailable()) {
            HondaApplication.getInstance().getContentRepository("tcContent").loadContent("getWebviewTncContent");
        }else {
            resetTncContent();
        }
    }

    /**
     * Builds a request with exactly one status entry. The accept status, code and type are fixed
     * strings, the revision is the "TCVersion" preference, and the device is the deviceId field.
     */
    private TCActionRequest buildTcActionRequest(){
        TCActionRequest tcActionRequest = new TCActionRequest();
        tcActionRequest.setDeviceId(deviceId);
        TCStatusRequest tcStatusRequest = new TCStatusRequest();
        tcStatusRequest.setAcceptStatus("Accepted");
        tcStatusRequest.setRevision(getTcVersion());
        tcStatusRequest.setCode("ONSTAR_GF");
        tcStatusRequest.setType("TC");
        List<TCStatusRequest> tcStatusList = new ArrayList<>();
        tcStatusList.add(tcStatusRequest);
        tcActionRequest.setTcStatusList(tcStatusList);
        return tcActionRequest;
    }

    /**
     * Returns whatever the preference utility holds under this key, with no fallback added here.
     */
    private String getTcVersion(){
        return SharedPreferencesUtility.getStringFromSharedPreferences("TCVersion");
    }

    @Override
    public void requestTermsAcceptance(String deviceId, String termsCode) {
        view.showLoading();
        // Looks up the code for this device in AppConfig. A missing config or an empty code yields
        // the empty string, which is still passed on to the start call.
        String code = AppConfig.getInstance() != null && !TextUtils.isEmpty(AppConfig.getInstance().getTermsCode(deviceId)) ? AppConfig.getInstance().getTermsCode(deviceId) : "";
        // The listener is set before the flow starts so that onMessage can reach this instance.
        // onMessage clears it again.
        RalsaNoTncUtility.getInstance().setListener(this);
        RalsaNoTncUtility.getInstance().startTncAccept(deviceId, code, termsCode, "SC_TERMS_AND_CONDITIONS");
    }

    @Override
    public void submitTcAction() {
        view.showLoading();
        HondaApplication.getInstance().getTcActionRepository().postTcAction(buildTcActionRequest()).subscribe(new Observer<Response<ResponseBody>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<ResponseBody> responseBodyResponse) {
                // Only a successful HTTP status counts as a completed action. An error status is
                // treated as onError treats a failure.
                view.hideLoading();
                if (responseBodyResponse.isSuccessful()) {
                    view.onTcActionCompleted();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.hideLoading();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void handleCallType(Activity activity, String deviceId) {
        String termsKey = AppSession.getInstance().getWebViewData().getCallType();
        if (termsKey != null) {
            if (termsKey.equalsIgnoreCase("RegistrationVerifyLink")) {
                String url;
                // The stored verify link is used only once: "&tgt=wv" is appended and the link is
                // cleared. A second call therefore falls back to the plain registration URL with
                // the suffix.
                if (!TextUtils.isEmpty(AppUtils.getRegistrationVerifyLink())) {
                    url = AppUtils.getRegistrationVerifyLink() + "&tgt=wv";
                    AppUtils.setRegistrationVerifyLink("");
                } else url = "https://account.carmaker.example/registration?pc=&ru=&tgt=Mobile" + AppUtils.getRegistrationUrlSuffix();
                view.openUrl(url);
            } else if (termsKey.equalsIgnoreCase("Registration")) {
                String url = "https://account.carmaker.example/registration?pc=&ru=&tgt=Mobile" + AppUtils.getRegistrationUrlSuffix();
                view.openUrl(url);
            } else if (termsKey.equalsIgnoreCase("ForgotPassword")) {
                String url = "https://account.carmaker.example/forgotpassword/?pc=&ru=" + AppUtils.getRegistrationUrlSuffix();
                view.openUrl(url);
            } else if ("TermsAndCondition".equalsIgnoreCase(termsKey)) {
                fetchTncContent("application");
            } else if ("UpdatedTermsAndCondition".equalsIgnoreCase(termsKey)) {
                fetchTncContent("application");
            } else if ("HondaLinkLegalTerms".equalsIgnoreCase(termsKey)) {
                fetchTncContent("application");
            } else if (termsKey.equalsIgnoreCase("LearnMore")) {
                openCompatibilityPage();
            } else if(termsKey.equalsIgnoreCase("TermsAndConditionSubscription")){
                String url = AppUtils.getSubscriptionTermsUrl();
                view.openUrl(url);
            } else {
                handleAction(deviceId, termsKey);
            }
        }
    }

    /**
     * Stores the device id first, so a later submitTcAction carries it, then shows loading and
     * fetches the "bev3" terms list.
     */
    private void loadGeofenceTerms(String deviceId) {
        this.deviceId = deviceId;
        view.showLoading();
        HondaApplication.getInstance().getTermsListRepository().fetchTermsList("bev3").subscribe(new Observer<List<TnCContentResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<TnCContentResponse> terms) {
                try {
                    // handleTermsList reports its own failures to the view. This catch only logs
                    // anything that escapes it.
                    handleTermsList(terms);
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                // An SSL handshake failure gets its own error code, and every other failure gets
                // the generic one.
                if (e instanceof SSLHandshakeException)
                    view.onError(AppConstants.ErrorCode.SSL_HANDSHAKE_EXCEPTION);
                else
                    view.onError(AppConstants.ErrorCode.OTHER_EXCEPTION);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void handleTermsList(List<TnCContentResponse> terms) {
        try {
            TnCContentResponse tnCModel = new TnCContentResponse();
            // An empty list, or a first entry with no associated terms, throws here. The exception
            // is logged, and the view gets the generic error instead of showTermsResponse. Only
            // the first entry's consent name and associated terms reach the view.
            tnCModel.setAssociatedTerms(terms.get(0).getAssociatedTerms());
            tnCModel.setConsentName(terms.get(0).getConsentName());
            TnCContentAssociatedTermsResponse associatedTerms = new TnCContentAssociatedTermsResponse();
            associatedTerms.setAccessInfo(terms.get(0).getAssociatedTerms().get(0).getAccessInfo());
            associatedTerms.setCode(terms.get(0).getAssociatedTerms().get(0).getCode());

            TnCContentAccessInfoResponse accessInfo = new TnCContentAccessInfoResponse();
            // A first associated term with no access info throws here. The view then gets the
            // generic error even though tnCModel is already filled.
            accessInfo.setLocation(terms.get(0).getAssociatedTerms().get(0).getAccessInfo().getLocation());

            view.showTermsResponse(tnCModel);
        } catch (Exception e) {
            AppUtils.logException(e);
            view.onError(AppConstants.ErrorCode.OTHER_EXCEPTION);
        }
    }

    /**
     * Keeps the device id, then requests VEHICLE_UPLOAD status for it. tncVersion and acceptStatus
     * change only if a vehicle terms status event later arrives.
     */
    private void storeDeviceId(String deviceId) {
        this.deviceId = deviceId;
        HondaApplication.getInstance().getTermsStatusRepository().fetchTermsStatus("VEHICLE_UPLOAD", this.deviceId);
    }

    /**
     * The type string selects which content the repository returns. parseTncXml reports its own
     * parse errors to the view, so the catch in onNext only logs.
     */
    private void fetchTncContent(final String type) {
        view.showLoading();
        HondaApplication.getInstance().getContentRepository("tcContent").fetchContent(type).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    parseTncXml(responseBody);
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof SSLHandshakeException)
                    view.onError(AppConstants.ErrorCode.SSL_HANDSHAKE_EXCEPTION);
                else
                    view.onError(AppConstants.ErrorCode.OTHER_EXCEPTION);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The key is used as the device id for the AppConfig terms-code lookup. If the config is
     * missing or the code is empty, nothing happens: no loading, no fetch and no view call.
     */
    private void fetchTncContentForKey(String key) {
        if (AppConfig.getInstance() != null && !TextUtils.isEmpty(AppConfig.getInstance().getTermsCode(key))) {
            fetchTncContent(AppConfig.getInstance().getTermsCode(key));
        }
    }

    private void fetchUpdatedTncContent() {
        HondaApplication.getInstance().getContentRepository("tcContent").loadContent("getUpdatedTncContent");
    }

    /**
     * The only place that chooses between the two finish callbacks, and it goes by the accepting
     * flag alone.
     */
    private void finishTermsFlow() {
        if (accepting) {
            view.finishAccepted();
        } else {
            view.finishDeclined();
        }
    }

    /**
     * Reads the whole body as a string, then takes only the first content, name and version
     * elements. If one is missing, item(0) returns null and the exception is caught and logged.
     * The session is then left unchanged and the view gets the generic error instead of
     * showTncContent.
     */
    private void parseTncXml(ResponseBody body) {
        try {
            // Reads the whole body into one string. The body is consumed by this call.
            String xmlResponse = body.string();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Harden the parser against XML external entities

            try {
                // Each setter can throw if the parser does not support it. The first throw skips
                // every later setter in this block, the exception is logged, and parsing still
                // goes on.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
                dbf.setFeature("http://xml.org/sax/features/external-general-entities",false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
                dbf.setXIncludeAware(false);
                dbf.setExpandEntityReferences(false);
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            DocumentBuilder db;

            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlResponse));
            // Malformed XML throws here and ends in the generic error below.
            Document doc = db.parse(is);

            TnCContent content = new TnCContent();
            content.setContent(doc.getElementsByTagName("content").item(0).getTextContent());
            content.setName(doc.getElementsByTagName("name").item(0).getTextContent());
            content.setVersion(doc.getElementsByTagName("version").item(0).getTextContent());
            // The session is updated before the view is told. A later openTncWebView call then
            // finds a version and shows the web view without fetching.
            AppSession.getInstance().getTermsData().setVmTnCContent(AppUtils.toVmTnCContent(content));
            view.showTncContent(content);
        } catch (Exception e) {
            AppUtils.logException(e);
            view.onError(AppConstants.ErrorCode.OTHER_EXCEPTION);
        }
    }

    /**
     * Hides loading before finishing, so the screen never closes while the spinner is still
     * showing.
     */
    private void handleTermsFailure() {
        view.hideLoading();
        finishTermsFlow();
    }

    private void handleAction(String deviceId, String termsKey) {
        // Only "dreamShopWebView" is compared case-sensitively. Every other key here ignores case,
        // and unmatched keys go on to openPrivacyPage.
        if (termsKey.equalsIgnoreCase("OwnerManual")) {
            openOwnerManuals();
        } else if (termsKey.equalsIgnoreCase("FeatureGuides")) {
            openFeatureGuides();
        } else if (termsKey.equalsIgnoreCase("VehicleDataPolicy")) {
            // Content fetch and status request are started together. Their results arrive
            // independently, through the observer and the status event.
            fetchTncContent("VEHICLE_UPLOAD");
            storeDeviceId(deviceId);
        } else if(termsKey.equalsIgnoreCase("RalsaNo") || termsKey.equalsIgnoreCase("ManageRalsaNoTnc")){
            fetchTncContentForKey(deviceId);
        } else if(termsKey.equalsIgnoreCase("RalsaNoPrivacyPolicyCashout")){
            // Nothing to open for this key
        } else if ("TermsAndConditionGeofence".equalsIgnoreCase(termsKey)) {
            loadGeofenceTerms(deviceId);
        } else if ("roadsideAssistanceFindMyCar".equalsIgnoreCase(termsKey)) {
            view.openUrl("https://garage.carmaker.example/s/find-a-dealer?brand=premium");
        } else if ("findCertifiedRepairFacility".equalsIgnoreCase(termsKey)) {
            view.openUrl("https://garage.carmaker.example/s/premium-collision-repair?fb=ff");
        } else if ("readMoreCollisionRepairs".equalsIgnoreCase(termsKey)) {
            view.openUrl("https://garage.carmaker.example/s/premium-collision-repair?fb=ff");
        } else if("dreamShopWebView".equals(termsKey)) {
            view.openUrl("https://shop.carmaker.example/s/category/ev-chargers/brand-ev-chargers/0ZG6g000001QuwHGAS");
        } else {
            openPrivacyPage(termsKey);
        }
    }

    private void openFeatureGuides() {
        // A Canadian country selects the Canadian host. Both branches append the same
        // feature-guides path from AppUtils.
        String url = Locale.getDefault().getCountry().equalsIgnoreCase("CA") ? "https://m.premiumbrand-ca.example/" + AppUtils.getFeatureGuidesPath() : "https://owners.carmaker.example/vehicles/information/" + AppUtils.getFeatureGuidesPath();
        view.openUrl(url);
    }

    /**
     * An empty version is what openTncWebView treats as having no cached content. The view is then
     * told that the content was reset.
     */
    private void resetTncContent() {
        VmTnCContent vmTnCContent = new VmTnCContent();
        vmTnCContent.setVersion("");
        AppSession.getInstance().getTermsData().setVmTnCContent(vmTnCContent);
        view.onTncContentReset();
    }

    private void openPrivacyPage(String termsKey) {
        // The country is checked before the language. For example, a fr_FR locale is not US, its
        // language is fr, so it gets the French Canadian page. An en_US locale gets the US page.
        if ("PrivacyNotice".equalsIgnoreCase(termsKey)) {
            String url;
            if ("US".equalsIgnoreCase(Locale.getDefault().getCountry())) {
                url = "https://www.carmaker.example/privacy/privacy-notice";
            } else if ("fr".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                url = "https://www.carmaker-ca.example/fr/connect/terms/sxm";
            } else url = "https://www.carmaker-ca.example/en/connect/terms/sxm";
            view.openUrl(url);
        } else if ("VehicleDataPrivacy".equalsIgnoreCase(termsKey)) {
            String url;
            if ("US".equalsIgnoreCase(Locale.getDefault().getCountry())) {
                url = "https://www.carmaker.example/privacy/connected-product-privacy-notice";
            } else if ("fr".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                url = "https://www.carmaker-ca.example/confidentialite/politiquedeconfidentialit%C3%A9";
            } else url = "https://www.carmaker-ca.example/privacy/vehicledata";
            view.openUrl(url);
        } else {
            openPrivacyChoice(termsKey);
        }
    }

    @Override
    public void scheduleButtonEnable(String action, int delayedTime, String extraData) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a Looper
        // thread such as the main thread. After delayedTime milliseconds it posts the enable event
        // and writes "false" to the preference. A delay of zero or less runs the task as soon as
        // the looper reaches it.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            EventBus.getDefault().post(new SubscriptionHlcButtonTimeOutEvent.OnLoaded("enable button"));
            SharedPreferencesUtility.putOnSharedPreference("vehicle_data_collection_disable", "false");
        }, delayedTime);
    }

    @Override
    public void onAcceptTerms() {
        // The flag is set before loading so that the content handler records the decision as
        // Accepted.
        accepting = true;
        fetchUpdatedTncContent();
    }

    @Override
    public void submitPppSettings(String device) {
        view.showLoading();
        // The extra post happens only when a cached status exists and is not "Accepted" in any
        // case. For example, "Declined" posts and "accepted" skips, and null or empty also skips.
        // The post is not awaited, and it uses the deviceId field rather than the device
        // parameter.
        if(!TextUtils.isEmpty(acceptStatus) && !"Accepted".equalsIgnoreCase(acceptStatus)) {
            HondaApplication.getInstance().getTermsStatusRepository().postTermsAction(AppUtils.buildVehicleTermsActionRequest(deviceId, tncVersion, "Accepted"), "VEHICLE_UPLOAD");
        }
        PPPSettingsRequest pppSettingsRequest = new PPPSettingsRequest();
        pppSettingsRequest.setPpp("on");
        pppSettingsRequest.setDevice(device);
        HondaApplication.getInstance().getPppSettingsRepository().updatePppSettings(pppSettingsRequest).subscribe(new Observer<PPPSettingsResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PPPSettingsResponse pppSettingsResponse) {
                // Only a status of "success", in any case, counts. An empty, null or other status
                // goes to onPppSettingsFailed.
                if (!TextUtils.isEmpty(pppSettingsResponse.getStatus()) && pppSettingsResponse.getStatus().equalsIgnoreCase("success")) {
                    view.hideLoading();
                    view.onPppSettingsUpdated(acceptStatus);
                } else {
                    view.hideLoading();
                    view.onPppSettingsFailed();
                }
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                view.onPppSettingsFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Keys that match neither case open nothing, so unknown keys end here silently.
     */
    private void openPrivacyChoice(String termsKey) {
        if ("YourPrivacyChoice".equalsIgnoreCase(termsKey)) {
            view.openUrl("https://www.carmaker.example/privacy/your-privacy-choices");
        } else if ("xtimeCanadaServiceAppointment".equalsIgnoreCase(termsKey)) {
            String url = "fr".equalsIgnoreCase(Locale.getDefault().getLanguage()) ? "https://www.carmaker-ca.example/fr/trouver-concessionaire" : "https://www.carmaker-ca.example/en/dealerlocator";
            view.openUrl(url);
        }
    }

    /**
     * The sticky subscription delivers a result posted before start registered this instance.
     * Removing the sticky event stops it from being redelivered on the next registration. The
     * content is stored in the session even when its version is empty, and an empty version takes
     * the failure path.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTermsContentSuccessful(UpdatedTnCContentEvent.OnLoaded event) {
        TnCContent content = (TnCContent) event.getResponse();
        final String version = content.getVersion();
        EventBus.getDefault().removeStickyEvent(event);
        AppSession.getInstance().getTermsData().setVmTnCContent(AppUtils.toVmTnCContent(content));
        if (!TextUtils.isEmpty(version)) {
            if (accepting) {
                recordTermsDecision(version, "Accepted");
            } else {
                recordTermsDecision(version, "Declined");
            }
        } else {
            handleTermsFailure();
        }
    }

    /**
     * A logged-in user gets a terms action posted with this version and status. How the flow
     * finishes then depends on the terms action event handlers. A logged-out user gets nothing
     * posted: acceptance is only marked in the session, and the flow finishes at once.
     */
    private void recordTermsDecision(String version, String status) {
        if (HondaApplication.getInstance().isUserLoggedIn()) {
            HondaApplication.getInstance().getTermsStatusRepository().postTermsAction(AppUtils.buildTermsActionRequest(version, status), "application");
        } else {
            if (accepting) {
                AppSession.getInstance().getTermsData().setTermsAccepted(true);
            }
            finishTermsFlow();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTermsContentFailed(UpdatedTnCContentEvent.OnLoadingError event) {
        handleTermsFailure();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTermsContentStarted(UpdatedTnCContentEvent.OnLoadingStart event) {
        view.showLoading();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTermsPostAcceptanceSuccessful(TermsAndConditionsActionEvent.OnLoaded event) {
        view.hideLoading();
        TnCActionResponse response = (TnCActionResponse) event.getResponse();
        if (response.getTcAction().getStatus() != null && response.getTcAction().getStatus().equalsIgnoreCase("SUCCESS")) {
            AppSession.getInstance().getTermsData().setTermsUpdated(false);
            if (accepting) {
                view.onAcceptanceSubmitted();
                AppSession.getInstance().getTermsData().setTermsAccepted(true);
            } else {
                view.finishDeclined();
            }
        } else {
            if (accepting) {
                AppSession.getInstance().getTermsData().setTermsAccepted(true);
            }
            handleTermsFailure();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTermsPostAcceptanceStarted(TermsAndConditionsActionEvent.OnLoadingStart event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTermsPostAcceptanceFailed(TermsAndConditionsActionEvent.OnLoadingError event) {
        if (accepting) {
            AppSession.getInstance().getTermsData().setTermsAccepted(true);
        }
        handleTermsFailure();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTermsStatusSuccessful(VDUTermsAndConditionsStatusEvent.OnLoaded event) {
        TnCStatus tnCStatus = (TnCStatus) event.getResponse();
        tncVersion = tnCStatus.getVersion();
        acceptStatus = tnCStatus.getAcceptStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTermsStatusFailed(VDUTermsAndConditionsStatusEvent.OnLoadingError event) {

    }


    @Override
    public void start() {
        // The check keeps a repeated start from throwing, since EventBus rejects registering the
        // same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void stop() {
        // The check lets stop run safely without a matching start, because unregistering an
        // unknown subscriber would otherwise only be logged by EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onMessage(String action) {
        AppLogger.getInstance().debug("VehicleApp", "WebViewInteractor: updateTNCStatusCallback");
        view.hideLoading();
        view.onRalsaNoTermsUpdated();
        RalsaNoTncUtility.getInstance().setListener(null);
    }

}
