/*
 * Reconciles a vehicle's terms-and-conditions acceptance between the server and the stored vehicle
 * record. checkTnCStatus records the VIN and local state, then takes one of two asynchronous
 * paths. Vehicles FeatureToggles marks as BEV fetch a per-program status list, sort each entry
 * into documents to save or post, then persist and post them. Other vehicles fetch one XML status
 * and then save the server state, post an acceptance, open an update dialog or keep the local
 * state. Per-check data lives in fields of the singleton, so a new check overwrites them.
 * isEligibleForApiCall sets the AppSession in-progress flag that completion and error paths clear,
 * and apiCallCount bounds post retries.
 */
package app.tnc;

import android.content.Intent;
import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.app.datamanager.model.tnc.VmDocument;
import com.ralvivia.common.model.enrollment.bev.BevTCStatusResponse;
import com.ralvivia.common.model.tnc.tncaction.request.TcAction;
import com.ralvivia.common.model.tnc.tncaction.request.TcActionsRequest;
import com.ralvivia.common.model.tnc.tncaction.request.TnCActionRequest;
import com.ralvivia.common.model.tnc.tncstatus.TnCStatus;
import com.ralvivia.common.module.dashboard.dashboardhelpers.DashboardHelper;
import com.ralvivia.common.module.dtcu.enrollment.utility.EnrollmentTnCUtility;
import com.ralvivia.common.module.dtcu.newtncupdatecheck.view.activity.NewTNCUpdateDialogActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.DateUtils;

import logging.AppLogger;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.ResponseBody;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import retrofit2.Response;

import session.AppSession;
import vehicle.FeatureToggles;
import vehicle.StateNameResolver;

public class TnCStatusManager {
    private static String logTag = "NewSelfTermsAndConditionsUtility ";
    private static TnCStatusManager instance;
    /**
     * Stored version of each program's document, parsed from the vehicle record.
     * processStatusResponse resets these to 0 before loading, and String.valueOf later writes them
     * back in a form such as "2.0".
     */
    private double tcVersion, psVersion, tdVersion, ldVersion;
    /**
     * Stored acceptance status per program. An empty or null value rules out the post branch in
     * the handle*StatusItem methods.
     */
    private String tcStatus, psStatus, tdStatus, ldStatus;
    /**
     * Raw entries of the last BEV status response, cast to TcStatusItem when iterated.
     */
    private List tcStatusItems;
    /**
     * Timestamps written into saved or posted documents: the stored one, or the current time when
     * the program has no stored document.
     */
    private String tcTimestamp, psTimestamp, tdTimestamp, ldTimestamp;
    /**
     * Set only when a TC or PS entry is Accepted on the server with no stored status. It makes
     * processStatusResponse remove the "bt_disconnect_vehicle_list" preference.
     */
    private boolean documentsUpdated;
    /**
     * Rebuilt for every BEV response: documentsToSave is persisted at once, while documentsToPost
     * is sent to the server and persisted by postTcActions.
     */
    private ArrayList documentsToSave, documentsToPost;
    private String vin;
    /**
     * Retry counter shared by both post paths. checkTnCStatus, saveDocuments and completeTnCCheck
     * reset it to 0.
     */
    private int apiCallCount = 0;
    /**
     * Local TnC state for the non-BEV path, filled by loadLocalTnCState before the status request
     * is made.
     */
    private double localTncVersion;
    private String localTncStatus;
    /**
     * Program name sent in the non-BEV status request and acceptance action, and the key under
     * which the result is stored.
     */
    private String tncProgramName;
    private String enrollmentStatus;

    /**
     * Posts one Accepted action for tncProgramName at the remote version. On success the remote
     * version is saved locally as Accepted through completeTnCCheck. On error the method calls
     * itself again while apiCallCount is below 3, so a post that keeps failing is tried 4 times in
     * all: counts 0, 1 and 2 each allow a retry, and 3 stops.
     */
    private void postTcContentAcceptance(final String remoteVersion){
        AppLogger.getInstance().log("HondaApp", logTag + "postTcContentAcceptance remoteVersion-" + remoteVersion);
        TnCActionRequest actionRequest = buildTnCActionRequest(remoteVersion);
        HondaApplication.getInstance().getTnCActionApi().postTnCAction(actionRequest).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                AppLogger.getInstance().log("HondaApp", logTag + "postTcContentAcceptance Success");
                completeTnCCheck(remoteVersion,"Accepted");
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.getInstance().log("HondaApp", logTag + "postTcContentAcceptance error " + e.getMessage() +  " postTnCUpdateApiCallCount " + apiCallCount);
                if(apiCallCount < 3){
                    apiCallCount++;
                    postTcContentAcceptance(remoteVersion);
                }
                // Runs after every failure, including ones that start a retry, so the in-progress
                // flag is already cleared while a retry is pending.
                AppSession.getInstance().setTnCCheckInProgress(false);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * BEV path. The program list is one comma-separated query value. An "AGENT" device type, in
     * any case, asks only for TD and LD; any other value, including null, asks for all four
     * programs. The response body goes to processStatusResponse together with the device type,
     * which it needs to build the post request.
     */
    private void fetchTnCStatusForType(final String userDefaultDeviceType) {
        AppLogger.getInstance().log("HondaApp", logTag+" processTnCStatusApi  ");
        String program;
        if ("AGENT".equalsIgnoreCase(userDefaultDeviceType)) {
            program = "ONSTAR_TD,ONSTAR_LD";
        } else {
            program = "ONSTAR_TC,ONSTAR_PS,ONSTAR_TD,ONSTAR_LD";
        }

        HondaApplication.getInstance().getBevTnCApi().getBevTcStatus(program, vin).subscribe(new Observer<Response<BevTCStatusResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(@NonNull Response<BevTCStatusResponse> response) {
                AppLogger.getInstance().log("HondaApp", logTag+" processTnCStatusApi SUCCESS ");
                processStatusResponse(response.body(), userDefaultDeviceType);
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.getInstance().log("HondaApp", "processTnCStatusApi error " + e.getMessage());
                // A failed fetch clears the in-progress flag so a later isEligibleForApiCall can
                // start a new check.
                AppSession.getInstance().setTnCCheckInProgress(false);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Non-BEV path. It relies on vin and tncProgramName, which checkTnCStatus and
     * loadLocalTnCState set. A body that fails to parse becomes null, which handleTnCStatusResult
     * treats like an answer with no status and saves the local state.
     */
    private void fetchTnCStatus() {
        AppLogger.getInstance().log("HondaApp", logTag+" processTnCStatusApi  ");
        HondaApplication.getInstance().getTnCStatusApi().getTnCStatus(tncProgramName, vin).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody response) {
                AppLogger.getInstance().log("HondaApp", logTag+" processTnCStatusApi SUCCESS ");
                TnCStatus tnCStatus = parseTnCStatusXml(response);
                handleTnCStatusResult(tnCStatus);
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.getInstance().log("HondaApp", "processTnCStatusApi error " + e.getMessage());
                AppSession.getInstance().setTnCCheckInProgress(false);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Sorts one ONSTAR_PS entry into one of three cases. With no stored status and the server
     * Accepted, the server version and status are saved and documentsUpdated is set. With a stored
     * status and the server Pending, the stored version and status are queued for posting; for
     * example, stored Accepted at 2.0 posts version "2.0" as Accepted. Every other case saves the
     * server values. The document name is "PS" and the consent target "ONSTAR_HONDA".
     */
    private void handlePsStatusItem(BevTCStatusResponse.TcStatusItem tcStatusItem) {
        VmDocument vmDocument = new VmDocument();
        if (TextUtils.isEmpty(psStatus) && "Accepted".equalsIgnoreCase(tcStatusItem.getAcceptanceStatus())) {
            vmDocument = buildDocument(vmDocument, tcStatusItem.getVersion(), tcStatusItem.getAcceptanceStatus(), "PS", tcStatusItem.getName(), psTimestamp, "ONSTAR_HONDA");
            documentsToSave.add(vmDocument);
            documentsUpdated = true;
            AppLogger.getInstance().log("HondaApp", this.logTag + " handleTnCGetStatusResponse simply updated with DB with server data");
        } else if (!TextUtils.isEmpty(psStatus) && "Pending".equalsIgnoreCase(tcStatusItem.getAcceptanceStatus())) {
            vmDocument = buildDocument(vmDocument, String.valueOf(psVersion), psStatus, "PS", tcStatusItem.getName(), psTimestamp, "ONSTAR_HONDA");
            documentsToPost.add(vmDocument);
            AppLogger.getInstance().log("HondaApp", this.logTag + " handleTnCGetStatusResponse POST TNC API");
        } else {
            AppLogger.getInstance().log("HondaApp", this.logTag + " handleTnCGetStatusResponse simply updated with DB with local data");
            vmDocument = buildDocument(vmDocument, tcStatusItem.getVersion(), tcStatusItem.getAcceptanceStatus(), "PS", tcStatusItem.getName(), psTimestamp, "ONSTAR_HONDA");
            documentsToSave.add(vmDocument);
        }
    }

    /**
     * Persists the documents, which also resets apiCallCount, and then clears the in-progress
     * flag.
     */
    private void finishUpdate(ArrayList documents) {
        saveDocuments(documents);
        AppSession.getInstance().setTnCCheckInProgress(false);
    }

    /**
     * Opens the update dialog for the current VIN. This path leaves the in-progress flag set.
     */
    private void showTnCUpdateDialog() {
        AppLogger.getInstance().log("HondaApp", this.logTag + "showTnCUpdateRequiredPopUp");
        Intent intent = new Intent(HondaApplication.getInstance().getApplicationContext(), NewTNCUpdateDialogActivity.class);
        intent.putExtra("VIN_ADDED", vin);
        // Starting an activity from the application context rather than from an activity requires
        // a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HondaApplication.getInstance().getApplicationContext().startActivity(intent);
    }

    /**
     * Same three cases as handlePsStatusItem for the ONSTAR_TC entry, with document name "TC". Its
     * first case also sets documentsUpdated.
     */
    private void handleTcStatusItem(BevTCStatusResponse.TcStatusItem tcStatusItem) {
        VmDocument vmDocument = new VmDocument();
        if (TextUtils.isEmpty(tcStatus) && "Accepted".equalsIgnoreCase(tcStatusItem.getAcceptanceStatus())) {
            vmDocument = buildDocument(vmDocument, tcStatusItem.getVersion(), tcStatusItem.getAcceptanceStatus(), "TC", tcStatusItem.getName(), tcTimestamp, "ONSTAR_HONDA");
            documentsToSave.add(vmDocument);
            documentsUpdated = true;
            AppLogger.getInstance().log("HondaApp", this.logTag + " handleTnCGetStatusResponse simply updated with DB with server data");
        } else if (!TextUtils.isEmpty(tcStatus) && "Pending".equalsIgnoreCase(tcStatusItem.getAcceptanceStatus())) {
            vmDocument = buildDocument(vmDocument, String.valueOf(tcVersion), tcStatus, "TC", tcStatusItem.getName(), tcTimestamp, "ONSTAR_HONDA");
            documentsToPost.add(vmDocument);
            AppLogger.getInstance().log("HondaApp", this.logTag + " handleTnCGetStatusResponse POST TNC API");
        } else {
            AppLogger.getInstance().log("HondaApp", this.logTag + " handleTnCGetStatusResponse simply updated with DB with local data");
            vmDocument = buildDocument(vmDocument, tcStatusItem.getVersion(), tcStatusItem.getAcceptanceStatus(), "TC", tcStatusItem.getName(), tcTimestamp, "ONSTAR_HONDA");
            documentsToSave.add(vmDocument);
        }
    }

    /**
     * Same three cases as handlePsStatusItem for the ONSTAR_TD entry, with document name "TD" and
     * consent target "TELEMETRY_HONDA", but no case here sets documentsUpdated.
     */
    private void handleTdStatusItem(BevTCStatusResponse.TcStatusItem tcStatusItem) {
        VmDocument vmDocument = new VmDocument();
        if (TextUtils.isEmpty(tdStatus) && "Accepted".equalsIgnoreCase(tcStatusItem.getAcceptanceStatus())) {
            vmDocument = buildDocument(vmDocument, tcStatusItem.getVersion(), tcStatusItem.getAcceptanceStatus(), "TD", tcStatusItem.getName(), tdTimestamp, "TELEMETRY_HONDA");
            documentsToSave.add(vmDocument);
            AppLogger.getInstance().log("HondaApp", this.logTag + " handleTnCGetStatusResponse simply updated with DB with server data");
        } else if (!TextUtils.isEmpty(tdStatus) && "Pending".equalsIgnoreCase(tcStatusItem.getAcceptanceStatus())) {
            vmDocument = buildDocument(vmDocument, String.valueOf(tdVersion), tdStatus, "TD", tcStatusItem.getName(), tdTimestamp, "TELEMETRY_HONDA");
            documentsToPost.add(vmDocument);
            AppLogger.getInstance().log("HondaApp", this.logTag + " handleTnCGetStatusResponse POST TNC API");
        } else {
            AppLogger.getInstance().log("HondaApp", this.logTag + " handleTnCGetStatusResponse simply updated with DB with local data");
            vmDocument = buildDocument(vmDocument, tcStatusItem.getVersion(), tcStatusItem.getAcceptanceStatus(), "TD", tcStatusItem.getName(), tdTimestamp, "TELEMETRY_HONDA");
            documentsToSave.add(vmDocument);
        }
    }

    /**
     * Resets apiCallCount before handing the documents to EnrollmentTnCUtility, so every save
     * starts the retry count again from 0.
     */
    private void saveDocuments(ArrayList docs) {
        apiCallCount = 0;
        EnrollmentTnCUtility.getInstance().updateDocumentStatus(this.vin, docs, null);
    }

    /**
     * Sends the queued actions; on success it saves the posted documents and clears the flag. On
     * the first failure, with isReTryAllowed true and a non-empty action list, the documents are
     * saved before retrying. Every retry passes false, so that save happens once. Trace: the first
     * failure saves, which resets the count to 0, then raises it to 1 and retries. Later failures
     * raise it to 2 and then 3, and the failure at 3 stops.
     */
    private void postTcActions(TcActionsRequest request, boolean isReTryAllowed, ArrayList documents) {

        HondaApplication.getInstance().getTcActionsApi().postTcActions(request).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody resp) {
                AppLogger.getInstance().log("HondaApp", logTag + "postTcContentAcceptance Success");
                finishUpdate(documents);
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.getInstance().log("HondaApp", logTag + "postTcContentAcceptance error " + e.getMessage() + " postTnCUpdateApiCallCount " + apiCallCount);
                if (apiCallCount < 3) {
                    // complete the update check with the document update before retrying
                    if (isReTryAllowed && request != null && request.getTcAction() != null && !request.getTcAction().isEmpty()) {
                        finishUpdate(documents);
                    }
                    apiCallCount++;
                    postTcActions(request, false, documents);
                }
                AppSession.getInstance().setTnCCheckInProgress(false);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Builds a single-action request that always marks the current program as Accepted for this
     * VIN at the given version.
     */
    private TnCActionRequest buildTnCActionRequest(String ver) {
        TnCActionRequest actionRequest = new TnCActionRequest();
        TcAction action = new TcAction();
        action.setVersion(ver + "");
        action.setName(this.tncProgramName);
        action.setAcceptStatus("Accepted");
        action.setDevice(this.vin);
        actionRequest.setTcAction(action);
        return actionRequest;
    }

    /**
     * Fills the passed document in place and returns it. documentName is the short code such as
     * "TC", programName the server name such as "ONSTAR_TC", and device becomes the consent
     * target.
     */
    private VmDocument buildDocument(VmDocument vmDocument, String vmDocumentVersion, String status, String documentName, String programName, String timeStamp, String device) {
        vmDocument.setDocumentVersion(vmDocumentVersion);
        vmDocument.setDocumentTimestamp(timeStamp);
        vmDocument.setDocumentStatus(status);
        vmDocument.setDocumentName(documentName);
        vmDocument.setDocumentConsentTarget(device);
        vmDocument.setDocumentProgramName(programName);
        return vmDocument;
    }

    /**
     * Dispatches each entry by its exact server name; entries with a null name or any other name
     * are skipped. The list order is kept in documentsToSave and documentsToPost.
     */
    private void handleTcStatusItems() {
        if (tcStatusItems != null && !tcStatusItems.isEmpty()) {
            for (BevTCStatusResponse.TcStatusItem tcStatusItem : (List<BevTCStatusResponse.TcStatusItem>) tcStatusItems) {
                if(tcStatusItem.getName() != null) {
                    switch (tcStatusItem.getName()) {
                        case "ONSTAR_TC":
                            handleTcStatusItem(tcStatusItem);
                            break;
                        case "ONSTAR_LD":
                            handleLdStatusItem(tcStatusItem);
                            break;
                        case "ONSTAR_PS":
                            handlePsStatusItem(tcStatusItem);
                            break;
                        case "ONSTAR_TD":
                            handleTdStatusItem(tcStatusItem);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for a null or unparsable version and logs the exception. For example "2.1" gives
     * 2.1 and "v2" gives 0.
     */
    private double parseVersion(String version) {
        double value = 0;
        try {
            if (version != null) {
                value =  Double.parseDouble(version);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return value;
    }

    /**
     * Created lazily on first use; all checks share this instance and its fields.
     */
    public static TnCStatusManager getInstance() {
        if (instance == null) {
            instance = new TnCStatusManager();
        }
        return instance;
    }

    /**
     * Entries with the same program name overwrite earlier ones, and unknown names are ignored. A
     * vehicle not found locally has no stored documents.
     */
    private void loadStoredDocumentStatus(VmVehicleModel vmVehicleModel) {
        if (vmVehicleModel != null && vmVehicleModel.getVmDocumentStatus() != null && !vmVehicleModel.getVmDocumentStatus().isEmpty()) {
            for (VmDocument doc : vmVehicleModel.getVmDocumentStatus()) {
                switch (doc.getDocumentProgramName()) {
                    case "ONSTAR_LD":
                        ldStatus = doc.getDocumentStatus();
                        ldTimestamp = doc.getDocumentTimestamp();
                        ldVersion = parseVersion(doc.getDocumentVersion());
                        break;
                    case "ONSTAR_PS":
                        psStatus = doc.getDocumentStatus();
                        psTimestamp = doc.getDocumentTimestamp();
                        psVersion = parseVersion(doc.getDocumentVersion());
                        break;
                    case "ONSTAR_TC":
                        tcStatus = doc.getDocumentStatus();
                        tcTimestamp = doc.getDocumentTimestamp();
                        tcVersion = parseVersion(doc.getDocumentVersion());
                        break;
                    case "ONSTAR_TD":
                        tdStatus = doc.getDocumentStatus();
                        tdTimestamp = doc.getDocumentTimestamp();
                        tdVersion = parseVersion(doc.getDocumentVersion());
                        break;
                }
            }
        }
    }

    /**
     * A stored program name wins. Otherwise the result follows the TCU type that AppConfig holds
     * for the VIN: "OnstarCIG", in any case, gives "ONSTAR_TC", and any other value, including
     * null, gives "MY21_TSP". Needs vin to be set first.
     */
    private String resolveProgramName(VmVehicleModel vehicleModel) {
        if (vehicleModel != null && !TextUtils.isEmpty(vehicleModel.getTncProgramName())) {
            return vehicleModel.getTncProgramName();
        }
        String tcuType = config.AppConfig.getInstance().getTcuType(vin);
        if ("OnstarCIG".equalsIgnoreCase(tcuType)) {
            return "ONSTAR_TC";
        }
        return "MY21_TSP";
    }

    /**
     * Returns 0 for a null status or for a version that is null or unparsable, so a missing remote
     * version compares equal to a local version of 0.
     */
    private double parseStatusVersion(TnCStatus tnCStatus) {
        double value = 0;
        try {
            if (tnCStatus != null) {
                value =  Double.parseDouble(tnCStatus.getVersion());
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return value;
    }

    /**
     * A null response, as a non-success HTTP answer gives, only clears the in-progress flag set by
     * isEligibleForApiCall. A response with nothing to post clears it too; otherwise postTcActions
     * does. All per-program fields are reset before stored values are loaded. A program with no
     * stored document therefore reads as empty status, version 0 and the current time.
     */
    private void processStatusResponse(BevTCStatusResponse statusResponse, final String userDefaultDeviceType) {
        if (statusResponse != null) {
            tcStatus = "";
            psStatus = "";
            tdStatus = "";
            ldStatus = "";
            tcVersion = 0.0;
            psVersion = 0.0;
            tdVersion = 0.0;
            ldVersion = 0.0;
            tcTimestamp = AppUtils.getCurrentTimestamp();
            psTimestamp = AppUtils.getCurrentTimestamp();
            tdTimestamp = AppUtils.getCurrentTimestamp();
            ldTimestamp = AppUtils.getCurrentTimestamp();
            TcActionsRequest request = new TcActionsRequest();
            request.setDeviceId(vin);
            VmVehicleModel vmVehicleModel = StateNameResolver.getVehicle(vin);
            this.loadStoredDocumentStatus(vmVehicleModel);
            this.documentsUpdated = false;
            // Both lists must exist before handleTcStatusItems runs, because its handlers add to
            // them.
            this.documentsToSave = new ArrayList();
            this.tcStatusItems = statusResponse.getTcStatus();
            this.documentsToPost = new ArrayList();
            this.handleTcStatusItems();
            // Saved documents are persisted before any post; posted documents are persisted only
            // by postTcActions.
            if (documentsToSave != null && !documentsToSave.isEmpty()) {
                this.saveDocuments(this.documentsToSave);
            }

            if (documentsToPost != null && !documentsToPost.isEmpty()) {
                // The request is built from the documents queued for posting, the device type
                // passed to the fetch, and two fixed telemetry values.
                TcActionsRequest actionsRequest = EnrollmentTnCUtility.getInstance()
                        .buildTcActionsRequest(this.vin, this.documentsToPost, userDefaultDeviceType, "TELEMETRY_HONDA_DATA", "TELEMETRY_HONDA");
                this.postTcActions(actionsRequest, true, this.documentsToPost);
            } else {
                AppSession.getInstance().setTnCCheckInProgress(false);
            }

            // Only TC and PS entries set this flag.
            if (this.documentsUpdated) {
                DashboardHelper.removePreference("bt_disconnect_vehicle_list");
            }
        } else {
            AppSession.getInstance().setTnCCheckInProgress(false);
        }
    }

    /**
     * Needs vin set first, since resolveProgramName may look up the TCU type by it.
     */
    private void loadLocalTnCState(){
        VmVehicleModel vmVehicleModel = StateNameResolver.getVehicle(vin);
        tncProgramName = resolveProgramName(vmVehicleModel);
        localTncVersion = getLocalTnCVersion(vmVehicleModel);
        // Missing status and enrollment, or a vehicle not found locally, become empty strings, so
        // the TextUtils.isEmpty checks treat null and absent the same way.
        localTncStatus = (vmVehicleModel != null && vmVehicleModel.getTncAcceptedStatus() != null) ? vmVehicleModel.getTncAcceptedStatus() : "";
        enrollmentStatus = (vmVehicleModel != null && vmVehicleModel.getEnrollment() != null) ? vmVehicleModel.getEnrollment() : "";
        AppLogger.getInstance().log("HondaApp", logTag + " mLocalTnCVersion -  " + localTncVersion + " mLocalTnCStatus " + localTncStatus);
    }

    /**
     * Same three cases as handleTdStatusItem, for the ONSTAR_LD entry with document name "LD".
     */
    private void handleLdStatusItem(BevTCStatusResponse.TcStatusItem tcStatusItem) {
        VmDocument vmDocument = new VmDocument();
        if (TextUtils.isEmpty(ldStatus) && "Accepted".equalsIgnoreCase(tcStatusItem.getAcceptanceStatus())) {
            vmDocument = buildDocument(vmDocument, tcStatusItem.getVersion(), tcStatusItem.getAcceptanceStatus(), "LD", tcStatusItem.getName(), ldTimestamp, "TELEMETRY_HONDA");
            documentsToSave.add(vmDocument);
            AppLogger.getInstance().log("HondaApp", this.logTag + " handleTnCGetStatusResponse simply updated with DB with server data");
        } else if (!TextUtils.isEmpty(ldStatus) && "Pending".equalsIgnoreCase(tcStatusItem.getAcceptanceStatus())) {
            vmDocument = buildDocument(vmDocument, String.valueOf(ldVersion), ldStatus, "LD", tcStatusItem.getName(), ldTimestamp, "TELEMETRY_HONDA");
            documentsToPost.add(vmDocument);
            AppLogger.getInstance().log("HondaApp", this.logTag + " handleTnCGetStatusResponse POST TNC API");
        } else {
            AppLogger.getInstance().log("HondaApp", this.logTag + " handleTnCGetStatusResponse simply updated with DB with local data");
            vmDocument = buildDocument(vmDocument, tcStatusItem.getVersion(), tcStatusItem.getAcceptanceStatus(), "LD", tcStatusItem.getName(), ldTimestamp, "TELEMETRY_HONDA");
            documentsToSave.add(vmDocument);
        }
    }

    /**
     * Chooses one outcome from the local and remote state, tested in order. No local status and
     * the server Accepted saves the server state. Local and server both Pending at an equal
     * version posts an acceptance. Server Pending at a higher version shows the update dialog when
     * a local status exists or when enrollment is "Y". Anything else saves the local version and
     * status. For example, local Accepted at 1.0 against server Pending "2" shows the dialog,
     * while local Pending at 2.0 against server Pending "2.0" posts.
     */
    private void handleTnCStatusResult(TnCStatus tnCStatus){
        if (tnCStatus != null) {
            AppLogger.getInstance().log("HondaApp", logTag+" handleTnCGetStatusResponse tnCStatus.getVersion- " + tnCStatus.getVersion() + " ,tnCStatus.getAcceptStatus " + tnCStatus.getAcceptStatus());
            double remoteTnCVersion = parseStatusVersion(tnCStatus);

            if ( TextUtils.isEmpty(localTncStatus) && "Accepted".equalsIgnoreCase(tnCStatus.getAcceptStatus())) {
                // update with the server status
                completeTnCCheck(tnCStatus.getVersion(),tnCStatus.getAcceptStatus());
                DashboardHelper.removePreference("bt_disconnect_vehicle_list");
                AppLogger.getInstance().log("HondaApp", logTag+" handleTnCGetStatusResponse simply updated with DB with server data");
            } else if (!TextUtils.isEmpty(localTncStatus) && localTncVersion == remoteTnCVersion &&
                    "Pending".equalsIgnoreCase(localTncStatus) && "Pending".equalsIgnoreCase(tnCStatus.getAcceptStatus())) {
                postTcContentAcceptance(tnCStatus.getVersion());
                AppLogger.getInstance().log("HondaApp", logTag+" handleTnCGetStatusResponse POST TNC API");
            } else if ((!TextUtils.isEmpty(localTncStatus) && remoteTnCVersion > localTncVersion && "Pending".equalsIgnoreCase(tnCStatus.getAcceptStatus())) ||
                    (TextUtils.isEmpty(localTncStatus) && remoteTnCVersion > localTncVersion && "Pending".equalsIgnoreCase(tnCStatus.getAcceptStatus())
                            && !TextUtils.isEmpty(enrollmentStatus) && "Y".equalsIgnoreCase(enrollmentStatus) )) {
                showTnCUpdateDialog();
                AppLogger.getInstance().log("HondaApp", logTag + " handleTnCGetStatusResponse SHOW POPUP ALERT");
            } else {
                // The local version is saved through String.valueOf, so a stored "2" is written
                // back as "2.0".
                AppLogger.getInstance().log("HondaApp", logTag+" handleTnCGetStatusResponse simply updated with DB with local data");
                // update the local status
                completeTnCCheck(String.valueOf(localTncVersion), localTncStatus);
            }
        } else {
            AppLogger.getInstance().log("HondaApp", logTag+" handleTnCGetStatusResponse tncStatus null");
            // When there is no usable status the local state is saved, which also clears the
            // in-progress flag.
            completeTnCCheck(String.valueOf(localTncVersion), localTncStatus);
        }
    }

    /**
     * Reads the whole body as text and parses it as XML. For each tcStatus element, the i-th
     * acceptStatus, name and version elements of the whole document are copied, so when there are
     * several the last one wins. With no tcStatus element an empty TnCStatus is returned. An I/O
     * or parse error, or a missing i-th element, returns null.
     */
    private TnCStatus parseTnCStatusXml(ResponseBody response) {
        TnCStatus tnCStatus = null;
        try {
            String xmlString = response.string();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            try {
                // Doctype declarations are rejected and external entities and DTDs are not loaded.
                // If the factory rejects a feature, the remaining settings in this block are
                // skipped and parsing still goes ahead.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbf.setXIncludeAware(false);
                dbf.setExpandEntityReferences(false);
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlString));
            Document doc = db.parse(is);
            tnCStatus = new TnCStatus();
            NodeList nodeList = doc.getElementsByTagName("tcStatus");
            for (int i = 0; i < nodeList.getLength(); i++) {
                tnCStatus.setAcceptStatus(doc.getElementsByTagName("acceptStatus").item(i).getTextContent());
                tnCStatus.setName(doc.getElementsByTagName("name").item(i).getTextContent());
                tnCStatus.setVersion(doc.getElementsByTagName("version").item(i).getTextContent());
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return tnCStatus;
    }

    /**
     * Resets the retry counter and clears the in-progress flag before saving. The result is stored
     * under the current vin and tncProgramName, so this depends on checkTnCStatus having set them.
     */
    public void completeTnCCheck(String version, String status) {
        AppLogger.getInstance().log("HondaApp", logTag + "tnCStatusCheckCompleted - tncVersion " + version + " - tncStatus " + status);
        apiCallCount = 0;
        AppSession.getInstance().setTnCCheckInProgress(false);
        saveTnCStatus(version, status);
    }

    /**
     * Stores the version and status for the current vin and tncProgramName.
     */
    public void saveTnCStatus(String version, String status) {
        EnrollmentTnCUtility.getInstance().updateTnCStatus(vin,tncProgramName, version, status);
    }

    /**
     * Returns 0 for a null record and for an empty or unparsable stored version.
     */
    public double getLocalTnCVersion(VmVehicleModel vmVehicleModel) {
        try {
            if(vmVehicleModel != null) {
                AppLogger.getInstance().log("HondaApp", logTag + " hppViewModel - getTcVersion " + vmVehicleModel.getTncVersion());
                if (!TextUtils.isEmpty(vmVehicleModel.getTncVersion()))
                    return Double.parseDouble(vmVehicleModel.getTncVersion());
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return 0;
    }

    /**
     * Entry point. vin must be set before loadLocalTnCState, which resolves the program name from
     * it. The in-progress flag is not set here; isEligibleForApiCall sets it.
     * userDefaultDeviceType is used only on the BEV path.
     */
    public  void checkTnCStatus(String vin, String userDefaultDeviceType) {
        this.vin = vin;
        // Each check starts with the retry count at 0.
        apiCallCount = 0;
        loadLocalTnCState();
        if (FeatureToggles.isBevVehicle(vin)) {
            fetchTnCStatusForType(userDefaultDeviceType);
        } else {
            fetchTnCStatus();
        }
    }

    /**
     * Returns true, and sets the in-progress flag, only when no check is in progress and the
     * vehicle is unknown locally, has no enrollment TnC timestamp, or has one that DateUtils
     * reports as expired. The timestamp is parsed as a long. A true answer claims the check until
     * a completion or error path clears the flag.
     */
    public boolean isEligibleForApiCall(String vin) {

        VmVehicleModel vmVehicleModel = StateNameResolver.getVehicle(vin);

        if (!AppSession.getInstance().isTnCCheckInProgress() && (vmVehicleModel == null ||
                TextUtils.isEmpty(vmVehicleModel.getEnrollmentTncAcceptedTimestamp()) ||
                (!TextUtils.isEmpty(vmVehicleModel.getEnrollmentTncAcceptedTimestamp()))
                     && DateUtils.isTimestampExpired(Long.parseLong(vmVehicleModel.getEnrollmentTncAcceptedTimestamp()))
                )) {
            AppSession.getInstance().setTnCCheckInProgress(true);
            AppLogger.getInstance().log("HondaApp", logTag + " isEligibleForApiCall true ");
            return true;
        }
        AppLogger.getInstance().log("HondaApp", logTag + " isEligibleForApiCall false ");

        return false;
    }
}
