/*
 * Keeps the terms-and-conditions acceptance state of one vehicle in step with a remote service. A
 * caller first asks isEligibleForApiCall, which also sets an in-progress flag, and then calls
 * checkTnC. That loads the stored version and status, fetches the remote status as XML, and takes
 * one of four paths: save the remote state, show an update dialog, post an acceptance, or keep the
 * local state. Each path except the dialog ends in tnCStatusCheckCompleted, which clears the flag,
 * resets the retry counter and saves the result with a fresh timestamp. One shared instance holds
 * all of this state.
 */
package app.hpp2;

import android.content.Intent;
import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.database.repository.HppRepository;
import com.ralvivia.common.model.hpp.VmHppViewModel;
import com.ralvivia.common.model.tnc.tncaction.request.TcAction;
import com.ralvivia.common.model.tnc.tncaction.request.TnCActionRequest;
import com.ralvivia.common.model.tnc.tncstatus.TnCStatus;
import com.ralvivia.common.module.hpp.hpptncupdatecheck.view.activity.HppTnCUpdateDialogActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.DateUtils;

import app.logging.AppLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.StringReader;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import app.config.AppConfig;

import okhttp3.ResponseBody;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class HppTermsAndConditionsUtility {


    /**
     * Created lazily by getInstance and then reused, so every field below is shared by all
     * callers.
     */
    private static HppTermsAndConditionsUtility mHPPTncUtil;
    /**
     * Set by checkTnC and acceptTnC, then used as the device in requests and as the key of saved
     * records.
     */
    private String mVin;
    private static String TAG = "HppTermsAndConditionsUtility ";
    /**
     * Set by isEligibleForApiCall and cleared only in tnCStatusCheckCompleted; while it is set,
     * isEligibleForApiCall returns false.
     */
    private boolean isApiCallInProgress;
    /**
     * Loaded by loadLocalTnC; it stays 0 when there is no record or the stored version will not
     * parse.
     */
    private double mLocalTnCVersion;
    /**
     * Empty string when no record exists, otherwise the stored status, which may be null.
     */
    private String mLocalTnCStatus;
    /**
     * Counts failed acceptance posts; it is reset by checkTnC, acceptTnC and
     * tnCStatusCheckCompleted.
     */
    private int postTnCUpdateApiCallCount = 0;

    /**
     * Builds an acceptance of the given version under the fixed name HPP_UBI_SCORE for the current
     * VIN.
     */
    private TnCActionRequest buildTnCActionRequest(String tncVersion) {
        TnCActionRequest tnCActionRequest = new TnCActionRequest();
        TcAction action = new TcAction();
        action.setVersion("" + tncVersion);
        action.setName("HPP_UBI_SCORE");
        action.setAcceptStatus("Accepted");
        action.setDevice(mVin);
        tnCActionRequest.setTcAction(action);
        return tnCActionRequest;
    }


    /**
     * The caller supplies the timestamp, which isEligibleForApiCall later reads through
     * DateUtils.isExpired.
     */
    private VmHppViewModel buildViewModel(long lastTCUpdateTime, String tncVersion, String tncStatus) {
        VmHppViewModel hppViewModel = new VmHppViewModel();
        hppViewModel.setVin(mVin);
        hppViewModel.setLastTCUpdateTime(lastTCUpdateTime);
        hppViewModel.setTcStatus(tncStatus);
        hppViewModel.setTcVersion(tncVersion);
        return hppViewModel;
    }


    public static HppTermsAndConditionsUtility getInstance() {
        if (mHPPTncUtil == null) {
            mHPPTncUtil = new HppTermsAndConditionsUtility();
        }
        return mHPPTncUtil;
    }


    /**
     * A null status or a version that will not parse, such as a missing one, gives 0; "1.5" gives
     * 1.5.
     */
    private double parseVersion(TnCStatus tnCStatus) {
        try {
            return (tnCStatus != null) ? Double.parseDouble(tnCStatus.getVersion()) : 0;
        } catch (Exception e) {
            AppUtils.logException(e);
            return 0;
        }

    }

    private void handleTnCGetStatusResponse(TnCStatus tnCStatus) {

        if (tnCStatus != null) {
            AppLogger.getInstance().log("VehicleApp", TAG + " handleTnCGetStatusResponse" +
                    " tnCStatus.getVersion- " + tnCStatus.getVersion()
                    + " ,tnCStatus.getAcceptStatus " + tnCStatus.getAcceptStatus());

            double version = parseVersion(tnCStatus);

            // The branches are tested in order. Local "" and remote Accepted saves the remote
            // version even if it differs. Local 1.0 Accepted with remote 2.0 shows the popup.
            // Local 1.0 Accepted with remote 1.0 Pending posts acceptance. Equal versions with
            // both Accepted keep the local state.
            if ((TextUtils.isEmpty(mLocalTnCStatus)
                    && "Accepted".equalsIgnoreCase(tnCStatus.getAcceptStatus()))){

                tnCStatusCheckCompleted(tnCStatus.getVersion(), tnCStatus.getAcceptStatus());

            }
            else if ((version != mLocalTnCVersion)
                    || "Pending".equalsIgnoreCase(mLocalTnCStatus)
                    || (TextUtils.isEmpty(mLocalTnCStatus)
                    && "Pending".equalsIgnoreCase(tnCStatus.getAcceptStatus()))) {


                // This path does not call tnCStatusCheckCompleted, so the in-progress flag stays
                // set and nothing is saved.
                showTnCUpdateRequiredPopUp(tnCStatus.getVersion());

            } else if ("Accepted".equalsIgnoreCase(mLocalTnCStatus)
                    && "Pending".equalsIgnoreCase(tnCStatus.getAcceptStatus())) {

                postTcContentAcceptance(tnCStatus.getVersion());

            } else {

                tnCStatusCheckCompleted(String.valueOf(mLocalTnCVersion), mLocalTnCStatus);
            }
        } else {
            AppLogger.getInstance().log("VehicleApp", TAG + " handleTnCGetStatusResponse tncStatus null");
            tnCStatusCheckCompleted(String.valueOf(mLocalTnCVersion), mLocalTnCStatus);
        }

    }

    /**
     * Must run before the status request, because handleTnCGetStatusResponse compares against
     * these fields.
     */
    private void loadLocalTnC() {

        VmHppViewModel hppViewModel = HppRepository.getInstance().getHppViewModel(mVin);

        mLocalTnCVersion = parseLocalVersion(hppViewModel);
        mLocalTnCStatus = hppViewModel != null ? hppViewModel.getTcStatus() : "";

        AppLogger.getInstance().log("VehicleApp", TAG + " mLocalTnCVersion -  " + mLocalTnCVersion + " mLocalTnCStatus " + mLocalTnCStatus);
    }

    private TnCStatus parseTnCStatusXml(ResponseBody response) {

        try {

            // Reads the whole body into a string, which consumes the response.
            String xml = response.string();
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // Turns off DOCTYPE declarations, external entities, external DTD loading, XInclude
            // and entity expansion. If the parser rejects a feature, the error is logged and
            // parsing goes on with the factory's defaults.
            try {
                docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                docFactory.setXIncludeAware(false);
                docFactory.setExpandEntityReferences(false);
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(xml));
            Document doc = docBuilder.parse(inputSource);
            TnCStatus tnCStatus = new TnCStatus();
            // Each pass overwrites the same object, so with several tcStatus elements the last one
            // wins. With none, an empty TnCStatus with null fields is returned. A missing child
            // element throws NullPointerException, which makes the method return null.
            for (int index = 0; index < doc.getElementsByTagName("tcStatus").getLength(); index++) {

                tnCStatus.setAcceptStatus(doc.getElementsByTagName("acceptStatus").item(index).getTextContent());
                tnCStatus.setName(doc.getElementsByTagName("name").item(index).getTextContent());
                tnCStatus.setVersion(doc.getElementsByTagName("version").item(index).getTextContent());

            }
            return tnCStatus;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * A success marks the remote version as Accepted and saves it.
     */
    private void postTcContentAcceptance(final String remoteTnCVersion) {
        AppLogger.getInstance().log("VehicleApp", TAG + "postTcContentAcceptance" + " remoteVersion-" + remoteTnCVersion);
        TnCActionRequest tnCActionRequest = buildTnCActionRequest(remoteTnCVersion);

        HondaApplication.getInstance().getHppService()
                .postTcAction(tnCActionRequest).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody body) {
                AppLogger.getInstance().log("VehicleApp", TAG + "postTcContentAcceptance Success");
                tnCStatusCheckCompleted(remoteTnCVersion, "Accepted");
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.getInstance().log("VehicleApp", TAG + "postTcContentAcceptance error " + e.getMessage()
                        + " postTnCUpdateApiCallCount " + postTnCUpdateApiCallCount);
                // Retry the call up to three times before saving the local TnC state.
                if (postTnCUpdateApiCallCount < 3) {
                    postTnCUpdateApiCallCount++;
                    postTcContentAcceptance(remoteTnCVersion);
                } else {
                    // retry failed , just update tnc state to db.
                    tnCStatusCheckCompleted(String.valueOf(mLocalTnCVersion), mLocalTnCStatus);
                }

            }

            @Override
            public void onComplete() {

            }
        });
    }


    private void processTnCStatusApi() {
        AppLogger.getInstance().log("VehicleApp", TAG + " processTnCStatusApi " + " ");
        HondaApplication.getInstance().getTncService().getTcStatus("HPP_UBI_SCORE", mVin)
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        AppLogger.getInstance().log("VehicleApp", TAG + " processTnCStatusApi SUCCESS ");
                        TnCStatus tnCStatus = parseTnCStatusXml(response);
                        handleTnCGetStatusResponse(tnCStatus);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure keeps the local state but still clears the flag and
                        // refreshes the timestamp, which delays the next check.
                        tnCStatusCheckCompleted(String.valueOf(mLocalTnCVersion), mLocalTnCStatus);
                        AppLogger.getInstance().log("VehicleApp", "processTnCStatusApi error " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showTnCUpdateRequiredPopUp(String tnCRemoteVersion) {
        AppLogger.getInstance().log("VehicleApp", TAG + "showTnCUpdateRequiredPopUp");
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an Activity.
        Intent intent = new Intent(HondaApplication.getInstance().getApplicationContext(), HppTnCUpdateDialogActivity.class);
        intent.putExtra("hpp_tc_updated_version", tnCRemoteVersion);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HondaApplication.getInstance().getApplicationContext().startActivity(intent);
    }

    private void saveTnCStatus(String tnCVersion, String tncStatus) {
        // Saving the current time means isEligibleForApiCall returns false until
        // DateUtils.isExpired reports this time as expired.
        VmHppViewModel hppViewModel = buildViewModel(Calendar.getInstance().getTimeInMillis(), tnCVersion, tncStatus);
        HppRepository.getInstance().saveHppViewModel(hppViewModel);
    }

    /**
     * Gives 0 for a null model, and also when the stored version is null or not numeric, logging
     * the parse error.
     */
    public double parseLocalVersion(VmHppViewModel hppViewModel) {
        try {

            double currentLocalVersion = 0;
            if (hppViewModel != null) {

                AppLogger.getInstance().log("VehicleApp", TAG + " hppViewModel - getTcVersion " + hppViewModel.getTcVersion());
                currentLocalVersion = Double.parseDouble(hppViewModel.getTcVersion());

            }
            return currentLocalVersion;

        } catch (Exception e) {
            AppUtils.logException(e);
            return 0;
        }
    }

    /**
     * Meant to be called after isEligibleForApiCall returned true, so that the flag it set is
     * cleared when the check completes.
     */
    public void checkTnC(String vin) {
        mVin = vin;
        postTnCUpdateApiCallCount = 0;
        loadLocalTnC();
        processTnCStatusApi();
    }

    /**
     * Skips loading local state and the status request, and goes straight to the post-and-retry
     * sequence.
     */
    public void acceptTnC(String vin, String tnCVersion) {
        mVin = vin;
        postTnCUpdateApiCallCount = 0;
        postTcContentAcceptance(tnCVersion);
    }

    /**
     * Has a side effect: a true result sets the in-progress flag, so a second call returns false
     * until tnCStatusCheckCompleted runs. Eligibility needs HPP support for the VIN, and either no
     * stored record or an expired timestamp.
     */
    public boolean isEligibleForApiCall(String vin) {
        VmHppViewModel hppViewModel = HppRepository.getInstance().getHppViewModel(vin);
        if (AppConfig.getInstance().isHppSupported(vin) && (!isApiCallInProgress) &&
                (hppViewModel == null
                        || DateUtils.isExpired(hppViewModel.getLastTCUpdateTime()))) {
            isApiCallInProgress = true;
            AppLogger.getInstance().log("VehicleApp", TAG + " isEligibleForApiCall true ");
            return true;
        }
        AppLogger.getInstance().log("VehicleApp", TAG + " isEligibleForApiCall false ");
        return false;

    }

    /**
     * Public, so code outside this class can end a check, for example after the update dialog.
     */
    public void tnCStatusCheckCompleted(String tncVersion, String tncStatus) {
        AppLogger.getInstance().log("VehicleApp", TAG + "tnCStatusCheckCompleted" + " - tncVersion " + tncVersion + " - tncStatus " + tncStatus);
        postTnCUpdateApiCallCount = 0;
        isApiCallInProgress = false;
        saveTnCStatus(tncVersion, tncStatus);
    }
}
