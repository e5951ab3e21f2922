/*
 * Runs the myQ terms screen and the garage-door enrollment that follows it, reporting every
 * outcome to a GdoTncView. loadTnc fetches the terms as XML, and parseTncBody hands the parsed
 * content to the view. acceptTnc posts an acceptance for that content's version and then,
 * depending on the stored link status, sends the user to account linking or has the view request
 * devices. onDevicesResponse picks the next screen from link and subscription status and may start
 * program enrollment with a 60 s timeout, which the enrollment callbacks cancel. register and
 * subscribe2 attach the interactor to GdoManager, unregister and unsubscribe detach it, and
 * subscriptionStatus carries the latest status between callbacks.
 */
package app.gdo;

import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.gdo.GDODevicesResponseModel;
import com.ralvivia.common.app.datamanager.model.gdo.GDOMQTTEnrollmentResponse;
import com.ralvivia.common.app.datamanager.model.gdo.VmGDOEnrollmentResponseBody;
import com.ralvivia.common.app.datamanager.model.gdo.VmGDOProgramEnrollmentResponse;
import com.ralvivia.common.model.tnc.termscontent.TnCContent;
import com.ralvivia.common.model.tnc.tncaction.response.TnCActionResponse;
import com.ralvivia.common.module.gdo.utils.GdoManager;
import com.ralvivia.common.module.gdo.utils.GeofenceUtils;
import com.ralvivia.common.utils.AppUtils;

import gdocallbacks.ChargeSessionStore;
import gdocallbacks.GdoDevicesListener;
import gdocallbacks.GdoEnrollmentCallback;

import gdocontract.GdoTncPresenter;
import gdocontract.GdoTncView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.StringReader;
import java.net.SocketTimeoutException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import logging.AppLogger;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import session.AppSession;

import tracking.VehicleRegistry;

/**
 * Serves both as the view's presenter and as the listener object handed to GdoManager, so screen
 * actions and GdoManager callbacks all land in the one instance that owns the timeout handler and
 * the subscription status.
 */
public class GdoTncInteractor implements GdoTncPresenter, GdoDevicesListener, GdoEnrollmentCallback, TncEnrollmentListener, ChargeSessionStore {

    /**
     * Bound once in the constructor, which also calls setPresenter(this) so the view and this
     * interactor refer to each other.
     */
    private GdoTncView view;
    /**
     * Starts empty and is replaced only by a non-null status from onSubscriptionUpdate, so an
     * update without a status keeps the last one.
     */
    private String subscriptionStatus = "";
    /**
     * Holds the 60 s enrollment timeout, so an enrollment result can cancel it.
     */
    private Handler timeoutHandler;

    public GdoTncInteractor(GdoTncView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * Reads the whole body into a string, builds a DOM from it and copies the first content, name
     * and version elements into a TnCContent for the view. Any failure while reading, parsing or
     * extracting is tracked and ends with showTncContent(null).
     */
    private void parseTncBody(ResponseBody response){
        try{
            String responseString = response.string();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // The parser is set to refuse DOCTYPE declarations and external entities. If one
            // setFeature call is unsupported it throws, the later settings in this block are
            // skipped, and parsing still goes on after the exception is logged.
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbf.setXIncludeAware(false);
                dbf.setExpandEntityReferences(false);
            }catch (Exception ex){
                AppUtils.logException(ex);
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(responseString));
            Document doc = db.parse(is);

            TnCContent tnCContent = new TnCContent();
            // Takes the first element of each tag. A missing tag makes item(0) null, and the catch
            // below tracks the error and hands the view null content, as a request error does.
            tnCContent.setContent(doc.getElementsByTagName("content").item(0).getTextContent());
            tnCContent.setName(doc.getElementsByTagName("name").item(0).getTextContent());
            tnCContent.setVersion(doc.getElementsByTagName("version").item(0).getTextContent());

            view.showTncContent(tnCContent);
            AppLogger.getInstance().debug("GDOHondaTnCInteractor", "tnCContent: " + tnCContent.getContent());
        }catch (Exception e){
            VehicleRegistry.trackModuleEvent("TERMS_AND_CONDITIONS_ACTION", VehicleRegistry.getErrorMessage(e), "", null, "GDO_myQ");
            AppUtils.logException(e);
            view.showTncContent(null);
        }
    }

    /**
     * Without a network no request is made and the view shows its error with true. Otherwise the
     * terms for GDO_myQ are fetched from the tcContent service and parsed when they arrive.
     */
    @Override
    public void loadTnc() {
        if (AppUtils.isNetworkAvailable()) {
            HondaApplication.getInstance()
                    .getTncService("tcContent")
                    .getTncContent("GDO_myQ")
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ResponseBody response) {
                            try {
                                parseTncBody(response);
                            } catch (Exception e) {
                                VehicleRegistry.trackModuleEvent("GET_TERM_AND_CONDITION_CONTENT", VehicleRegistry.getErrorMessage(e), "", null, "GDO_myQ");
                                AppUtils.logException(e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request gives the view null content, the same signal
                            // parseTncBody gives for bad XML.
                            view.showTncContent(null);
                            // Only a SocketTimeoutException is tagged TIMEOUT in tracking; any
                            // other error type gets an empty tag.
                            String timeOutValue = e instanceof SocketTimeoutException ? "TIMEOUT" : "";
                            VehicleRegistry.trackModuleEvent("GET_TERM_AND_CONDITION_CONTENT", VehicleRegistry.getErrorMessage(e), timeOutValue, null, "GDO_myQ");
                            AppLogger.getInstance().debug("GDOHondaTnCInteractor", "Error in tnCContent: " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            view.showError(true);
        }
    }

    /**
     * Posts an Accepted action for the version of the given content. tnCContent must be non-null,
     * because its version is read before the request is built.
     */
    @Override
    public void acceptTnc(TnCContent tnCContent, boolean isTnCAccepted) {
        HondaApplication.getInstance()
                .getTncActionService()
                .postTncAction(AppUtils.buildTncActionRequest(tnCContent.getVersion(), "Accepted"))
                .subscribe(new Observer<TnCActionResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(TnCActionResponse tnCActionResponse) {
                        // Link status is read from the stored GDO devices. UnLinked or an empty
                        // status means no linked account, so loading is hidden and account linking
                        // is shown; any other status has the view request devices.
                        if ("UnLinked".equalsIgnoreCase(GeofenceUtils.getLinkStatus(GeofenceUtils.getDevices())) || "".equalsIgnoreCase(GeofenceUtils.getLinkStatus(GeofenceUtils.getDevices()))) {
                            view.hideLoading();
                            view.showAccountLink();
                        } else {
                            view.requestDevices();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed acceptance is tracked, with TIMEOUT only for socket timeouts,
                        // and the view shows its error with false.
                        AppLogger.getInstance().debug("MainLog", "Error GDO tnc:" + e.getMessage());
                        String timeOutValue = e instanceof SocketTimeoutException ? "TIMEOUT" : "";
                        VehicleRegistry.trackModuleEvent("TERMS_AND_CONDITIONS_ACTION", VehicleRegistry.getErrorMessage(e), timeOutValue, null, "GDO_myQ");
                        view.showError(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs 60 s after the waiting message is shown, unless an enrollment result arrived first and
     * cancelled it.
     */
    private void onEnrollmentTimeout() {
        view.hideWaitingMessage();
        view.showEnrollmentFailed();
    }

    @Override
    public void register(Context context) {
        // Pair with unregister, which removes this same enrollment listener.
        GdoManager.getInstance(context).addEnrollmentListener(this);
    }

    @Override
    public void subscribe2(FragmentActivity activity) {
        // Passes this in both listener roles; unsubscribe detaches it.
        GdoManager.getInstance(activity).subscribe(this, this);
    }

    @Override
    public String getEnrollmentStatus2(VmGDOEnrollmentResponseBody responseBody) {
        // Returns the enrollment status of the first program in the MQTT enrollment JSON.
        // JSONObject parses the text first, so malformed JSON throws JSONException, which is
        // logged. A null body, bad JSON, a missing response body or an empty program list all give
        // an empty string.
        if (responseBody != null){
            try{
                JSONObject json = new JSONObject(responseBody.getJsonResponse());
                Gson gson = new Gson();
                GDOMQTTEnrollmentResponse gdoMQTTEnrollmentResponse = gson.fromJson(json.toString(), GDOMQTTEnrollmentResponse.class);
                if (gdoMQTTEnrollmentResponse != null && gdoMQTTEnrollmentResponse.getResponseBody() != null &&
                        gdoMQTTEnrollmentResponse.getResponseBody().getPrograms() != null &&
                        !gdoMQTTEnrollmentResponse.getResponseBody().getPrograms().isEmpty()) {
                    // Enrollment status of the first listed program
                    return gdoMQTTEnrollmentResponse.getResponseBody().getPrograms().get(0).getEnrollmentStatus();
                }

            } catch (JSONException e) {
                AppUtils.logException(e);
            }
        }
        return "";
    }

    @Override
    public String getSubscriptionStatus2() {
        return subscriptionStatus;
    }

    @Override
    public void unsubscribe(FragmentActivity activity) {
        GdoManager.getInstance(activity).unsubscribe(this);
    }

    @Override
    public void unregister(Context context) {
        GdoManager.getInstance(context).removeEnrollmentListener(this);
    }

    @Override
    public void onSubscriptionUpdate(GDODevicesResponseModel model) {
        // Stores the incoming subscription status when present. It then tells the view enrollment
        // data is ready once the session store also holds an MQTT enrollment response; until that
        // response exists, the update is only remembered.
        if (model!= null && model.getResponseBody()!=null &&
                model.getResponseBody().getSubscriptionStatus()!=null ) {
            subscriptionStatus = model.getResponseBody().getSubscriptionStatus();
        }
        if (subscriptionStatus != null && AppSession.getInstance().getGdoStore().getGdoMqttEnrollmentResponse() != null) {
            view.onEnrollmentDataReady();
        }

    }

    @Override
    public void refreshEnrollment() {
        // Repeats the readiness check of onSubscriptionUpdate without new data, so a caller can
        // get onEnrollmentDataReady once the enrollment response has been stored.
        if (subscriptionStatus != null && AppSession.getInstance().getGdoStore().getGdoMqttEnrollmentResponse() != null) {
            view.onEnrollmentDataReady();
        }
    }

    @Override
    public void onSubscriptionEmpty(GDODevicesResponseModel model) {

    }

    @Override
    public void onDevicesResponse(GDODevicesResponseModel model) {
        // Chooses the next screen in a fixed order: an UnLinked account wins over any subscription
        // status, then FamilySharingSubscriptionAvailable, then NotAvailable with an active
        // device, which starts enrollment. Every other status, including NotAvailable without an
        // active device, shows that a subscription is required. A missing model or body shows the
        // error with false.
        if (model != null && model.getResponseBody() != null) {
            if ("UnLinked".equalsIgnoreCase(model.getResponseBody().getAccountLinkStatus())) {
                view.hideLoading();
                view.showAccountUnlinked();
            } else if ("FamilySharingSubscriptionAvailable".equalsIgnoreCase(model.getResponseBody().getSubscriptionStatus())) {
                view.showFamilySharing();
            } else if ("NotAvailable".equalsIgnoreCase(model.getResponseBody().getSubscriptionStatus()) &&
                    GeofenceUtils.getActiveDevice() != null) {
                // Prepares and requests program enrollment, then swaps the loading indicator for
                // the waiting message before arming the timeout.
                view.prepareEnrollment();
                view.requestProgramEnrollment();
                view.hideLoading();
                view.showWaitingMessage();
                // 60_000 ms is 60 s before onEnrollmentTimeout shows the failure.
                timeoutHandler = new Handler();
                timeoutHandler.postDelayed(this::onEnrollmentTimeout, 60_000);
            } else {
                view.hideLoading();
                view.showSubscriptionRequired();
            }
        } else {
            view.hideLoading();
            view.showError(false);
        }
    }

    @Override
    public void onDevicesEmpty(GDODevicesResponseModel model) {

    }

    @Override
    public void onDevicesError(GDODevicesResponseModel model) {

    }

    @Override
    public void onEventStatus(String status, String eventName, String extra) {

    }

    @Override
    public void onProgramEnrollment(VmGDOProgramEnrollmentResponse response) {
        // Ends the waiting period by cancelling the timeout and hiding loading, then routes by
        // account role. A SECONDARY account sees the secondary-user screen and the current device
        // is updated. A PRIMARY account with an Expired subscription state sees that a
        // subscription is required. No account, or any other case, goes to account linking.
        cancelTimeout();
        view.hideLoading();
        if(GeofenceUtils.getCurrentAccount() != null && "SECONDARY".equalsIgnoreCase(GeofenceUtils.getCurrentAccount().getRole())){
            view.showSecondaryUser();
            GeofenceUtils.updateCurrentDevice("GDOHondaTnCInteractor");
        }else{
            if (GeofenceUtils.getCurrentAccount() != null && "PRIMARY".equalsIgnoreCase(GeofenceUtils.getCurrentAccount().getRole())
                    && "Expired".equalsIgnoreCase(GeofenceUtils.getSubscriptionState())) {
                view.showSubscriptionRequired();
            } else {
                view.showAccountLink();
            }
        }
    }

    @Override
    public void onConnectionStatus(String status, String connectionStatus) {
        AppLogger.getInstance().debug("GDOHondaTnCInteractor", "connectionStatus featureName: " + status + "\tstatus: " + connectionStatus);
    }

    @Override
    public void onSubscriptionStatus(String topic, String status) {
        AppLogger.getInstance().debug("GDOHondaTnCInteractor", "subscriptionStatus featureName: " + topic + "\tstatus: " + status);
    }

    @Override
    public void onEnrollmentError(String response, String status) {
        // Hides loading and tracks the response and status under GDO PROGRAM ENROLLMENT. The
        // timeout is not cancelled here, so a pending one still shows the enrollment-failed
        // message when it fires.
        view.hideLoading();
        VehicleRegistry.trackModuleEvent("GDO PROGRAM ENROLLMENT", response, status, null, "");
    }

    @Override
    public void onEnrollmentSuccess(String topic, String status, String response) {
        // Cancels the timeout first so a late timer cannot override the result. A topic of
        // success, in any case, passes the raw response to the view; any other topic hides loading
        // and shows the failure.
        cancelTimeout();
        if("success".equalsIgnoreCase(topic)){
            view.onProgramEnrolled(response);
        }else{
            view.hideLoading();
            view.showEnrollmentFailed();
        }
    }

    private void cancelTimeout() {
        // A null handler means no timeout was ever armed. removeCallbacksAndMessages(null) drops
        // every pending callback on this handler.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }
}
