/*
 * Presenter for the terms-and-conditions step of vehicle enrollment, sitting between a TermsView
 * and several app services. showTerms picks the terms source from the dealer type and vehicle
 * kind: it fetches and parses XML terms content, posts a Clarity terms request that answers
 * through the Clarity callbacks, or shows a subscription plan straight away. After the user acts,
 * startTermsFlow either records acceptance and routes at once, or posts a terms action that is
 * retried on failure before routing. The fields vin, tcContentId, dealerType, contentVersion and
 * tcAccepted are written by one call and read by later ones, so showTerms and content parsing
 * should run before startTermsFlow. start must register the presenter on EventBus before the
 * VIN-validation and vehicle-list events can reach it, and stop unregisters it.
 */
package app.enrollment.terms;

import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.callbacks.events.ValidateVinEvent;
import com.ralvivia.common.callbacks.events.VehicleListEvent;
import com.ralvivia.common.cigremotecommand.pollingmanager.StartEngineService;
import com.ralvivia.common.cigremotecommand.service.CommandProgressService;
import com.ralvivia.common.model.addvehicle.AddVehicle;
import com.ralvivia.common.model.enrollment.clarity.request.ClarityTermsConditionRequest;
import com.ralvivia.common.model.enrollment.clarity.request.TermsAndConditionsValidateUserAction;
import com.ralvivia.common.model.enrollment.clarity.response.ClarityTermsConditionResponse;
import com.ralvivia.common.model.enrollment.newself.response.EventLoggingResponseBody;
import com.ralvivia.common.model.tnc.termscontent.TnCContent;
import com.ralvivia.common.model.tnc.tncaction.request.TnCActionRequest;
import com.ralvivia.common.model.vehiclelist.VehicleListResponse;
import com.ralvivia.common.module.dashboard.dashboardhelpers.DashboardHelper;
import com.ralvivia.common.module.dtcu.enrollment.utility.EnrollmentTermsService;
import com.ralvivia.common.module.dtcu.enrollment.utility.EventLoggingCallback;
import com.ralvivia.common.module.dtcu.enrollment.utility.EventLoggingService;
import com.ralvivia.common.module.dtcu.enrollment.utility.TermsCallback;
import com.ralvivia.common.utils.AppUtils;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.StringReader;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import config.AppConfig;

import analytics.AnalyticsTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.ThreadMode;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import contract.TermsContract;
import contract.TermsRequestListener;
import contract.TermsView;

import logging.AppLogger;

import vehicle.StateNameResolver;

import session.AppSession;

import registry.VehicleRegistry;

public class TermsPresenter implements TermsContract, TermsCallback, TermsRequestListener,
        EventLoggingCallback {

    private static final String TAG = "MotorsClient";

    private final TermsView view;
    /**
     * Set through setTcAccepted and left package-visible; when true it skips the NEWSELF progress
     * logging and sends routeAfterTerms straight to vehicle entry.
     */
    boolean tcAccepted;
    /**
     * Only ever incremented in this class, so the three-retry budget covers the presenter's whole
     * lifetime, not each terms action.
     */
    private int retryCount = 0;
    /**
     * Starting every value as an empty string keeps the equalsIgnoreCase checks and request
     * builders off null before any setter runs. dealerType stays empty until showTerms, so the
     * NEWSELF check in startTermsFlow is false if it runs first.
     */
    private String vin = "", tcContentId = "", correlationId = "", dealerType = "", contentVersion = "";

    public TermsPresenter(TermsView view) {
        this.view = view;
        // Hands this presenter to the view so the view can call back into it.
        view.attach(this);
    }

    @Override
    public void start() {
        // EventBus throws if the same subscriber is registered twice, so the check makes repeated
        // start calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void setTcAccepted(boolean tcAccepted) {
        this.tcAccepted = tcAccepted;
    }

    @Override
    public void startTermsFlow(String vin, String tcContentId, String cid) {
        this.vin = vin;
        this.tcContentId = tcContentId;
        this.correlationId = cid;
        // Only a NEWSELF dealer that has not yet accepted starts progress-status logging, whose
        // success leads to the ACCEPT TERMS event in logAcceptTerms.
        if ("NEWSELF".equalsIgnoreCase(dealerType) && !tcAccepted)
            logEventLogging(this.vin, "FROM_TC_ACCEPTANCE");
        // With the optimization flag off, acceptance is always recorded locally and routing
        // follows at once, with no terms action posted.
        if (!HondaApplication.getInstance().isEnrollmentOptimizationEnabled()) {
            logAndRoute(this.vin, this.tcContentId, cid);
        } else {
            // With the flag on, MY17, Clarity and CV-gen vehicles are still recorded and routed
            // directly. Any other vehicle posts a terms action, and routing then waits for
            // onPostSuccess or for the retries to run out.
            if (isEnrolled() || AppConfig.getInstance().isClarityVehicle(this.vin)
                    || AppConfig.getInstance().isCvGenVehicle(this.vin))
                logAndRoute(this.vin, this.tcContentId, cid);
            else {
                requestTncAction(this.tcContentId);
            }
        }
    }

    @Override
    public void addVehicle(AddVehicle addVehicle) {
        HondaApplication.getInstance().getServiceForUrl("https://wsc.carportal.example").addVehicle(addVehicle);
    }

    @Override
    public void showTerms(final String vin, String dealerType) {
        this.vin = vin;
        this.dealerType = dealerType;
        String edwPlanType = "MY21_TSP";
        // The new-dealer branch never checks for a Clarity vehicle, so a Clarity VIN with a
        // NEWDEALER dealer gets MY21 or CV-gen XML content instead of the Clarity request.
        boolean isNewDealer = "NEWDEALER".equalsIgnoreCase(dealerType);
        if (isNewDealer) {
            if (!AppConfig.getInstance().isMy17Vehicle(vin)) {
                if(AppConfig.getInstance().isCvGenVehicle(vin)) {
                    edwPlanType = "CV_GEN_TSP";
                    loadTermsContent(edwPlanType);
                } else {
                    loadTermsContent("MY21_TSP");
                }
            } else {
                edwPlanType = "MY17_TSP";
                view.showSubscriptionPlan(edwPlanType);
            }
        } else {
            if (AppConfig.getInstance().isClarityVehicle(vin)) {
                ClarityTermsConditionRequest request = buildTermsRequest(vin);
                // A Clarity vehicle reports an empty plan type to analytics, so a non-new dealer
                // with a Clarity VIN logs the label "".
                edwPlanType = "";
                postTerms(request);
            } else if (!AppConfig.getInstance().isMy17Vehicle(vin)) {
                if(AppConfig.getInstance().isCvGenVehicle(vin)) {
                    edwPlanType = "CV_GEN_TSP";
                    loadTermsContent(edwPlanType);
                } else {
                    loadTermsContent("MY21_TSP");
                }
            } else {
                edwPlanType = "MY17_TSP";
                view.showSubscriptionPlan(edwPlanType);
            }
        }
        // Tracked as soon as the request is issued, before any content arrives or fails.
        AnalyticsTracker.getInstance().trackEvent("view terms and conditions", "Enrollment Optimization", edwPlanType);
    }

    public void loadTermsContent(String tcName) {
        // The content name becomes tcContentId, so failure logs, showTermsContent and later
        // acceptance calls all carry this name, for example MY21_TSP.
        tcContentId = tcName;
        HondaApplication.getInstance().getContentService("tcContent").getTermsContent(tcName)
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        try {
                            parseContent(responseBody);
                        } catch (Exception ex) {
                            view.hideLoading();
                            AppUtils.logException(ex);
                            VehicleRegistry.logApiFailure("GET_TERM_AND_CONDITION_CONTENT",
                                    VehicleRegistry.getErrorCode(ex), "", vin, tcContentId);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Every stream error is logged as an API failure first. An SSL handshake
                        // failure then gets its own view message, and any other error gets the
                        // generic one.
                        VehicleRegistry.logApiFailure("GET_TERM_AND_CONDITION_CONTENT",
                                VehicleRegistry.getErrorCode(e), "", vin, tcContentId);
                        if (e instanceof SSLHandshakeException) {
                            view.showSslError();
                        } else {
                            view.showError();
                            AppLogger.getInstance().error(TAG, "TC content Error ");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void parseContent(ResponseBody body) {
        // Reads the whole body as a string and parses it as XML. The first content, name and
        // version elements fill a TnCContent. If any of them is missing, item(0) is null, and the
        // resulting exception lands in the outer catch and shows the generic error.
        try {
            String responseStr = body.string();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The feature settings share one try so a parser that rejects one of them logs the
            // problem instead of stopping the parse.
            try {
                // Disallowing doctypes blocks most XML entity attacks
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                // Also turn off external general and parameter entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // Disable external DTDs as well
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                // No XInclude and no entity expansion
                factory.setXIncludeAware(false);
                factory.setExpandEntityReferences(false);
            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
            DocumentBuilder db = factory.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(responseStr));

            Document document = db.parse(is);
            TnCContent content = new TnCContent();
            content.setContent(document.getElementsByTagName("content").item(0).getTextContent());
            content.setName(document.getElementsByTagName("name").item(0).getTextContent());
            content.setVersion(document.getElementsByTagName("version").item(0).getTextContent());
            // Stored as JSON in the session content store before the view is told, so anything the
            // view triggers can read it.
            AppSession.getInstance().getContentStore().setVmTnCContent(AppUtils.toJson(content));
            view.showTermsContent(content, tcContentId);
            // contentVersion is set only after showTermsContent returns, and requestTncAction
            // later sends it. If parsing never succeeded, the version sent stays empty.
            contentVersion = content.getVersion();
        } catch (Exception ex) {
            AppUtils.logException(ex);
            view.showError();

        }
    }

    /**
     * Builds the Clarity request from the stored vehicle. The country code stays empty when the
     * VIN is not in the stored list, and becomes US when the vehicle is known but has no code.
     */
    ClarityTermsConditionRequest buildTermsRequest(String vin) {
        String countryCode = "";
        String applicationName = "AutoConnect";
        String termsType = "About Us";
        String displayType = "HTML";
        VmVehicleModel vmVehicleModel = StateNameResolver.getVehicleByVin(vin);
        if (vmVehicleModel != null) {
            countryCode = TextUtils.isEmpty(vmVehicleModel.getCountryCoded()) ? "US" : vmVehicleModel.getCountryCoded();
        }
        // Overwrites tcContentId with the application suffix, so the Clarity path reports the
        // suffix as its content id. A suffix of ABC gives the name AutoConnect_ABC.
        this.tcContentId = AppConfig.getInstance().getApplicationSuffix(vin);
        applicationName = applicationName + "_" + tcContentId;
        ClarityTermsConditionRequest request = new ClarityTermsConditionRequest();
        TermsAndConditionsValidateUserAction action = new TermsAndConditionsValidateUserAction();
        action.setCountryCode(countryCode);
        action.setLanguageCode(AppUtils.getLanguageCode());
        action.setApplicationName(applicationName);
        action.setTermsAndConditionType(termsType);
        action.setDisplayType(displayType);
        request.setTermsAndConditionsValidateUserAction(action);
        return request;
    }

    private void postTerms(ClarityTermsConditionRequest request) {
        // The optimization flag only picks which service sends the request. Both report back to
        // this presenter through onClarityTermsSuccess or onClarityTermsFailed.
        if (HondaApplication.getInstance().isEnrollmentOptimizationEnabled()) {
            HondaApplication.getInstance().getClarityService().fetchClarityTerms(request, this);
        } else {
            HondaApplication.getInstance().getServiceByKey("tcContentClarity").fetchClarityTerms(request, this);
        }
    }

    @Override
    public void onClarityTermsSuccess(ClarityTermsConditionResponse response) {
        if (view == null) {
            return;
        }
        view.hideLoading();
        // Passes the content id that buildTermsRequest set, which is the application suffix.
        view.showClarityTerms(response, tcContentId);
    }

    @Override
    public void onClarityTermsFailed() {
        AppLogger.getInstance().debug(TAG, "********* onClarityTnCFailed *********");
        if (view == null)
            return;
        view.hideLoading();
        view.showError();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVinValidationError(ValidateVinEvent.OnLoadingError event) {
        view.showVinError(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVinValidationSuccessful(ValidateVinEvent.OnLoaded ev) {
        // Marks the VIN as added, stops any running remote-command progress and engine-start
        // polling services, then asks for a fresh vehicle list.
        AppSession.getInstance().getVehicleStore().setVinAdded(true);
        if (AppUtils.isServiceRunning(HondaApplication.getInstance(), CommandProgressService.class)) {
            AppUtils.sendServiceAction("remotecommand.action.stop.progress", CommandProgressService.class);
        }
        if (AppUtils.isServiceRunning(HondaApplication.getInstance(), StartEngineService.class)) {
            AppUtils.sendServiceAction("remotecommand.action.stop.polling", StartEngineService.class);
        }
        postVehicleListEvent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVehicleListDataSuccessful(VehicleListEvent.OnLoaded event) {
        // Clears the VIN-added flag set during validation. The cast means the event must carry a
        // VehicleListResponse, or this throws.
        AppSession.getInstance().getVehicleStore().setVinAdded(false);
        StateNameResolver.mapVehicleList((VehicleListResponse) event.getResponse(), null)
                .subscribe(new Observer<List<VmVehicleModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<VmVehicleModel> vmVehicleModels) {
                        // The list is stored before the dashboard refresh and the view callback so
                        // both read the new vehicles. A mapping error shows the generic error.
                        AppSession.getInstance().getVehicleStore().setVehicleModelList(vmVehicleModels);
                        DashboardHelper.refreshSection("vehicle_details");
                        view.onVehicleListLoaded();
                        AppLogger.getInstance().debug("vehicle", "display data");
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private boolean isEnrolled() {
        // Treats only MY17 vehicles as enrolled, checked against the VIN currently held.
        return AppConfig.getInstance().isMy17Vehicle(this.vin);
    }

    private void routeAfterTerms() {
        // The lookup reads the stored vehicle list, so the list saved in
        // onVehicleListDataSuccessful decides the ownership and ZIP checks below.
        VmVehicleModel vmVehicleModel = StateNameResolver.getVehicleByVin(vin);
        // Routing only branches when terms are not yet accepted and the dealer is new or the ZIP
        // is validated. With the optimization flag on, an owned, confirmed vehicle opens its
        // details and any other vehicle goes to vehicle entry. With the flag off it goes to
        // enrollment. Every other case goes to vehicle entry. A VIN not yet in the stored list
        // counts as neither ZIP validated nor owned.
        if (!this.tcAccepted && ("NEWDEALER".equalsIgnoreCase(dealerType) || (vmVehicleModel != null && vmVehicleModel.isZIPValidated()))) {
            if (HondaApplication.getInstance().isEnrollmentOptimizationEnabled() && vmVehicleModel != null
                    && "Y".equalsIgnoreCase(vmVehicleModel.getOwnership())
                    && "CONFIRMED".equalsIgnoreCase(vmVehicleModel.getRelationshipStatus())) {
                view.showVehicleDetails(vmVehicleModel.getVIN());
            } else if (HondaApplication.getInstance().isEnrollmentOptimizationEnabled()) {
                view.showVehicleEntry(vin);
            } else {
                view.showEnrollment(vin);
            }
        } else {
            view.showVehicleEntry(vin);
        }
    }

    /**
     * The parameters shadow the fields. Acceptance is recorded before the loading indicator is
     * hidden and routing starts.
     */
    private void logAndRoute(String vin, String tcContentId, String cid) {

        EnrollmentTermsService.getInstance().recordAcceptance(vin, tcContentId, cid);
        view.hideLoading();
        routeAfterTerms();
    }

    void postVehicleListEvent() {
        // The request is tagged with the VehicleListEvent class name, the same event type whose
        // OnLoaded case onVehicleListDataSuccessful handles.
        HondaApplication.getInstance().getVehicleListManager().requestVehicleList(VehicleListEvent.class.getSimpleName());
    }

    @Override
    public void onProgressStatusSuccess(EventLoggingResponseBody res) {
        AppLogger.getInstance().debug(TAG, "ProgressStatus Success");
        logAcceptTerms(res);
    }

    public void logAcceptTerms(EventLoggingResponseBody res) {
        // Passes this presenter as the listener, so the result ends in onEventLoggingSuccess or
        // onEventLoggingFailed, which only log.
        EventLoggingService.getInstance().logEvent(res.getVin(), res.getCorrelationId(),
                "ACCEPT TERMS", "EO_SELF_ENROLLMENT", this);
    }

    @Override
    public void onEventLoggingSuccess(String cid) {
        AppLogger.getInstance().debug(TAG, "EventLogging Success");
    }

    @Override
    public void onEventLoggingFailed() {
        AppLogger.getInstance().debug(TAG, "EventLogging Failure");
    }

    public void requestTncAction(String tcContentId) {
        // Builds the action from the current vin, the given content id and the version from the
        // last parse. The service answers through onPostSuccess or onPostFailure.
        TnCActionRequest tncActionRequest = EnrollmentTermsService.getInstance().buildActionRequest(vin, tcContentId, contentVersion);
        EnrollmentTermsService.getInstance().postAction(vin, tncActionRequest, this);
    }

    @Override
    public void onPostSuccess(String response) {
        AppLogger.getInstance().debug(TAG, "POST T&C Success : onPostSuccess");

        view.hideLoading();
        routeAfterTerms();
    }

    @Override
    public void onPostFailure() {
        AppLogger.getInstance().debug(TAG, "POST T&C Failed : onPostFailure");
        // Retry the T&C action up to three times before routing on
        int maxRetries = 3;
        if (this.retryCount < maxRetries) {
            this.retryCount++;
            requestTncAction(tcContentId);
        } else {
            view.hideLoading();
            logAndRoute(vin, tcContentId, correlationId);
        }
    }

    public void logEventLogging(String vin, String fromWhere) {
        // The body carries the VIN, the origin tag and this presenter as listener, and the service
        // reports back through onProgressStatusSuccess.
        EventLoggingResponseBody eventLoggingResponseBody = new EventLoggingResponseBody();
        eventLoggingResponseBody.setVin(vin);
        eventLoggingResponseBody.setFromWhere(fromWhere);
        eventLoggingResponseBody.setEventLoggingCallbackListener(this);
        EventLoggingService.getInstance().fetchProgressStatus(eventLoggingResponseBody);
    }
}
