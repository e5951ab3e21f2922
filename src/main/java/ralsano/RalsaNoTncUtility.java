/*
 * Tracks whether a vehicle's terms-and-conditions acceptance for one program must be checked,
 * fetches the server status as XML, and compares it with the locally stored record. The result is
 * one of three outcomes: the stored record is refreshed, an update dialog is opened, or an
 * acceptance is posted with retries. One lazily created instance holds all state. isEligibleForTnc
 * fills mTncStatus and mTncVersion, and handleStatusResponse later compares against them, so the
 * eligibility check should run before startStatusCheck. mIsEligibleForApiCall stays true from a
 * due check until completeTnc or a fetch error clears it, and while it is true isEligibleForTnc
 * answers false.
 */
package ralsano;

import android.content.Intent;
import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.myprofile.VmProfileProgram;
import com.ralvivia.common.database.repository.FeatureMatrixRepository;
import com.ralvivia.common.database.repository.ProfileRepository;
import com.ralvivia.common.database.repository.TncRepository;
import com.ralvivia.common.model.ralsano.tnc.VmTermsAndConditionsProgramViewModel;
import com.ralvivia.common.model.ralsano.tnc.VmTermsAndConditionsViewModel;
import com.ralvivia.common.model.tnc.tncaction.request.TcAction;
import com.ralvivia.common.model.tnc.tncaction.request.TnCActionRequest;
import com.ralvivia.common.model.tnc.tncaction.response.TnCActionResponse;
import com.ralvivia.common.model.tnc.tncstatus.TnCStatus;
import com.ralvivia.common.module.ralsano.smartchargetnc.view.activity.RalsaNoTncDialogActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.DateUtils;

import config.AppConfig;
import logging.AppLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.ResponseBody;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RalsaNoTncUtility {

    /**
     * Created on the first getInstance call and never replaced, so every caller shares the VIN,
     * retry count and stored-status fields below.
     */
    private static RalsaNoTncUtility ralsaNoTncUtility = null;
    private StatusListener statusListener;
    private static String TAG = "RalsaNoTNCUtility ";
    private String mVin;
    /**
     * Set true once a status check is judged due. Cleared only by completeTnc or a failed status
     * fetch.
     */
    private boolean mIsEligibleForApiCall;
    /**
     * Counts reposts after a failed acceptance post. It is reset by startTncAccept and
     * completeTnc.
     */
    private int mRetryCount = 0;
    /**
     * Status and version of the matching stored program, or "" when none matched. Written by
     * evaluateTncProgram and read when the server response arrives.
     */
    private String mTncStatus;
    private String mTncVersion;

    private RalsaNoTncUtility() {

    }

    public static RalsaNoTncUtility getInstance() {

        if (null == ralsaNoTncUtility) {
            ralsaNoTncUtility = new RalsaNoTncUtility();
        }
        return ralsaNoTncUtility;
    }

    /**
     * Returns 0 when the status is null or its version is missing or not numeric, because the
     * parse exception is logged and swallowed. For example, "2.1" gives 2.1 and "v2" gives 0.
     */
    private double parseVersion(TnCStatus tncStatus) {

        double versionNumber = 0;
        try {

            if (tncStatus != null) {
                versionNumber = Double.parseDouble(tncStatus.getVersion());
            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return versionNumber;
    }

    /**
     * The request's name is the accept id mapped from the current VIN and its device is the VIN
     * itself. The accept status is always "Accepted", whatever the server last reported.
     */
    private TnCActionRequest buildActionRequest(String tncVersion) {
        //acceptID
        String acceptId = AppConfig.getInstance().getTncAcceptId(mVin);
        TnCActionRequest actionRequest = new TnCActionRequest();
        TcAction tcActionModel = new TcAction();
        tcActionModel.setVersion(tncVersion);
        tcActionModel.setName(acceptId);
        tcActionModel.setDevice(mVin);
        tcActionModel.setAcceptStatus("Accepted");
        actionRequest.setTcAction(tcActionModel);
        return actionRequest;
    }

    private void handleStatusResponse(String acceptId, TnCStatus tnCStatus) {

        if (tnCStatus != null) {

            AppLogger.getInstance().log("VehicleApp",
                    TAG + " handleTnCGetStatusResponse tnCStatus.getVersion- " + tnCStatus.getVersion() + " ," + "tnCStatus.getAcceptStatus " + tnCStatus.getAcceptStatus());

            double serverVersion = parseVersion(tnCStatus);
            // Stays 0 when the stored version is empty or unparsable, so a server version that
            // also parses to 0 counts as equal.
            double dbTncVersion = 0;
            if (!TextUtils.isEmpty(mTncVersion)) {
                try {
                    dbTncVersion = Double.parseDouble(mTncVersion);
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
            resolveTncStatus(acceptId, tnCStatus, serverVersion, dbTncVersion);
        } else {

            AppLogger.getInstance().log("VehicleApp", TAG + " handleTnCGetStatusResponse tncStatus null");
            // A null status, as returned when XML parsing fails, re-saves the stored values with a
            // fresh timestamp, which postpones the next check.
            completeTnc(acceptId, mTncVersion, mTncStatus);
        }
    }

    /**
     * Branch order matters. For example, with stored status "" and server "Accepted", the server
     * values are saved even if versions differ. With stored "Accepted" 1.0 and server 2.0, the
     * dialog opens. With stored "Accepted" 2.0 and server "Pending" 2.0, the acceptance is
     * reposted. The third branch is reached only when the versions are equal.
     */
    private void resolveTncStatus(String acceptId, TnCStatus tnCStatus, double serverVersion, double dbTncVersion) {

        if (TextUtils.isEmpty(mTncStatus) && "Accepted".equalsIgnoreCase(tnCStatus.getAcceptStatus())) {
            completeTnc(acceptId, tnCStatus.getVersion(), tnCStatus.getAcceptStatus());
        } else if (serverVersion != dbTncVersion ||
                "Pending".equalsIgnoreCase(mTncStatus) ||
                (TextUtils.isEmpty(mTncStatus) && "Pending".equalsIgnoreCase(tnCStatus.getAcceptStatus()))) {
            showUpdateDialog(tnCStatus.getVersion());
        } else if ("Accepted".equalsIgnoreCase(mTncStatus) &&
                "Pending".equalsIgnoreCase(tnCStatus.getAcceptStatus())) {
            // An empty label means a failure or success of this repost never notifies the
            // listener.
            submitTnc(acceptId, "", tnCStatus.getVersion());
        } else {
            completeTnc(acceptId, mTncVersion, mTncStatus);
        }
    }

    /**
     * Clears the stored fields first, then takes the first program whose name matches the mapped
     * accept id ignoring case. If nothing matches, the last-updated time stays 0 before being
     * passed to isRefreshDue. It returns true and sets the flag when there is no stored model or
     * program list, or when a refresh is due.
     */
    private boolean evaluateTncProgram(String acceptId, VmTermsAndConditionsViewModel tncModel) {

        long tncLastUpdatedTime = 0;
        mTncStatus = "";
        mTncVersion = "";

        if (tncModel != null && tncModel.getProgramList() != null && !tncModel.getProgramList().isEmpty()) {
            if (tncModel.getProgramList() != null && !tncModel.getProgramList().isEmpty()) {
                for (VmTermsAndConditionsProgramViewModel tncProgram : tncModel.getProgramList()) {
                    if (acceptId.equalsIgnoreCase(tncProgram.getProgramName())) {
                        tncLastUpdatedTime = tncProgram.getLastUpdatedTime();
                        mTncStatus = tncProgram.getTncStatus();
                        mTncVersion = tncProgram.getTncVersion();
                        break;
                    }
                }
                if (DateUtils.isRefreshDue(tncLastUpdatedTime)) {

                    AppLogger.getInstance().log("VehicleApp", TAG + "Tnc Update required isEligibleForApiCall true ");
                    mIsEligibleForApiCall = true;
                    return true;
                } else {

                    AppLogger.getInstance().log("VehicleApp", TAG + "Tnc Update not required isEligibleForApiCall false ");
                }
            } else {

                AppLogger.getInstance().log("VehicleApp", TAG + " isEligibleForApiCall false ");
            }
        } else {

            AppLogger.getInstance().log("VehicleApp", TAG + "No TNC data available isEligibleForApiCall true");
            mIsEligibleForApiCall = true;
            return true;
        }
        return false;
    }

    /**
     * Enrolled means a profile program exists whose enrollment status is "optIn" or "ACTIVE",
     * ignoring case. A null program or empty status gives false.
     */
    private boolean isProgramEnrolled(String acceptId) {
        VmProfileProgram program = ProfileRepository.getInstance().getProgram(
                acceptId,
                FeatureMatrixRepository.getInstance().getFeatureCode(acceptId));
        return program != null &&
                !TextUtils.isEmpty(program.getEnrollmentStatus()) &&
                ("optIn".equalsIgnoreCase(program.getEnrollmentStatus())
                        || "ACTIVE".equalsIgnoreCase(program.getEnrollmentStatus()));
    }

    private TnCStatus parseTncXml(ResponseBody response) {
        TnCStatus tncStatus;

        try {
            // The body is read fully into a string here. The parse below works from that copy.
            String responseStr = response.string();
            DocumentBuilder db;
            // Protecting against XXE (XML external entity attack)
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // If any setFeature call throws, the remaining settings in this block are skipped, the
            // exception is logged, and parsing still goes ahead.
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbf.setXIncludeAware(false);
                dbf.setExpandEntityReferences(false);
            } catch (Exception exception) {
                AppUtils.logException(exception);
            }
            db = dbf.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(responseStr));
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName("tcStatus");
            tncStatus = new TnCStatus();
            // Each tcStatus index overwrites the same object, so the last element's values win.
            // With no tcStatus elements, an empty TnCStatus is returned rather than null. A
            // missing child tag makes item(i) null, and the resulting exception returns null.
            for (int i = 0; i < nodes.getLength(); i++) {
                tncStatus.setAcceptStatus(doc.getElementsByTagName("acceptStatus").item(i).getTextContent());
                tncStatus.setName(doc.getElementsByTagName("name").item(i).getTextContent());
                tncStatus.setVersion(doc.getElementsByTagName("version").item(i).getTextContent());
            }
            return tncStatus;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * A case-insensitive "success" saves the version as Accepted. Any other status, or an error,
     * goes to handlePostFailure. A null response does nothing further.
     */
    private void submitTnc(final String acceptId, final String aeLabel, final String tncVersion) {

        AppLogger.getInstance().log("VehicleApp", TAG + " : processTermsAndConditionsApi");

        HondaApplication.getInstance().getTncActionService().postTncAction(buildActionRequest(tncVersion))

                .subscribe(new Observer<TnCActionResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(TnCActionResponse ralsaNoTncResponse) {
                        AppLogger.getInstance().log("VehicleApp", TAG + " RalsaNoTNCUtility POST TNC Success");
                        if (ralsaNoTncResponse != null) {
                            String status = ralsaNoTncResponse.getTcAction().getStatus();
                            if (status.equalsIgnoreCase("success")) {
                                completeTnc(acceptId, tncVersion, "Accepted");
                                // Only the SC_TERMS_AND_CONDITIONS label notifies the listener,
                                // after the record has already been saved.
                                if ("SC_TERMS_AND_CONDITIONS".equalsIgnoreCase(aeLabel) && statusListener != null) {
                                    statusListener.onMessage("Accepted");
                                }
                            } else {
                                handlePostFailure(acceptId, aeLabel, tncVersion);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        handlePostFailure(acceptId, aeLabel, tncVersion);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The accept id is mapped from the VIN set by startStatusCheck. Status handling uses the
     * stored fields from the last evaluateTncProgram run.
     */
    private void fetchTncStatus() {
        AppLogger.getInstance().log("VehicleApp", TAG + " processTnCStatusApi  called");
        final String acceptId = AppConfig.getInstance().getTncAcceptId(mVin);
        HondaApplication.getInstance().getTncStatusService().getTncStatus(acceptId, mVin)
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        AppLogger.getInstance().log("VehicleApp", TAG + " processTnCStatusApi SUCCESS ");
                        TnCStatus tncStatus = parseTncXml(response);
                        handleStatusResponse(acceptId, tncStatus);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag lets a later isEligibleForTnc call trigger another
                        // check. The stored record is left unchanged.
                        mIsEligibleForApiCall = false;
                        AppLogger.getInstance().log("VehicleApp", TAG + " processTnCStatusApi error " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The activity is started from the application context rather than an Activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is set. The dialog receives the server version and the VIN.
     */
    private void showUpdateDialog(String version) {

        AppLogger.getInstance().log("VehicleApp", TAG + "showTnCUpdateRequiredPopUp");
        Intent ralsaNoIntent = new Intent(HondaApplication.getInstance().getApplicationContext(), RalsaNoTncDialogActivity.class);
        ralsaNoIntent.putExtra("smart_charge_tnc_version", version);
        ralsaNoIntent.putExtra("vin", mVin);
        ralsaNoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HondaApplication.getInstance().getApplicationContext().startActivity(ralsaNoIntent);
    }

    /**
     * Ends every path except the dialog: it resets retries, lowers the in-flight flag and persists
     * the given values.
     */
    private void completeTnc(String acceptId, String tncVersion, String tncStatus) {

        AppLogger.getInstance().log("VehicleApp", "smart_charge_enrollmenttnCStatusCheckCompleted - tncStatus " + tncStatus + " - tncVersion " + tncVersion);
        mRetryCount = 0;
        mIsEligibleForApiCall = false;
        saveTncRecord(acceptId, tncVersion, tncStatus);
    }

    private void saveTncRecord(String programName, String tncVersion, String tncCompletionStatus) {
        // The current time saved here is what evaluateTncProgram later passes to
        // DateUtils.isRefreshDue.
        VmTermsAndConditionsViewModel tncModel = buildTncModel(programName, Calendar.getInstance().getTimeInMillis(), tncCompletionStatus, tncVersion);
        TncRepository.getInstance().saveTermsAndConditions(tncModel);
    }

    /**
     * Builds a model for the current VIN holding exactly one program entry.
     */
    private VmTermsAndConditionsViewModel buildTncModel(String programName, long lastUpdatedTime, String tcStatus, String tncVersion) {
        VmTermsAndConditionsViewModel tncModel = new VmTermsAndConditionsViewModel();
        tncModel.setVin(mVin);
        List<VmTermsAndConditionsProgramViewModel> programList = new ArrayList<>();
        VmTermsAndConditionsProgramViewModel program = new VmTermsAndConditionsProgramViewModel();
        program.setVin(mVin);
        program.setLastUpdatedTime(lastUpdatedTime);
        program.setTncStatus(tcStatus);
        program.setProgramName(programName);
        program.setTncVersion(tncVersion);
        programList.add(program);

        tncModel.setProgramList(programList);

        return tncModel;
    }

    /**
     * Trace: the first failure (count 0) tells the listener "failed" and retries with count 1. A
     * second failure retries with count 2. A third stores "Pending". That makes three post
     * attempts in total, and the listener hears "failed" only once.
     */
    private void handlePostFailure(String acceptId, String aeLabel, String tncVersion) {

        AppLogger.getInstance().log("VehicleApp", TAG + " : RalsaNoTNCUtility POST TNC Failed");

        if (mRetryCount == 0 && "SC_TERMS_AND_CONDITIONS".equalsIgnoreCase(aeLabel)) {
            if (statusListener != null) {
                statusListener.onMessage("failed");
            }
        }
        if (mRetryCount < 2) {
            mRetryCount++;
            submitTnc(acceptId, aeLabel, tncVersion);
        } else {
            completeTnc(acceptId, tncVersion, "Pending");
        }
    }

    /**
     * The retry count is reset so each accept flow gets the full retry budget.
     */
    public void startTncAccept(String vin, String acceptId, String tncVersion, String aeLabel) {
        this.mVin = vin;
        this.mRetryCount = 0;
        submitTnc(acceptId, aeLabel, tncVersion);
    }

    /**
     * Performs no eligibility check itself. Callers are expected to have called isEligibleForTnc
     * so that the stored fields are current.
     */
    public void startStatusCheck(String vin) {
        this.mVin = vin;
        fetchTncStatus();
    }

    /**
     * Returns false while a check is in flight, when the argument maps to no accept id, when the
     * program is unsupported, or when the program is not enrolled. Otherwise evaluateTncProgram
     * decides. The repository is queried by the argument, while stored program names are matched
     * against the mapped id.
     */
    public boolean isEligibleForTnc(String acceptId) {
        if (TextUtils.isEmpty(acceptId)) {
            return false;
        }
        String tncAcceptId = "";
        if (!TextUtils.isEmpty(AppConfig.getInstance().getTncAcceptId(acceptId))) {
            tncAcceptId = AppConfig.getInstance().getTncAcceptId(acceptId);
        }
        VmTermsAndConditionsViewModel tncModel = TncRepository.getInstance().getTermsAndConditions(acceptId);
        if (mIsEligibleForApiCall || TextUtils.isEmpty(tncAcceptId) || !AppConfig.getInstance().isTncSupported(acceptId) || !isProgramEnrolled(acceptId)) {
            AppLogger.getInstance().log("VehicleApp", TAG + " isEligibleForApiCall false ");
            return false;
        }
        return evaluateTncProgram(tncAcceptId, tncModel);
    }

    /**
     * Holds a single listener, which each call replaces. Passing null turns off notifications.
     */
    public void setListener(StatusListener listener) {
        this.statusListener = listener;
    }
}
