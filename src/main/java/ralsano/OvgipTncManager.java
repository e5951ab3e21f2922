/*
 * Checks TnC acceptance for the enrolled locations of one vehicle and asks the user to accept
 * updates. isEligibleForApiCall rebuilds a queue keyed by location id from stored settings and
 * sets an in-flight flag. fetchTncStatus then requests each queued location's status, and
 * handleTncStatusResponse either saves the outcome, posts an acceptance, or updates the entry and
 * leaves it queued. After all responses, a delayed check shows the dialog when entries remain; the
 * dialog side groups them with groupStatusByProgram and calls acceptAllForProgram, which clears
 * the flag. The queue, the vin and the flag are shared state on the single instance.
 */
package ralsano;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.database.repository.TncRepository;
import com.ralvivia.common.model.ralsano.smartchargesetting.VmOvgipTnCStatusModel;
import com.ralvivia.common.model.ralsano.smartchargesetting.VmRalsaNoLocationModel;
import com.ralvivia.common.model.ralsano.smartchargesetting.VmRalsaNoSettingModel;
import com.ralvivia.common.model.ralsano.smartchargesetting.VmRalsaNoSettingProgramModel;
import com.ralvivia.common.model.tnc.tncstatus.TnCStatus;
import com.ralvivia.common.module.ralsano.smartchargetnc.view.activity.RalsaNoTncDialogActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.DateUtils;
import com.ralvivia.hondalink.connect.R;

import config.AppConfig;
import logging.AppLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.ResponseBody;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class OvgipTncManager {


    private static String logTag = "OVGIP_TNC_TAG ";
    private static OvgipTncManager instance;
    /**
     * Maps each TnC program name to the queued ProgramStatus entries that use it; it is rebuilt by
     * groupStatusByProgram and returned as is by getGroupedStatus.
     */
    public Map groupedStatusMap = new HashMap<>();
    private String vin;
    /**
     * Queue of locations awaiting a decision, keyed by location id with ProgramStatus values; it
     * is null until the first putStatus, and entries leave it only through removeStatus or
     * clearStatusMap.
     */
    private Map programStatusMap;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set when isEligibleForApiCall returns true. Cleared when the dialog check finds nothing
     * pending, or after acceptAllForProgram. While set, isEligibleForApiCall returns false.
     */
    private boolean apiCallInFlight;
    private OvgipTncManager() {

    }

    /**
     * Drops a location from the queue once its outcome is settled or its request failed; a null
     * queue is left alone.
     */
    private void removeStatus(String locationId) {
        if (programStatusMap != null) {
            AppLogger.getInstance().log("ConnectLog", logTag + " removeFromMap " + locationId);
            programStatusMap.remove(locationId);
        }
    }

    /**
     * Opens the update dialog from the application context, which needs FLAG_ACTIVITY_NEW_TASK
     * because no activity is starting it; the dialog gets the launch mode and the vin stored by
     * the last fetch.
     */
    private void showTncUpdateDialog() {
        AppLogger.getInstance().log("ConnectLog", logTag + "showTnCUpdateRequiredPopUp OVGIP");
        Intent activityIntent = new Intent(HondaApplication.getInstance().getApplicationContext(), RalsaNoTncDialogActivity.class);
        activityIntent.putExtra("key_intent_launch_mode", "TNC_UPDATE");
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("vin", vin);
        HondaApplication.getInstance().getApplicationContext().startActivity(activityIntent);
    }

    /**
     * Saves a settled status for the location in the repository, with the names already resolved
     * by the caller.
     */
    private void reportTncStatusCompleted(String vin, String locationId, String version, String acceptStatus, String tncProgramName, String programName, String aliasName) {
        AppLogger.getInstance().log("ConnectLog", logTag + " tnCStatusCheckCompleted - tncStatus " + acceptStatus + " - tncVersion " + version);
        TncRepository.getInstance().saveTncStatus(vin, locationId, version, acceptStatus, tncProgramName, programName, aliasName);
    }

    /**
     * Keeps the location queued for the dialog: its entry takes the server version and is marked
     * Accepted whatever acceptStatus says, so a later acceptAllForProgram posts that version. A
     * location with no entry is skipped.
     */
    private void acceptPendingStatus(String locationId, String version, String acceptStatus) {
        AppLogger.getInstance().log("ConnectLog", logTag + " tnCUpdatePopRequired - tncStatus " + acceptStatus + " - tncVersion " + version + " - locationId " + locationId);
        ProgramStatus status = (ProgramStatus) programStatusMap.get(locationId);
        if (status != null) {
            status.tcVersion = version;
            status.tcStatus = "Accepted";
            putStatus(locationId, status);
        }

    }

    /**
     * Creates the single instance on the first call.
     */
    public static OvgipTncManager getInstance() {
        if (instance == null) {
            instance = new OvgipTncManager();
        }
        return instance;
    }

    /**
     * Creates the queue lazily; a second entry for the same location id replaces the first.
     */
    private void putStatus(String locationId, ProgramStatus status) {
        if (programStatusMap == null) {
            programStatusMap = new HashMap();
        }
        programStatusMap.put(locationId, status);
    }

    /**
     * Queries every queued location, applies each response, then checks whether the dialog is
     * needed. The map values are copied into a list first, so responses can remove entries without
     * touching what is being iterated. A location whose request fails leaves the queue, and the
     * other requests go on. Expects the map to be filled, normally by isEligibleForApiCall.
     */
    public void fetchTncStatus(String vin) {
        // Kept in the field for showTncUpdateDialog and acceptAllForProgram, which run later and
        // read it from there.
        this.vin = vin;
        // programStatusMap must be non-null here. replay holds emission until connect, so the
        // chain below is subscribed before the single snapshot list is emitted.
        ConnectableObservable<List<ProgramStatus>> co = Observable.<List<ProgramStatus>>fromArray(new ArrayList<ProgramStatus>(programStatusMap.values())).replay();

        disposables.add(co.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<List<ProgramStatus>, ObservableSource<ProgramStatus>>() {
                    @Override
                    public ObservableSource<ProgramStatus> apply(List<ProgramStatus> programStatuses) {
                        // Splits the snapshot into one item per queued location.
                        return Observable.fromIterable(programStatuses);
                    }
                })
                .flatMap(new Function<ProgramStatus, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(ProgramStatus programStatus) {
                        // A failed request removes only its own location and ends as empty, so the
                        // other requests keep running and the stream still completes.
                        return HondaApplication.getInstance().getTncStatusService().getTncStatus(programStatus.tncProgramName, vin, programStatus.locationId)
                                .doOnError(e -> removeStatus(programStatus.locationId))
                                .onErrorResumeNext(Observable.<ResponseBody>empty());
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .subscribeWith(new DisposableObserver<ResponseBody>() {

                    @Override
                    public void onNext(ResponseBody body) {
                        AppLogger.getInstance().log("ConnectLog", logTag + " processTnCStatusApi SUCCESS ");
                        // A null result from parsing is ignored by handleTncStatusResponse, which
                        // leaves that location queued.
                        TnCStatus tncStatus = parseTncStatusXml(body);
                        handleTncStatusResponse(vin, tncStatus);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.getInstance().log("ConnectLog", logTag + " processTnCStatusApi Failure:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Runs after every response has been handled, so the dialog check sees the
                        // final queue.
                        scheduleDialogCheck();
                    }
                }));
        // Starts the requests now that the observer is attached.
        co.connect();
    }

    private void clearStatusMap() {
        if (programStatusMap != null) {
            programStatusMap.clear();
        }
    }

    /**
     * The Handler binds to the calling thread's looper; onComplete is observed on the main thread,
     * so the check runs there 200 ms later.
     */
    private void scheduleDialogCheck() {
        new Handler().postDelayed(
                () -> showDialogIfPending(), 200L
        );
    }

    /**
     * Entries still queued need the user; with none left, the flag is cleared so the next
     * isEligibleForApiCall can start a new check, while a shown dialog keeps it set.
     */
    private void showDialogIfPending() {
        if (programStatusMap != null && !programStatusMap.isEmpty()) {
            showTncUpdateDialog();
        } else {
            apiCallInFlight = false;
        }
    }

    /**
     * Reads the body as text and parses it as XML, returning null if reading or parsing fails. The
     * loop overwrites one TnCStatus for each tcStatus element, so with two tcStatus elements the
     * fields come from the second; with none, an empty TnCStatus is returned.
     */
    private TnCStatus parseTncStatusXml(ResponseBody body) {
        TnCStatus tcstatus = null;
        try {
            String response = body.string();
            Document doc = null;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // These settings refuse DOCTYPE declarations and turn off external entities and
                // DTD loading; if the parser rejects a feature, the error is logged and parsing
                // goes on with the settings applied up to that point.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setXIncludeAware(false);
                factory.setExpandEntityReferences(false);
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(response));
            doc = db.parse(is);
            tcstatus = new TnCStatus();
            for (int idx = 0; idx < doc.getElementsByTagName("tcStatus").getLength(); idx++) {
                // Each field is read at the same index in its own tag list, so each tag must occur
                // at least as often as tcStatus; otherwise item returns null, and the resulting
                // exception makes the method return null.
                tcstatus.setAcceptStatus(doc.getElementsByTagName("acceptStatus").item(idx).getTextContent());
                tcstatus.setName(doc.getElementsByTagName("name").item(idx).getTextContent());
                tcstatus.setVersion(doc.getElementsByTagName("version").item(idx).getTextContent());
                tcstatus.setEntityId(doc.getElementsByTagName("entityId").item(idx).getTextContent());
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            tcstatus = null;
        }
        return tcstatus;
    }

    /**
     * Rebuilds groupedStatusMap from the current queue: entries with the same tncProgramName share
     * one list, in the queue's iteration order. A null or empty queue leaves the map empty.
     */
    public void groupStatusByProgram() {
        groupedStatusMap.clear();
        if (programStatusMap != null && !programStatusMap.isEmpty()) {
            for (ProgramStatus item : (Collection<ProgramStatus>) programStatusMap.values()) {
                if (groupedStatusMap.isEmpty()) {
                    List<ProgramStatus> items = new ArrayList<>();
                    items.add(item);
                    groupedStatusMap.put(item.tncProgramName, items);
                } else {
                    List<ProgramStatus> items;
                    if (groupedStatusMap.containsKey(item.tncProgramName)) {
                        items = (List<ProgramStatus>) groupedStatusMap.get(item.tncProgramName);
                    } else {
                        items = new ArrayList<>();
                    }
                    items.add(item);
                    groupedStatusMap.put(item.tncProgramName, items);
                }
            }
        }
    }

    public Map getGroupedStatus() {
        return groupedStatusMap;
    }

    /**
     * Returns the queued tcStatus, or an empty string when the id is empty, the status is empty,
     * or no entry exists, since the resulting exception is caught.
     */
    private String getLocalAcceptStatus(String locationId) {
        String acceptStatus;
        try {
            if (!TextUtils.isEmpty(locationId) && !TextUtils.isEmpty(((ProgramStatus) programStatusMap.get(locationId)).tcStatus)) {
                acceptStatus = ((ProgramStatus) programStatusMap.get(locationId)).tcStatus;
            } else {
                acceptStatus = "";
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            acceptStatus = "";
        }
        return acceptStatus;
    }

    /**
     * Returns -1 when the id or the stored version is empty, 0 when no entry exists or the version
     * isn't a number, and otherwise the parsed value; for example, "2" gives 2.0.
     */
    private double getLocalVersion(String locationId) {
        double locVersion = -1;
        try {
            if (!TextUtils.isEmpty(locationId) && !TextUtils.isEmpty(((ProgramStatus) programStatusMap.get(locationId)).tcVersion)) {
                locVersion = Double.parseDouble(((ProgramStatus) programStatusMap.get(locationId)).tcVersion);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            locVersion = 0;
        }
        return locVersion;
    }

    /**
     * A server version that doesn't parse, including null, counts as 0.
     */
    private double parseVersion(String version) {
        double ver;
        try {
            ver = Double.parseDouble(version);
        } catch (Exception e) {
            AppUtils.logException(e);
            ver = 0;
        }
        return ver;
    }

    /**
     * Decides one location's outcome from the server reply and the queued entry, where a -1
     * version and an empty status mean nothing is stored yet.
     */
    private void handleTncStatusResponse(String vin, TnCStatus tnCStatus) {
        if (tnCStatus != null) {
            double version = parseVersion(tnCStatus.getVersion());
            double localVersion = getLocalVersion(tnCStatus.getEntityId());
            String localAcceptStatus = getLocalAcceptStatus(tnCStatus.getEntityId());

            String tncProgramName = getTncProgramName(vin, tnCStatus.getEntityId());
            String programName = getProgramName(vin, tnCStatus.getEntityId());
            String aliasName = getProgramAliasName(vin, tnCStatus.getEntityId());

            AppLogger.getInstance().log("ConnectLog", logTag + " handleTnCGetStatusResponse location " + tnCStatus.getEntityId() + " tnCStatus.getVersion- " + tnCStatus.getVersion() + " tnCStatus.getAcceptStatus " + tnCStatus.getAcceptStatus() + " local.getVersion- " + localVersion + " local.getAcceptStatus " + localAcceptStatus);
            // Nothing is stored and the server already says Accepted: save the server values and
            // drop the location.
            if (TextUtils.isEmpty(localAcceptStatus) && "Accepted".equalsIgnoreCase(tnCStatus.getAcceptStatus())) {
                reportTncStatusCompleted(vin, tnCStatus.getEntityId(), tnCStatus.getVersion(), tnCStatus.getAcceptStatus(), tncProgramName, programName, aliasName);
                removeStatus(tnCStatus.getEntityId());
            } else if ((localVersion == -1 || version == localVersion) && !"Pending".equalsIgnoreCase(localAcceptStatus) && (!TextUtils.isEmpty(localAcceptStatus) || !"Pending".equalsIgnoreCase(tnCStatus.getAcceptStatus()))) {
                // Local Accepted but server Pending: send the acceptance for the server's version,
                // store it, and drop the location.
                if ("Accepted".equalsIgnoreCase(localAcceptStatus) && "Pending".equalsIgnoreCase(tnCStatus.getAcceptStatus())) {
                    postAcceptedStatus(vin, tnCStatus.getEntityId(), tnCStatus.getVersion(), tncProgramName, programName, aliasName);
                    removeStatus(tnCStatus.getEntityId());
                } else {
                    // Otherwise the stored status stands; the version is written from the double,
                    // so a local "2" is saved as "2.0".
                    reportTncStatusCompleted(vin, tnCStatus.getEntityId(), "" + localVersion, localAcceptStatus, tncProgramName, programName, aliasName);
                    removeStatus(tnCStatus.getEntityId());
                }
            } else {
                // Every other case waits for the user. For example, local Accepted at version 1
                // with server Pending at version 2 fails the version test, and nothing stored with
                // server Pending fails the last condition; either way the entry stays queued.
                acceptPendingStatus(tnCStatus.getEntityId(), tnCStatus.getVersion(), tnCStatus.getAcceptStatus());
            }
        }
    }

    /**
     * Rebuilds the queue from stored settings and reports whether any location needs a server
     * check. A location is queued for each program in group OVGIPG1 with status Enrolled when its
     * stored TnC status is missing or its update time has expired; a missing stored status gives
     * an empty status and version. When several programs at one location qualify, only the last
     * one's entry remains.
     */
    private boolean hasEnrolledPrograms(String vin) {
        clearStatusMap();
        AppLogger.getInstance().log("ConnectLog", logTag + " isOvgipEnrolledProgramAvailable");
        if (AppConfig.getInstance().isRalsaNoAvailable(vin)) {
            VmRalsaNoSettingModel ralsaNoSettingData = TncRepository.getInstance().getRalsaNoSetting(vin);
            if (ralsaNoSettingData != null && ralsaNoSettingData.getLocations() != null && !ralsaNoSettingData.getLocations().isEmpty()) {

                for (VmRalsaNoLocationModel location : ralsaNoSettingData.getLocations()) {
                    if (location != null && location.getPrograms() != null && !location.getPrograms().isEmpty()) {
                        for (VmRalsaNoSettingProgramModel program : location.getPrograms()) {
                            VmOvgipTnCStatusModel aStatus = TncRepository.getInstance().getOvgipTncStatus(vin, location.getLocationId());
                            if (program != null && "OVGIPG1".equalsIgnoreCase(program.getGroupName()) && "Enrolled".equalsIgnoreCase(program.getEnrollmentStatus())) {
                                String nickName = "";
                                if (aStatus != null && DateUtils.isUpdateExpired(aStatus.getTncStatusUpdatedTime())) {
                                    putStatus(location.getLocationId(), new ProgramStatus(location.getLocationId(), aStatus.getTcStatus(), aStatus.getTcVersion(), location.getAddress() != null ? location.getAddress().getNickName() : nickName, program.getHondaTncProgramName(), program.getName(), program.getAliasName()));
                                } else if (aStatus == null) {
                                    putStatus(location.getLocationId(), new ProgramStatus(location.getLocationId(), aStatus != null ? aStatus.getTcStatus() : "", aStatus != null ? aStatus.getTcVersion() : "", location.getAddress() != null ? location.getAddress().getNickName() : nickName, program.getHondaTncProgramName(), program.getName(), program.getAliasName()));
                                }
                            }
                        }
                    }
                }
                return programStatusMap != null && !programStatusMap.isEmpty();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Stores Accepted locally before posting; each call gets its own poster, so retries are
     * counted per action.
     */
    private void postAcceptedStatus(String vin, String locationId, String version, String tncProgramName, String programName, String aliasName) {
        TnCActionPoster actionPoster = new TnCActionPoster();
        TncRepository.getInstance().saveTncStatus(vin, locationId, version, "Accepted", tncProgramName, programName, aliasName);
        actionPoster.submitAction(vin, tncProgramName, version, locationId);
    }


    /**
     * Prefers the stored alias, then the queued one, and otherwise returns an empty string;
     * programStatusMap must be non-null. getProgramName and getTncProgramName below resolve their
     * values the same way.
     */
    public String getProgramAliasName(String vin, String locationId) {
        VmOvgipTnCStatusModel aStatus = TncRepository.getInstance().getOvgipTncStatus(vin, locationId);
        ProgramStatus status = (ProgramStatus) programStatusMap.get(locationId);
        String aliasName = "";
        if (aStatus != null && !TextUtils.isEmpty(aStatus.getProgramAliasName())) {
            return aStatus.getProgramAliasName();
        } else if (status != null && !TextUtils.isEmpty(status.aliasName)) {
            return status.aliasName;
        }
        return aliasName;
    }

    public String getProgramName(String vin, String locationId) {
        String name = "";
        VmOvgipTnCStatusModel aStatus = TncRepository.getInstance().getOvgipTncStatus(vin, locationId);
        ProgramStatus status = (ProgramStatus) programStatusMap.get(locationId);
        if (aStatus != null && !TextUtils.isEmpty(aStatus.getProgramName())) {
            return aStatus.getProgramName();
        } else if (status != null && !TextUtils.isEmpty(status.programName)) {
            return status.programName;
        }
        return name;
    }

    public String getTncProgramName(String vin, String locationId) {
        String name = "";
        VmOvgipTnCStatusModel aStatus = TncRepository.getInstance().getOvgipTncStatus(vin, locationId);
        ProgramStatus status = (ProgramStatus) programStatusMap.get(locationId);
        if (aStatus != null && !TextUtils.isEmpty(aStatus.getTnCProgramName())) {
            return aStatus.getTnCProgramName();
        } else if (status != null && !TextUtils.isEmpty(status.tncProgramName)) {
            return status.tncProgramName;
        }
        return name;
    }

    /**
     * Puts each entry's nickname on its own tab-indented, bulleted line, then appends the
     * localized update message; a null or empty list gives an empty string.
     */
    public String buildTncUpdateMessage(List groupedStatus) {
        String message = "";
        if (groupedStatus != null && !groupedStatus.isEmpty()) {
            StringBuilder messageBuilder = new StringBuilder();
            for (ProgramStatus status : (List<ProgramStatus>) groupedStatus) {
                messageBuilder.append("\t\t\t\t\t\t\t\t\t\t\t\t")
                        .append("\u2022 ")
                        .append(status.nickName)
                        .append("\n");
            }
            messageBuilder.append(HondaApplication.getInstance().getString(R.string.sc_tnc_update_msg));
            message = messageBuilder.toString();
        }
        return message;
    }


    /**
     * Starts a check only when none is in flight, the check is enabled for the vin, and
     * hasEnrolledPrograms queued something. The in-flight test comes first, so the queue of a
     * running fetch isn't cleared. On success it sets the flag and records the check in the
     * repository.
     */
    public boolean isEligibleForApiCall(String vin) {

        if (!apiCallInFlight && AppConfig.getInstance().isOvgipTncCheckEnabled(vin) && hasEnrolledPrograms(vin)) {
            AppLogger.getInstance().log("ConnectLog", logTag + " isEligibleForApiCall true ");
            apiCallInFlight = true;
            TncRepository.getInstance().markTncStatusChecked(vin);
            return true;
        }
        AppLogger.getInstance().log("ConnectLog", logTag + " isEligibleForApiCall false ");
        return false;
    }

    /**
     * Posts acceptance at each entry's tcVersion for every queued entry whose tncProgramName
     * matches, ignoring case, that of the given location, including that location itself, then
     * clears the flag. The location must be queued, and entries stay in the queue.
     */
    public void acceptAllForProgram(String locationId) {

        ProgramStatus status = (ProgramStatus) programStatusMap.get(locationId);
        for (ProgramStatus item : (Collection<ProgramStatus>) programStatusMap.values()) {
            if (status.tncProgramName.equalsIgnoreCase(item.tncProgramName)) {
                postAcceptedStatus(vin, item.locationId, item.tcVersion, item.tncProgramName, item.programName, item.aliasName);
            }
        }
        apiCallInFlight = false;

    }


    /**
     * Mutable queue entry for one location; tcStatus and tcVersion start from the stored status,
     * or empty when none is stored, and acceptPendingStatus may overwrite them.
     */
    public static class ProgramStatus {
        public String locationId;
        public String tcStatus;
        public String tcVersion;
        public String nickName;
        public String tncProgramName;
        public String programName;
        public String aliasName;

        public ProgramStatus(String locationId, String tcStatus, String tcVersion, String nickName, String tncProgramName, String programName, String aliasName) {
            this.locationId = locationId;
            this.tcStatus = tcStatus;
            this.tcVersion = tcVersion;
            this.nickName = nickName;
            this.tncProgramName = tncProgramName;
            this.programName = programName;
            this.aliasName = aliasName;
        }
    }
}
