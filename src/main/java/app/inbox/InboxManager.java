/*
 * Collects inbox content for the user's eligible vehicles and flattens it into one list of
 * VmInboxMessageDetails kept in the app session. The content is US and Canadian recalls,
 * per-vehicle messages, subscription-expiry reminders built locally from profile packages, and
 * warning-lamp and maintenance-minder entries taken from cached remote-dashboard responses.
 * Network refreshes (callInboxMessageApis) and database reloads (refreshInbox) both go through
 * MessageRepository and then call notifyDashboardIfReady. That method builds the list only when
 * four shared gates are all true: US recall, Canada recall, vehicle messages and subscription
 * messages. A network cycle therefore relies on resetLoadingFlags clearing the gates first and on
 * the loaders' callbacks setting their gate again. Once the list is built, query methods filter it
 * by VIN, type and read status, and helpers detect or strip inline tags and post read/delete
 * status back to the server.
 */
package app.inbox;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.PeriodicWorker;
import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.app.datamanager.model.myprofile.VmProfilePackage;
import com.ralvivia.common.app.datamanager.viewmodel.vehiclemaintenance.VmCampaign;
import com.ralvivia.common.app.datamanager.viewmodel.vehiclemaintenance.VmCategories;
import com.ralvivia.common.app.datamanager.viewmodel.vehiclemaintenance.VmInboxMessageDetails;
import com.ralvivia.common.app.datamanager.viewmodel.vehiclemaintenance.VmMessages;
import com.ralvivia.common.app.datamanager.viewmodel.vehiclemaintenance.VmRecall;
import com.ralvivia.common.app.datamanager.viewmodel.vehiclemaintenance.VmSubscriptionExpiryMessage;
import com.ralvivia.common.app.datamanager.viewmodel.vehiclemaintenance.VmVehicleMessage;
import com.ralvivia.common.callbacks.events.InboxMessagesEvent;
import com.ralvivia.common.database.repository.MessageRepository;
import com.ralvivia.common.model.dashboard.response.remotedashboard.VmMaintenanceMinder;
import com.ralvivia.common.model.dashboard.response.remotedashboard.VmMaintenanceMinderData;
import com.ralvivia.common.model.dashboard.response.remotedashboard.VmMaintenanceMinderMessages;
import com.ralvivia.common.model.dashboard.response.remotedashboard.VmRemoteDashBoardResponse;
import com.ralvivia.common.model.dashboard.response.remotedashboard.VmWarningLamps;
import com.ralvivia.common.model.dashboard.response.remotedashboard.VmWarningLampsData;
import com.ralvivia.common.model.dashboard.response.remotedashboard.VmWarningLampsMessages;
import com.ralvivia.common.model.vehiclemaintenance.canadarecallresponse.GetRecallDataResult;
import com.ralvivia.common.model.vehiclemaintenance.canadarecallresponse.RecallCampaignDataObject;
import com.ralvivia.common.model.vehiclemaintenance.canadarecallresponse.RecallCampaigns;
import com.ralvivia.common.model.vehiclemaintenance.messagedetails.response.MessageDetailResponse;
import com.ralvivia.common.model.vehiclemaintenance.messagedetails.response.MinderMessage;
import com.ralvivia.common.model.vehiclemaintenance.messagedetails.response.MinderMessageMapping;
import com.ralvivia.common.model.vehiclemaintenance.messagestatusrequest.MessageStatusRequest;
import com.ralvivia.common.model.vehiclemaintenance.recall.request.Input;
import com.ralvivia.common.model.vehiclemaintenance.recall.request.InputParameterRequired;
import com.ralvivia.common.model.vehiclemaintenance.recall.request.InputParameters;
import com.ralvivia.common.model.vehiclemaintenance.recall.request.Optional;
import com.ralvivia.common.model.vehiclemaintenance.recall.request.RecallPostRequest;
import com.ralvivia.common.model.vehiclemaintenance.recall.request.RecallRequest;
import com.ralvivia.common.model.vehiclemaintenance.recall.request.Required;
import com.ralvivia.common.model.vehiclemaintenance.recall.request.VinRequest;
import com.ralvivia.common.model.vehiclemaintenance.recall.request.Vins;
import com.ralvivia.common.model.vehiclemaintenance.recallresponsearray.AgencyType;
import com.ralvivia.common.model.vehiclemaintenance.recallresponsearray.Campaign;
import com.ralvivia.common.model.vehiclemaintenance.recallresponsearray.CampaignType;
import com.ralvivia.common.model.vehiclemaintenance.recallresponsearray.MfrRecallStatus;
import com.ralvivia.common.model.vehiclemaintenance.recallresponsearray.Recall;
import com.ralvivia.common.model.vehiclemaintenance.subscriptionmessage.SubscriptionMessageDetails;
import com.ralvivia.common.module.dashboard.dashboardhelpers.DashboardHelper;
import com.ralvivia.common.utils.SharedPreferencesUtility;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.DateUtils;

import config.AppConfig;
import helpers.FeatureToggles;
import helpers.StateNameResolver;
import listeners.MessageStatusListener;
import logging.AppLogger;
import notifications.InboxNotifier;
import reminders.ReminderStore;
import session.AppSession;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class responsible for all inbox messages. The inbox messages are fetched from server
 * or loaded from database. This class talks to the db to fetch messages from db
 * and stores them back to db after fetching from server.
 */
public class InboxManager {


    /**
     * Vehicles delivered by the last loadCachedVehicles emission. getAllVins and getVinsByCountry
     * fall back to this list when the session has no vehicles or the device is offline. It is null
     * until the first cache read emits.
     */
    private List vehicleModels;
    /**
     * Number of US VINs put into the request by the last successful buildUsRecallRequest.
     * parseUsRecallJson uses it to choose the response shape: above 1 it expects a "Recall" array,
     * otherwise a single "Recall" object. Example: two US VINs give vinCount 2 and the array
     * branch.
     */
    private int vinCount = 0;
    /**
     * Matches a paired tag with content, a self-closing tag, or a named entity such as &amp;.
     * DOTALL lets the content between paired tags span lines, and that part is greedy, so it runs
     * to the last closing tag in the string.
     */
    private static final Pattern xmlTagPattern = Pattern.compile(
            "(<\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)>.*</\\w+>)|(<\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/>)|(&[a-zA-Z][a-zA-Z0-9]+;)",
            Pattern.DOTALL);
    /**
     * Cleared through setInboxLoading by the Canada recall onNext and onError callbacks, and
     * exposed through isInboxLoading; nothing in this class sets it to true.
     */
    private boolean inboxLoading;
    /**
     * Reset to false at the start of each loadCanadaRecalls call and set true when at least one
     * Canadian VIN is found. It is not cleared when the fetch finishes, so it means "a fetch was
     * started in the latest call".
     */
    private boolean canadaRecallLoading;
    /**
     * Same pattern for the US request: loadUsRecalls resets it to false and buildUsRecallRequest
     * sets it true when US VINs exist.
     */
    private boolean usRecallLoading;
    // Set once the US / Canada recall request has finished, whether it succeeded or not
    private boolean usRecallDone = false;
    private boolean canadaRecallDone = false;
    /**
     * Gate read by notifyDashboardIfReady. It is set by the vehicle-message load and save
     * callbacks, or directly in callInboxMessageApis when vehicle messaging is disabled.
     */
    private boolean vehicleMessagesDone = false;
    /**
     * Fourth gate in notifyDashboardIfReady, written only through setSubscriptionMessagesDone.
     * refreshInbox and every loadCachedVehicles emission set it to true. resetLoadingFlags does
     * not clear it, so a value from an earlier cycle carries over.
     */
    private boolean subscriptionMessagesDone = false;
    /**
     * Accumulator for the reminders built in one loadSubscriptionMessages run, replaced with a
     * fresh list at the start of each run. The createExpiryReminder methods add to it, so they can
     * only run after that assignment; before the first run it is null.
     */
    private List subscriptionMessages = null;
    /**
     * Receiver for progress and result callbacks in postMessageStatus; it may be null, and every
     * use checks for that first.
     */
    private SelectNameMatcher callback;
    /**
     * Required to be true before notifyDashboardIfReady shows the new-message notification.
     * resetLoadingFlags and loadAllVehicleMessages set it to false, and only setAllMessagesLoading
     * can set it to true.
     */
    private boolean allMessagesLoading = false;
    /**
     * Set when the inbox data came from the local database (loadRecallMessages,
     * loadVehicleMessages), which blocks the new-message notification. resetLoadingFlags clears it
     * at the start of a network cycle.
     */
    private boolean notificationSuppressed = false;

    private static InboxManager instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards. The
     * internal callbacks also go through getInstance, so every flag and list here is state shared
     * by all callers.
     */
    public static InboxManager getInstance() {
        if (instance == null) {
            instance = new InboxManager();
        }
        return instance;
    }


    /**
     * Construct Subscription Expiry Message
     */
    private SubscriptionMessageDetails createSubscriptionMessage(String vin, VmProfilePackage vmProfilePackage, String identifier, String expirationDate) {
        // Every reminder built here has read status "Y", the origin "Subscription Expiry", and a
        // localized title and body. Only the VIN, id, package name and the reminder date chosen by
        // the caller differ between reminders.
        SubscriptionMessageDetails subscriptionMessageDetails = new SubscriptionMessageDetails();
        subscriptionMessageDetails.setVin(vin);
        subscriptionMessageDetails.setStatus("success");
        subscriptionMessageDetails.setId(identifier);
        subscriptionMessageDetails.setOrigin("Subscription Expiry");
        subscriptionMessageDetails.setReadStatus("Y");
        subscriptionMessageDetails.setTimeStamp(expirationDate);
        subscriptionMessageDetails.setPackageName(vmProfilePackage.getPackageName());
        subscriptionMessageDetails.setDeleted(false);
        subscriptionMessageDetails.setTitle(AppUtils.getLocalizedString("subscription_expiring_soon"));
        subscriptionMessageDetails.setMessage(AppUtils.getLocalizedString("subscription_expiry_message"));

        return subscriptionMessageDetails;
    }

    /**
     * Builds at most one reminder for this VIN, and only when reminders are enabled for it and it
     * has profile packages. The reminder reaches the inbox through the subscriptionMessages list
     * filled by the createExpiryReminder methods; the value returned here is used only for the
     * debug log.
     */
    private void formSubscriptionExpiryMessage(String vin) {

        ArrayList vmProfilePackageList = StateNameResolver.getProfilePackages(
                vin);

        SubscriptionMessageDetails subscriptionMessageDetails = null;
        if (AppConfig.getInstance().isSubscriptionReminderEnabled(vin) && !vmProfilePackageList.isEmpty()) {
            subscriptionMessageDetails = findExpiringSubscription(vin, subscriptionMessageDetails, vmProfilePackageList);
        }
        AppLogger.getInstance().debug(
                "InboxLog", "Called formSubscriptionExpiryMessages "
                        + (subscriptionMessageDetails != null ? subscriptionMessageDetails.getVin() : null));
    }

    public void setInboxLoading(boolean inboxLoading) {
        this.inboxLoading = inboxLoading;
    }

    /**
     * A package qualifies when it is non-null, has an enrollment end date, and either auto-renewal
     * is not "Y" or the feature toggle ignores auto-renewal. The first qualifying package with 45
     * days or fewer left decides the result, and the method returns there even if the
     * ReminderStore entry blocks every reminder. Example: a non-renewing package ending in 20 days
     * gives daysLeft 20, which can only produce the 45-day reminder.
     */
    private SubscriptionMessageDetails findExpiringSubscription(String vin, SubscriptionMessageDetails subscriptionMessageDetails, ArrayList vmProfilePackageList) {
        for (Object o : vmProfilePackageList) {
            VmProfilePackage vmProfilePackage = (VmProfilePackage) o;
            if (vmProfilePackage != null && !TextUtils.isEmpty(vmProfilePackage.getEnrollmentEndDate())
                    && (FeatureToggles.isAutoRenewalIgnored(vin)
                    || !"Y".equalsIgnoreCase(vmProfilePackage.getAutoRenewal()))) {
                Date endDate = AppUtils.parseDate(vmProfilePackage.getEnrollmentEndDate());
                if (endDate != null) {
                    long endTimestamp = endDate.getTime();
                    long currentTimestamp = DateUtils.getCurrentTimeMillis();
                    // Truncates toward zero, so an end date 36 hours away gives 1, and one that
                    // passed 12 hours ago gives 0. Dates further in the past give negative values.
                    long daysLeft = daysBetween(currentTimestamp, endTimestamp);

                    // The three windows do not overlap: 16 to 45 days uses the 45-day reminder, 2
                    // to 15 the 15-day one, and 1 or less, expired dates included, the final one.
                    // Each call receives the previous result, so the one window that matches
                    // supplies the returned reminder.
                    if (daysLeft <= 45) {
                        subscriptionMessageDetails = createExpiryReminder45(vin, null, vmProfilePackage, endDate, daysLeft);
                        subscriptionMessageDetails = createExpiryReminder15(vin, subscriptionMessageDetails, vmProfilePackage, endDate, daysLeft);
                        subscriptionMessageDetails = createExpiryReminder1(vin, subscriptionMessageDetails, vmProfilePackage, endDate, daysLeft);
                        return subscriptionMessageDetails;
                    }
                }
            }
        }
        return subscriptionMessageDetails;
    }

    /**
     * Returns the whole days from date1 to date2, truncated, and negative when date2 is earlier.
     * Example: two timestamps 2.9 days apart give 2.
     */
    private long daysBetween(long date1, long date2) {
        return TimeUnit.MILLISECONDS.toDays(date2 - date1);
    }

    /**
     * Acts only for 16 to 45 days left, since the caller has already limited daysLeft to 45 or
     * less. The id includes the package name, but the ReminderStore key is only "45" plus the VIN,
     * so one stored entry blocks this reminder for every package of that VIN. The reminder date is
     * 45 days before the end date.
     */
    private SubscriptionMessageDetails createExpiryReminder45(String vin, SubscriptionMessageDetails subscriptionMessageDetails, VmProfilePackage vmProfilePackage, Date dateObj, long daysLeft) {
        if (daysLeft > 15) {
            String identifier = "45" + vin + vmProfilePackage.getPackageName();
            String key = "45" + vin;
            if (ReminderStore.getInstance().get(key) == null) {
                String expirationDate = InboxManager.formatDaysBefore(45, dateObj);
                SubscriptionMessageDetails messageDetails = createSubscriptionMessage(vin, vmProfilePackage, identifier, expirationDate);

                subscriptionMessages.add(messageDetails);

                // The system notification fires only on exactly day 45 and only when the app was
                // not opened from an inbox notification. Otherwise the launched-from-notification
                // flag is cleared. Example: daysLeft 30 adds the reminder with no notification and
                // resets the flag.
                if (daysLeft == 45 && !AppSession.getInstance().getInboxData().isLaunchedFromInboxNotification()) {
                    InboxNotifier.showExpiryNotification();
                } else {
                    AppSession.getInstance().getInboxData().setLaunchedFromInboxNotification(false);
                }
                return messageDetails;
            }
        }
        return subscriptionMessageDetails;
    }

    /**
     * Covers 2 to 15 days left, using the key "15" plus the VIN and a reminder date 15 days before
     * the end. The notification fires only when exactly 15 days remain.
     */
    private SubscriptionMessageDetails createExpiryReminder15(String vin, SubscriptionMessageDetails subscriptionMessageDetails, VmProfilePackage vmProfilePackage, Date dateObj, long daysLeft) {
        if (daysLeft <= 15 && daysLeft > 1) {
            String identifier = "15" + vin + vmProfilePackage.getPackageName();
            String key = "15" + vin;
            if (ReminderStore.getInstance().get(key) == null) {
                String expirationDate = InboxManager.formatDaysBefore(15, dateObj);
                SubscriptionMessageDetails messageDetails = createSubscriptionMessage(vin, vmProfilePackage, identifier, expirationDate);

                subscriptionMessages.add(messageDetails);

                if (daysLeft == 15 && !AppSession.getInstance().getInboxData().isLaunchedFromInboxNotification()) {
                    InboxNotifier.showExpiryNotification();
                } else {
                    AppSession.getInstance().getInboxData().setLaunchedFromInboxNotification(false);
                }
                return messageDetails;
            }
        }
        return subscriptionMessageDetails;
    }

    /**
     * Covers 1 day or less, including packages that have already expired, and dates the reminder
     * on the end date itself. The notification fires only when daysLeft is 0. Because of
     * truncation, that means an end within the next 24 hours or up to 24 hours past.
     */
    private SubscriptionMessageDetails createExpiryReminder1(String vin, SubscriptionMessageDetails subscriptionMessageDetails, VmProfilePackage vmProfilePackage, Date dateObj, long daysLeft) {
        if (daysLeft <= 1) {
            String identifier = "1" + vin + vmProfilePackage.getPackageName();
            String key = "1" + vin;
            if (ReminderStore.getInstance().get(key) == null) {
                String expirationDate = InboxManager.formatDaysBefore(0, dateObj);
                SubscriptionMessageDetails messageDetails = createSubscriptionMessage(vin, vmProfilePackage, identifier, expirationDate);

                subscriptionMessages.add(messageDetails);

                if (daysLeft == 0 && !AppSession.getInstance().getInboxData().isLaunchedFromInboxNotification()) {
                    InboxNotifier.showExpiryNotification();
                } else {
                    AppSession.getInstance().getInboxData().setLaunchedFromInboxNotification(false);
                }
                return messageDetails;
            }
        }
        return subscriptionMessageDetails;
    }

    /**
     * Formats the date lying the given number of days before the given date.
     */
    public static String formatDaysBefore(int days, Date date) {
        // Works in the default time zone and subtracts calendar days, so the time of day is kept.
        // Example: days 15 applied to day 50 of the year at 09:00 gives day 35 at 09:00. The
        // result has no zone and uses the same pattern that addSubscriptionExpiryDetails parses
        // back.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Fixed identifier passed as the app id to both recall APIs and written into the US request
     * body.
     */
    private String getAppPackageName() {
        return "YOUR_APP_ID";
    }

    /**
     * Schedules the periodic worker to run once a day while connected.
     */
    public void schedulePeriodicWork() {
        // Enqueues a 24-hour periodic job that needs a connected network, under the unique name
        // "periodic_work". With the KEEP policy, a repeat call while that work is scheduled leaves
        // the existing schedule and its period untouched.
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        WorkRequest.Builder builder = new PeriodicWorkRequest.Builder(PeriodicWorker.class, 24L, TimeUnit.HOURS);
        builder.setConstraints(constraints);
        PeriodicWorkRequest workRequest = (PeriodicWorkRequest) builder.build();
        WorkManager workManager = WorkManager.getInstance();
        Objects.requireNonNull(workManager);
        workManager.enqueueUniquePeriodicWork("periodic_work", ExistingPeriodicWorkPolicy.KEEP, workRequest);
    }

    /**
     * Get all Vins from vmAppSession
     */
    public List getAllVins() {
        // Uses the cached vehicle list when the session list is null or empty, or whenever the
        // device is offline, even if the session has vehicles. loadCachedVehicles assigns
        // vehicleModels inside its callback. The fallback therefore sees a fresh list only if the
        // repository emits synchronously; otherwise it sees the previous list or null. Only
        // vehicles accepted by StateNameResolver.isEligibleVehicle contribute their VIN.
        List vins = new ArrayList();
        List<VmVehicleModel> userVinList = AppSession.getInstance().getVehicleData().getVehicleModelList();
        if (userVinList == null || userVinList.isEmpty() || !HondaApplication.getInstance().isOnline()) {
            loadCachedVehicles();
            userVinList = vehicleModels;
        }
        if (userVinList != null && !userVinList.isEmpty()) {
            for (VmVehicleModel vehicleModel : userVinList) {
                if (StateNameResolver.isEligibleVehicle(vehicleModel.getRelationshipStatus(),
                        vehicleModel.getDivisionName())) {
                    vins.add(vehicleModel.getVIN());
                }
            }
        }
        AppLogger.getInstance().debug("InboxLog", "Called getAllVin " + vins.size());
        return vins;
    }

    public void setVehicleMessagesDone(boolean vehicleMessagesDone) {
        this.vehicleMessagesDone = vehicleMessagesDone;
    }

    public void setCallback(SelectNameMatcher callback) {
        this.callback = callback;
    }

    /**
     * Loads the mapping asset again on every call, and that load throws a RuntimeException if the
     * asset cannot be opened. The loop does not stop at a match, so when several items match the
     * key case-insensitively, the last one's code is returned. The result is null when none match.
     */
    public String findSabCode(String key) {
        MinderMessageMapping messageMapping = loadMinderMessageMapping();
        String sabCode = null;

        if (messageMapping != null) {
            List<MinderMessage> messages = messageMapping.getMessages();

            for (MinderMessage message : messages) {
                if (message.getItem().equalsIgnoreCase(key)) {
                    sabCode = message.getSabCode();
                }
            }
        }
        return sabCode;
    }

    /**
     * Rebuilds the inbox from the database. The current subscription gate is saved and then forced
     * to true before the loads start, so the recall and subscription reads can build the list
     * without waiting. loadVehicleMessages restores the saved value after it delivers.
     */
    public void refreshInbox() {
        boolean isSubscriptionExpiryPresent = subscriptionMessagesDone;
        setSubscriptionMessagesDone(true);
        loadRecallMessages();
        loadSubscriptionExpiryMessages();
        loadVehicleMessages(isSubscriptionExpiryPresent);
    }

    /**
     * Load recall messages from db and notify the dashboard
     */
    public void loadRecallMessages() {
        // Cached recalls set both recall gates and notificationSuppressed, so a list built from
        // database data never raises the new-message notification. The error path does the same,
        // so a failed read still lets the inbox build. A null list in onNext changes nothing.
        MessageRepository.getInstance().getRecalls().subscribe(new Observer<List<VmRecall>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(List<VmRecall> vmRecall) {
                if (vmRecall != null) {
                    AppSession.getInstance().getInboxData().setVmRecall(null);
                    AppSession.getInstance().getInboxData().setVmRecall(vmRecall);
                    usRecallDone = true;
                    canadaRecallDone = true;
                    notificationSuppressed = true;
                    notifyDashboardIfReady();

                }
            }

            @Override
            public void onError(Throwable e) {
                usRecallDone = true;
                canadaRecallDone = true;
                notificationSuppressed = true;
                notifyDashboardIfReady();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Puts cached reminders into the session and tries to build. It sets no gate and ignores
     * errors, so the build depends on subscriptionMessagesDone already being true, which
     * refreshInbox arranges before calling this.
     */
    private void loadSubscriptionExpiryMessages() {
        MessageRepository.getInstance().getSubscriptionMessages().subscribe(new Observer<List<VmSubscriptionExpiryMessage>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(List<VmSubscriptionExpiryMessage> vmSubscriptionExpiryMessages) {
                if (vmSubscriptionExpiryMessages != null) {
                    AppSession.getInstance().getInboxData().setVmSubscriptionExpiryMessages(vmSubscriptionExpiryMessages);
                    notifyDashboardIfReady();
                }

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Skipped entirely in demo mode. Each run starts a new accumulator and builds at most one
     * reminder per eligible VIN. The reminders are saved only when at least one was built; with
     * none, the session's earlier reminder list stays as it was.
     */
    public void loadSubscriptionMessages() {
        if (!AppUtils.isDemoMode()) {
            subscriptionMessages = new ArrayList();
            List userVins = getAllVins();

            for (int i = 0; i < userVins.size(); i++) {
                formSubscriptionExpiryMessage((String) userVins.get(i));
            }
            if (!subscriptionMessages.isEmpty()) {
                saveSubscriptionMessagesToDb(subscriptionMessages);
            }
        }
    }

    /**
     * Both callbacks first mark vehicle messages done and suppress the notification, then call
     * notifyDashboardIfReady, and only then restore the subscription gate captured by
     * refreshInbox. The build therefore sees the gate still forced to true, and the earlier value
     * returns afterwards.
     */
    private void loadVehicleMessages(boolean isSubscriptionExpiryPresent) {
        MessageRepository.getInstance().getVehicleMessages().subscribe(new Observer<List<VmVehicleMessage>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(List<VmVehicleMessage> vmVehicleMessages) {
                if (vmVehicleMessages != null) {
                    AppSession.getInstance().getInboxData().setVmVehicleMessages(vmVehicleMessages);
                    vehicleMessagesDone = true;
                    notificationSuppressed = true;
                    notifyDashboardIfReady();
                    setSubscriptionMessagesDone(isSubscriptionExpiryPresent);
                }

            }

            @Override
            public void onError(Throwable e) {
                vehicleMessagesDone = true;
                notificationSuppressed = true;
                notifyDashboardIfReady();
                setSubscriptionMessagesDone(isSubscriptionExpiryPresent);

            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Each emission replaces vehicleModels and sets the subscription gate to true, and that can
     * happen during any getAllVins or getVinsByCountry call that falls back to the cache. Errors
     * are only logged and leave vehicleModels unchanged.
     */
    private void loadCachedVehicles() {
        AppLogger.getInstance().debug("InboxLog", "AppStateContext: getCachedVehiclesFromDb");
        StateNameResolver.getCachedVehicles().subscribe(new Observer<List<VmVehicleModel>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(List<VmVehicleModel> vehicleList) {
                vehicleModels = vehicleList;
                // Every emission from the vehicle cache opens the subscription gate, regardless of
                // whether any reminders exist.
                getInstance().setSubscriptionMessagesDone(true);
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.getInstance().debug("InboxLog", "AppStateContext: getCachedVehiclesFromDb error" + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Saves the parsed recalls and stores the repository's returned list in the session. On
     * completion or on error, it sets the gate that matches the country code, then tries to build.
     * Only "CA" and "US" map to a gate; any other code sets neither.
     */
    private void saveRecallsToDb(Recall[] recallList, final String country_code) {
        MessageRepository.getInstance().saveRecalls(recallList).subscribe(new Observer<List<VmRecall>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(List<VmRecall> vmRecall) {
                AppSession.getInstance().getInboxData().setVmRecall(null);
                AppSession.getInstance().getInboxData().setVmRecall(vmRecall);
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.getInstance().debug("InboxLog", "Called saveRecallDataToDb - onError");
                if ("CA".equalsIgnoreCase(country_code)) {
                    canadaRecallDone = true;
                } else if ("US".equalsIgnoreCase(country_code)) {
                    usRecallDone = true;
                }
                notifyDashboardIfReady();
            }

            @Override
            public void onComplete() {
                AppLogger.getInstance().debug("InboxLog", "Called saveRecallDataToDb - onComplete");
                if ("CA".equalsIgnoreCase(country_code)) {
                    canadaRecallDone = true;
                } else if ("US".equalsIgnoreCase(country_code)) {
                    usRecallDone = true;
                }
                notifyDashboardIfReady();
            }
        });
    }

    /**
     * The list passed in holds MessageDetailResponse objects from loadAllVehicleMessages. The
     * session list is replaced with whatever the repository emits, and the vehicle-message gate is
     * set on completion or on error before a build is attempted.
     */
    private void saveVehicleMessagesToDb(List vehicleMessages) {
        MessageRepository.getInstance().saveVehicleMessages(vehicleMessages).subscribe(new Observer<List<VmVehicleMessage>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(List<VmVehicleMessage> vmVehicleMessage) {
                AppLogger.getInstance().debug("InboxLog", "Called saveVehicleMessagesDataToDb - onNext");
                AppSession.getInstance().getInboxData().setVmVehicleMessages(vmVehicleMessage);
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.getInstance().debug("InboxLog", "Called saveVehicleMessagesDataToDb - onError");
                vehicleMessagesDone = true;
                notifyDashboardIfReady();
            }

            @Override
            public void onComplete() {
                AppLogger.getInstance().debug("InboxLog", "Called saveVehicleMessagesDataToDb - onComplete");
                vehicleMessagesDone = true;
                notifyDashboardIfReady();
            }
        });
    }

    /**
     * Stores the saved reminders in the session and tries to build on completion or on error. It
     * sets no gate, so the subscription gate must already be true for that build to go ahead.
     */
    private void saveSubscriptionMessagesToDb(List subscriptionExpiryMessages) {
        MessageRepository.getInstance().saveSubscriptionMessages(subscriptionExpiryMessages).subscribe(new Observer<List<VmSubscriptionExpiryMessage>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(List<VmSubscriptionExpiryMessage> vmSubscriptionExpiryMessage) {
                AppLogger.getInstance().debug("InboxLog", "Called saveVehicleMessagesDataToDb - onNext");
                AppSession.getInstance().getInboxData().setVmSubscriptionExpiryMessages(vmSubscriptionExpiryMessage);
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.getInstance().debug("InboxLog", "Called saveSubscriptionMessagesDataToDb - onError");
                notifyDashboardIfReady();
            }

            @Override
            public void onComplete() {
                AppLogger.getInstance().debug("InboxLog", "Called saveSubscriptionMessagesDataToDb - onComplete");
                notifyDashboardIfReady();
            }
        });
    }

    /**
     * Construct the List of Inbox Message details
     */
    private void constructVmInboxMessages() {
        // Builds a new list on every call in a fixed order. Vehicle messages come first, then
        // subscription reminders, then recalls. Then, for each cached remote-dashboard response,
        // its warning lamps and then its maintenance minder follow. The order between vehicles for
        // lamp and minder entries follows the HashMap's value iteration. The session list is
        // swapped only once the new list is complete.
        AppLogger.getInstance().debug("InboxLog", "constructVmInboxMessages() called");

        List vmInboxMessageDetailsList = new ArrayList();
        addVehicleMessages(vmInboxMessageDetailsList, AppSession.getInstance().getInboxData().getVmVehicleMessages());
        addSubscriptionExpiryDetails(vmInboxMessageDetailsList, AppSession.getInstance().getInboxData().getVmSubscriptionExpiryMessages());
        addRecalls(vmInboxMessageDetailsList, AppSession.getInstance().getInboxData().getVmRecall());

        HashMap<String, VmRemoteDashBoardResponse> userVinToRemoteResponseMap = AppSession.getInstance().getInboxData().getVmRemoteDashBoardResponseMap();
        if (userVinToRemoteResponseMap != null && userVinToRemoteResponseMap.size() > 0) {
            for (VmRemoteDashBoardResponse vmRemoteDashBoardResponse : userVinToRemoteResponseMap.values()) {
                AppLogger.getInstance().debug("InboxLog", "vmRemoteDashBoardResponse not null ");

                VmWarningLamps vmWarningLamps = vmRemoteDashBoardResponse.getWarningLamps();
                AppLogger.getInstance().debug("InboxLog", "WL vmRemoteDashBoardResponse vmWarningLamps " + vmWarningLamps);
                addWarningLampDetails(vmInboxMessageDetailsList, vmRemoteDashBoardResponse, vmWarningLamps);

                VmMaintenanceMinder vmMaintenanceMinder = vmRemoteDashBoardResponse.getMaintenanceMinder();
                addMaintenanceMinder(vmInboxMessageDetailsList, vmRemoteDashBoardResponse, vmMaintenanceMinder);
            }

            AppLogger.getInstance().debug("InboxLog", "VmInboxMessageDetails " + vmInboxMessageDetailsList.size());
        }
        AppSession.getInstance().getInboxData().setVmInboxMessageDetailsList(null);
        AppSession.getInstance().getInboxData().setVmInboxMessageDetailsList(vmInboxMessageDetailsList);
    }

    /**
     * Reminders are typed "Vehicle Message", so the filters treat them the same as server vehicle
     * messages. Dates are converted from the pattern formatDaysBefore writes to MM/dd/yyyy, and
     * the raw value is kept when conversion yields an empty string. An exception stops the loop
     * but keeps the entries already added.
     */
    private void addSubscriptionExpiryDetails(List vmInboxMessageDetailsList, List subscriptionExpiryMessages) {

        if (subscriptionExpiryMessages != null) {
            AppLogger.getInstance().debug("InboxLog", "vmSubscriptionExpiryMessagesList not null");
            try {
                for (VmSubscriptionExpiryMessage msg : (List<VmSubscriptionExpiryMessage>) subscriptionExpiryMessages) {
                    VmInboxMessageDetails vmInboxMessageDetails = new VmInboxMessageDetails();
                    vmInboxMessageDetails.setVin(msg.getVin());
                    vmInboxMessageDetails.setMessageId(msg.getId());
                    vmInboxMessageDetails.setMessage(msg.getMessage());
                    String convertedDate = DateUtils.convertDateFormat(
                            msg.getTimeStamp(), "yyyy-MM-dd'T'HH:mm:ss",
                            "MM/dd/yyyy");
                    if (TextUtils.isEmpty(convertedDate)) {
                        vmInboxMessageDetails.setTimeStamp(msg.getTimeStamp());
                    } else {
                        vmInboxMessageDetails.setTimeStamp(convertedDate);
                    }
                    vmInboxMessageDetails.setTitle(msg.getTitle());
                    vmInboxMessageDetails.setMessageOrigin(msg.getOrigin());
                    vmInboxMessageDetails.setDeleted(msg.isDeleted());
                    vmInboxMessageDetails.setMessageType("Vehicle Message");
                    vmInboxMessageDetails.setReadStatus(msg.getReadStatus());
                    vmInboxMessageDetailsList.add(vmInboxMessageDetails);
                }
            } catch (Exception e) {
                AppLogger.getInstance().debug("InboxLog", "vmSubscriptionExpiryMessagesList Exception" + e.getMessage());
                AppUtils.logException(e);
            }
            AppLogger.getInstance().debug("InboxLog", "vmSubscriptionExpiryMessagesList " + vmInboxMessageDetailsList.size());
        }
    }

    /**
     * Produces one inbox entry per message inside every category of every vehicle message. Unlike
     * the reminder and recall paths, there is no try/catch, so an exception here propagates to the
     * caller.
     */
    private void addVehicleMessages(List vmInboxMessageDetailsList, List vmVehicleMessages) {

        if (vmVehicleMessages != null) {
            AppLogger.getInstance().debug("InboxLog", "vmVehicleMessageList not null");
            for (VmVehicleMessage vmVehicleMessage : (List<VmVehicleMessage>) vmVehicleMessages) {
                for (VmCategories vmCategories : vmVehicleMessage.getCategories()) {
                    addVehicleMessageDetails(vmInboxMessageDetailsList, vmVehicleMessage, vmCategories);
                }
            }
            AppLogger.getInstance().debug("InboxLog", "vmVehicleMessageList " + vmInboxMessageDetailsList.size());
        }

    }

    /**
     * Copies the id, text, title, origin and read status, and converts the timestamp the same way
     * as reminders. The deleted flag is not copied.
     */
    private static void addVehicleMessageDetails(List list, VmVehicleMessage vmVehicleMessage, VmCategories vmCategories) {
        for (VmMessages vmMessages : vmCategories.getMessages()) {
            VmInboxMessageDetails vmInboxMessageDetails = new VmInboxMessageDetails();
            vmInboxMessageDetails.setVin(vmVehicleMessage.getVin());
            vmInboxMessageDetails.setMessageId(vmMessages.getId());
            vmInboxMessageDetails.setMessage(vmMessages.getMessage());

            String convertedDate = DateUtils.convertDateFormat(
                    vmMessages.getTimeStamp(), "yyyy-MM-dd'T'HH:mm:ss",
                    "MM/dd/yyyy");
            if (TextUtils.isEmpty(convertedDate)) {
                vmInboxMessageDetails.setTimeStamp(vmMessages.getTimeStamp());
            } else {
                vmInboxMessageDetails.setTimeStamp(convertedDate);
            }

            vmInboxMessageDetails.setTitle(vmMessages.getTitle());
            vmInboxMessageDetails.setMessageOrigin(vmMessages.getOrigin());
            vmInboxMessageDetails.setMessageType("Vehicle Message");
            vmInboxMessageDetails.setReadStatus(vmMessages.getReadStatus());
            list.add(vmInboxMessageDetails);
        }
    }

    /**
     * Scans the language entries until one matches the device language. Any "en" entry seen before
     * that point also sets the default flag. Example: with device language "fr" and data [en, fr],
     * both flags end up true and the locale path wins; with data [en] only the English path is
     * used. The closing log runs even when the lamps are null.
     */
    private void addWarningLampDetails(List vmInboxMessageDetailsList, VmRemoteDashBoardResponse vmRemoteDashBoardResponse, VmWarningLamps vmWarningLamps) {

        if (vmWarningLamps != null) {
            AppLogger.getInstance().debug("InboxLog", "vmWarningLamps not null ");
            boolean hasLocaleLanguageData = false;
            boolean hasDefaultLanguageData = false;
            List<VmWarningLampsData> vmWarningLampsDataList = vmWarningLamps.getData();
            for (VmWarningLampsData vmWarningLampsData : vmWarningLampsDataList) {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase(vmWarningLampsData.getLanguageCode())) {
                    hasLocaleLanguageData = true;
                    break;
                }
                if ("en".equalsIgnoreCase(vmWarningLampsData.getLanguageCode())) {
                    hasDefaultLanguageData = true;
                }
            }
            addWarningLampsByLanguage(vmInboxMessageDetailsList, vmRemoteDashBoardResponse, vmWarningLamps, hasLocaleLanguageData, hasDefaultLanguageData);
        }
        AppLogger.getInstance().debug("InboxLog", "vmWarningLamps " + vmInboxMessageDetailsList.size());
    }

    /**
     * With a locale match, every data entry is passed on and addLocaleWarningLamps filters to the
     * device language itself. Without one, only "en" entries are used. If neither flag is set, no
     * lamp entries are added.
     */
    private void addWarningLampsByLanguage(List vmInboxMessageDetailsList, VmRemoteDashBoardResponse vmRemoteBoardResponse, VmWarningLamps vmWarningLamps, boolean hasLocaleLanguageData, boolean hasDefaultLanguageData) {
        List<VmWarningLampsData> vmWarningLampsDataList = vmWarningLamps.getData();
        for (VmWarningLampsData vmWarningLampsData : vmWarningLampsDataList) {
            if (hasLocaleLanguageData) {
                addLocaleWarningLamps(vmInboxMessageDetailsList, vmRemoteBoardResponse, vmWarningLamps, vmWarningLampsData);
            } else if (hasDefaultLanguageData && "en".equalsIgnoreCase(vmWarningLampsData.getLanguageCode())) {
                addEnglishWarningLamps(vmInboxMessageDetailsList, vmRemoteBoardResponse, vmWarningLamps, vmWarningLampsData);
            }
        }
    }

    /**
     * A lamp is added only if it has an English or a French title. Its text comes from
     * setWarningLampText, so the language of the data entry chosen here does not decide which
     * fields are shown. The id, ext-field code, priority, read status, lamp name and warning id
     * are copied as they are.
     */
    private void addLocaleWarningLamps(List inboxMessages, VmRemoteDashBoardResponse remoteResponse, VmWarningLamps warningLamps, VmWarningLampsData warningLampsData) {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase(warningLampsData.getLanguageCode())) {
            List<VmWarningLampsMessages> messages = warningLampsData.getMessages();
            for (VmWarningLampsMessages vmWarningLampsMessages : messages) {
                VmInboxMessageDetails vmInboxMessageDetails = new VmInboxMessageDetails();
                if (!TextUtils.isEmpty(vmWarningLampsMessages.getTitleString()) || !TextUtils.isEmpty(vmWarningLampsMessages.getTitleStringFrench())) {

                    vmInboxMessageDetails.setVin(remoteResponse.getVin());
                    vmInboxMessageDetails.setMessageType("Warning Lamp Minder");
                    setWarningLampTimestamp(warningLamps, vmInboxMessageDetails);

                    setWarningLampText(vmWarningLampsMessages, vmInboxMessageDetails);

                    vmInboxMessageDetails.setMessageId(vmWarningLampsMessages.getKeyId());
                    vmInboxMessageDetails.setSabCode(vmWarningLampsMessages.getExtField());
                    vmInboxMessageDetails.setPriority(vmWarningLampsMessages.getPriority());
                    vmInboxMessageDetails.setReadStatus(vmWarningLampsMessages.getReadStatus());
                    vmInboxMessageDetails.setLampName(vmWarningLampsMessages.getLampName());
                    vmInboxMessageDetails.setWarningID(vmWarningLampsMessages.getWarningId());
                    inboxMessages.add(vmInboxMessageDetails);
                }
            }
        }
    }

    /**
     * Same mapping as the locale path, used when only English data exists. Its timestamp helper
     * does not log an empty event date.
     */
    private void addEnglishWarningLamps(List inboxMessages, VmRemoteDashBoardResponse remoteResponse, VmWarningLamps warningLamps, VmWarningLampsData warningLampsData) {
        List<VmWarningLampsMessages> messages = warningLampsData.getMessages();
        for (VmWarningLampsMessages vmWarningLampsMessages : messages) {
            VmInboxMessageDetails vmInboxMessageDetails = new VmInboxMessageDetails();
            if (TextUtils.isEmpty(vmWarningLampsMessages.getTitleString()) && TextUtils.isEmpty(vmWarningLampsMessages.getTitleStringFrench())) {
                continue;
            }

            vmInboxMessageDetails.setVin(remoteResponse.getVin());
            vmInboxMessageDetails.setMessageType("Warning Lamp Minder");
            setWarningLampTimestampQuiet(warningLamps, vmInboxMessageDetails);

            setWarningLampText(vmWarningLampsMessages, vmInboxMessageDetails);

            vmInboxMessageDetails.setMessageId(vmWarningLampsMessages.getKeyId());
            vmInboxMessageDetails.setSabCode(vmWarningLampsMessages.getExtField());
            vmInboxMessageDetails.setPriority(vmWarningLampsMessages.getPriority());
            vmInboxMessageDetails.setReadStatus(vmWarningLampsMessages.getReadStatus());
            vmInboxMessageDetails.setLampName(vmWarningLampsMessages.getLampName());
            vmInboxMessageDetails.setWarningID(vmWarningLampsMessages.getWarningId());
            inboxMessages.add(vmInboxMessageDetails);
        }
    }

    /**
     * Event dates containing "T" are parsed as ISO with an offset, and all others as compact
     * yyyyMMddHHmmss. Both are rendered as MM/dd/yyyy. An empty event date gives an empty
     * timestamp and a log line.
     */
    private static void setWarningLampTimestamp(VmWarningLamps vmWarningLamps, VmInboxMessageDetails vmInboxMessageDetails) {
        if (TextUtils.isEmpty(vmWarningLamps.getEventDate())) {
            AppLogger.getInstance().debug("InboxLog", "Warning Lamp Event Date is empty:");
            vmInboxMessageDetails.setTimeStamp("");
        } else {
            if (vmWarningLamps.getEventDate().contains("T")) {
                vmInboxMessageDetails.setTimeStamp(DateUtils.
                        convertDateFormat(vmWarningLamps.getEventDate(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"
                                , "MM/dd/yyyy"));
            } else {
                vmInboxMessageDetails.setTimeStamp(DateUtils.
                        convertDateFormat(vmWarningLamps.getEventDate(), "yyyyMMddHHmmss"
                                , "MM/dd/yyyy"));
            }
        }
    }

    /**
     * Same conversion as setWarningLampTimestamp, without the log line for an empty date.
     */
    private static void setWarningLampTimestampQuiet(VmWarningLamps vmWarningLamps, VmInboxMessageDetails vmInboxMessageDetails) {
        if (TextUtils.isEmpty(vmWarningLamps.getEventDate())) {
            vmInboxMessageDetails.setTimeStamp("");
        } else {
            if (vmWarningLamps.getEventDate().contains("T")) {
                vmInboxMessageDetails.setTimeStamp(DateUtils.
                        convertDateFormat(vmWarningLamps.getEventDate(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"
                                , "MM/dd/yyyy"));
            } else {
                vmInboxMessageDetails.setTimeStamp(DateUtils.
                        convertDateFormat(vmWarningLamps.getEventDate(), "yyyyMMddHHmmss"
                                , "MM/dd/yyyy"));
            }
        }
    }

    /**
     * The English fields are used only when the device language is "en". Every other language, not
     * just French, gets the French title and message.
     */
    private static void setWarningLampText(VmWarningLampsMessages vmWarningLampsMessages, VmInboxMessageDetails vmInboxMessageDetails) {
        if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            vmInboxMessageDetails.setTitle(vmWarningLampsMessages.getTitleString());
            vmInboxMessageDetails.setMessage(vmWarningLampsMessages.getMessageString());
        } else {
            vmInboxMessageDetails.setTitle(vmWarningLampsMessages.getTitleStringFrench());
            vmInboxMessageDetails.setMessage(vmWarningLampsMessages.getMessageStringFrench());
        }
    }

    /**
     * Adds at most one entry for each dashboard response. The timestamp is empty when there is no
     * event date, and the mm codes and VIN are always copied. Whether the entry is actually added
     * is decided by selectMinderLanguage.
     */
    private void addMaintenanceMinder(List vmInboxMessageDetailsList, VmRemoteDashBoardResponse vmRemoteDashBoardResponse, VmMaintenanceMinder vmMaintenanceMinder) {
        if (vmMaintenanceMinder != null) {
            AppLogger.getInstance().debug("InboxLog", "vmMaintenanceMinder not null ");
            VmInboxMessageDetails vmInboxMessageDetails = new VmInboxMessageDetails();
            if (TextUtils.isEmpty(vmMaintenanceMinder.getEventDate())) {
                AppLogger.getInstance().debug("InboxLog", "MM Event Date is empty:");
                vmInboxMessageDetails.setTimeStamp("");
            } else {
                setMinderTimestamp(vmMaintenanceMinder, vmInboxMessageDetails);
            }
            vmInboxMessageDetails.setMmCodes(vmMaintenanceMinder.getMmCodes());
            vmInboxMessageDetails.setVin(vmRemoteDashBoardResponse.getVin());

            vmInboxMessageDetails.setMessageType("Maintenance Minder");
            List vmMaintenanceMinderDataList = vmMaintenanceMinder.getData();
            selectMinderLanguage(vmInboxMessageDetailsList, vmMaintenanceMinder, vmInboxMessageDetails, vmMaintenanceMinderDataList);
        }
    }

    /**
     * Proceeds only when the first data entry has an English title. It then runs the same language
     * scan as the warning lamps: it stops at the device language and records any "en" entry seen
     * before that.
     */
    private void selectMinderLanguage(List vmInboxMessageDetailsList, VmMaintenanceMinder vmMaintenanceMinder, VmInboxMessageDetails vmInboxMessageDetails, List vmMaintenanceMinderDataList) {
        if (hasMinderTitle(vmMaintenanceMinderDataList)) {
            boolean hasLocaleLanguageData = false;
            boolean hasDefaultLanguageData = false;
            for (VmMaintenanceMinderData vmMaintenanceMinderData : vmMaintenanceMinder.getData()) {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase(vmMaintenanceMinderData.getLanguageCode())) {
                    AppLogger.getInstance().debug("InboxLog", "hasLocaleLanguageData true ");
                    hasLocaleLanguageData = true;
                    break;
                }
                if ("en".equalsIgnoreCase(vmMaintenanceMinderData.getLanguageCode())) {
                    AppLogger.getInstance().debug("InboxLog", "hasDefaultLanguageData true ");
                    hasDefaultLanguageData = true;
                }
            }
            addMinderDetails(vmInboxMessageDetailsList, vmMaintenanceMinder, vmInboxMessageDetails, hasLocaleLanguageData, hasDefaultLanguageData);
        }
    }

    /**
     * Checks only the first data entry, so a minder whose first entry lacks an English title adds
     * nothing, even if later entries have one.
     */
    private static boolean hasMinderTitle(List minderDataList) {
        return minderDataList != null && !minderDataList.isEmpty() && minderDataList.get(0) != null
                && !TextUtils.isEmpty(((VmMaintenanceMinderData) minderDataList.get(0)).getTitleString());
    }

    /**
     * Stops at the first data entry for which a helper adds the shared inboxMessage object, so the
     * minder gives at most one inbox entry. With the locale flag, only entries in the device
     * language qualify; otherwise the first "en" entry is used.
     */
    private void addMinderDetails(List inboxMessages, VmMaintenanceMinder minderResponse, VmInboxMessageDetails inboxMessage, boolean hasLocaleLanguageData, boolean hasDefaultLanguageData) {
        boolean added = false;
        for (VmMaintenanceMinderData vmMaintenanceMinderData : minderResponse.getData()) {
            if (hasLocaleLanguageData) {
                added = addLocaleMinder(inboxMessages, minderResponse, inboxMessage, vmMaintenanceMinderData);
            } else if (hasDefaultLanguageData) {
                added = addDefaultLanguageMinder(inboxMessages, inboxMessage, vmMaintenanceMinderData);
            }
            if (added) {
                break;
            }
        }
    }

    /**
     * Builds the body from the header, each mm string, and the footer, each followed by a newline.
     * Example: header H, items A and B, footer F give "H\nA\nB\nF\n". The header and footer switch
     * to the French fields for any device language other than "en".
     */
    private boolean addDefaultLanguageMinder(List inboxMessages, VmInboxMessageDetails inboxMessage, VmMaintenanceMinderData minderData) {
        AppLogger.getInstance().debug("InboxLog", "inside hasDefaultLanguageData true ");
        if ("en".equalsIgnoreCase(minderData.getLanguageCode())) {
            inboxMessage.setTitle(minderData.getTitleString());
            StringBuilder messageBuilder = new StringBuilder();
            if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                messageBuilder.append(minderData.getHeaderString()).append("\n");
            } else {
                messageBuilder.append(minderData.getHeaderStringFrench()).append("\n");
            }
            for (VmMaintenanceMinderMessages vmMaintenanceMinderMessages : minderData.getMessages()) {
                AppLogger.getInstance().debug("InboxLog", "vmMaintenanceMinderMessages.getMmString()  " + vmMaintenanceMinderMessages.getMmString());
                messageBuilder.append(vmMaintenanceMinderMessages.getMmString())
                        .append("\n");
            }
            if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                messageBuilder.append(minderData.getFooterString()).append("\n");
            } else {
                messageBuilder.append(minderData.getFooterStringFrench()).append("\n");
            }

            inboxMessage.setMessage(messageBuilder.toString());
            inboxMessage.setMessageId(minderData.getKeyId());
            inboxMessage.setPriority(minderData.getDisplayPriority());
            inboxMessage.setReadStatus(minderData.getReadStatus());
            inboxMessages.add(inboxMessage);
            return true;
        }
        return false;
    }

    /**
     * Unlike the English path, the mm strings come from appendMinderMessages. That method gathers
     * the items from every data entry in the device language, so two entries sharing that language
     * both contribute their items to this one message.
     */
    private boolean addLocaleMinder(List inboxMessages, VmMaintenanceMinder minderResponse, VmInboxMessageDetails inboxMessage, VmMaintenanceMinderData minderData) {
        AppLogger.getInstance().debug("InboxLog", "inside hasLocaleLanguageData true ");
        if (Locale.getDefault().getLanguage().equalsIgnoreCase(minderData.getLanguageCode())) {
            inboxMessage.setTitle(minderData.getTitleString());
            StringBuilder messageBuilder = new StringBuilder();
            if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                messageBuilder.append(minderData.getHeaderString()).append("\n");
            } else {
                messageBuilder.append(minderData.getHeaderStringFrench()).append("\n");
            }
            appendMinderMessages(minderResponse, messageBuilder);
            if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                messageBuilder.append(minderData.getFooterString()).append("\n");
            } else {
                messageBuilder.append(minderData.getFooterStringFrench()).append("\n");
            }

            inboxMessage.setMessage(messageBuilder.toString());
            inboxMessage.setMessageId(minderData.getKeyId());
            inboxMessage.setPriority(minderData.getDisplayPriority());
            inboxMessage.setReadStatus(minderData.getReadStatus());
            inboxMessages.add(inboxMessage);
            return true;
        }
        return false;
    }

    /**
     * Walks all data entries, not just the one being added, and appends each item of those
     * matching the device language, followed by a newline.
     */
    private static void appendMinderMessages(VmMaintenanceMinder vmMaintenanceMinder, StringBuilder stringBuilder) {
        for (VmMaintenanceMinderData vmMaintenanceMinderData : vmMaintenanceMinder.getData()) {
            if (Locale.getDefault().getLanguage().equalsIgnoreCase(vmMaintenanceMinderData.getLanguageCode())) {
                for (VmMaintenanceMinderMessages vmMaintenanceMinderMessages : vmMaintenanceMinderData.getMessages()) {
                    AppLogger.getInstance().debug("InboxLog", "vmMaintenanceMinderMessages.getMmString()  " + vmMaintenanceMinderMessages.getMmString());
                    stringBuilder.append(vmMaintenanceMinderMessages.getMmString())
                            .append("\n");
                }
            }
        }
    }

    /**
     * Event dates containing "T" are parsed as ISO with an offset. Others are tried as
     * yyyyMMddHHmmss, and if that call throws, as ISO with milliseconds. When the last attempt
     * also throws, the exception is logged and the timestamp stays unset.
     */
    private void setMinderTimestamp(VmMaintenanceMinder vmMaintenanceMinder, VmInboxMessageDetails vmInboxMessageDetails) {
        if (vmMaintenanceMinder.getEventDate().contains("T")) {
            vmInboxMessageDetails.setTimeStamp(DateUtils.
                    convertDateFormat(vmMaintenanceMinder.getEventDate(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"
                            , "MM/dd/yyyy"));
        } else {
            try {
                vmInboxMessageDetails.setTimeStamp(DateUtils.
                        convertDateFormat(vmMaintenanceMinder.getEventDate(), "yyyyMMddHHmmss"
                                , "MM/dd/yyyy"));
            } catch (Exception de) {
                try {
                    vmInboxMessageDetails.setTimeStamp(DateUtils.
                            convertDateFormat(vmMaintenanceMinder.getEventDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
                                    , "MM/dd/yyyy"));
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        }
    }

    /**
     * Skips campaigns with no VIN, description or id. Any exception ends the whole loop and keeps
     * the entries added so far.
     */
    private void addRecalls(List vmInboxMessageDetailsList, List vmRecallList) {

        if (vmRecallList != null) {
            AppLogger.getInstance().debug("InboxLog", "vmRecallList not null ");
            try {
                for (VmRecall vmRecall : (List<VmRecall>) vmRecallList) {
                    for (VmCampaign vmCampaign : vmRecall.getVmCampaign()) {
                        if (TextUtils.isEmpty(vmRecall.getVin()) || TextUtils.isEmpty(vmCampaign.getCampaignDescription()) ||
                                TextUtils.isEmpty(vmCampaign.getCampaignId())) {
                            continue;
                        }
                        addRecallDetails(vmInboxMessageDetailsList, vmRecall, vmCampaign);
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            AppLogger.getInstance().debug("InboxLog", "vmRecallList " + vmInboxMessageDetailsList.size());
        }
    }

    /**
     * The date is kept as it is when it contains "/", and otherwise converted from
     * yyyy-MM-dd'T'HH:mm:ss to MM/dd/yyyy. An empty conversion falls back to the raw date for both
     * the recall date and the timestamp. French title and description text replace the English
     * only when the device language is "fr" and the French text is non-empty.
     */
    private void addRecallDetails(List vmInboxMessageDetailsList, VmRecall vmRecall, VmCampaign vmCampaign) {
        VmInboxMessageDetails vmInboxMessageDetails;
        vmInboxMessageDetails = new VmInboxMessageDetails();
        vmInboxMessageDetails.setVin(vmRecall.getVin());
        vmInboxMessageDetails.setMessageId(vmCampaign.getCampaignId());
        vmInboxMessageDetails.setMessageType("Recall");
        String convertedDate = vmCampaign.getCampaignRecallDate();
        if (!vmCampaign.getCampaignRecallDate().contains("/")) {
            convertedDate = DateUtils.convertDateFormat(
                    convertedDate, "yyyy-MM-dd'T'HH:mm:ss",
                    "MM/dd/yyyy");
        }

        String campaignDescription = vmCampaign.getCampaignDescription();
        if (("fr").equalsIgnoreCase(Locale.getDefault().getLanguage()) && !TextUtils.isEmpty(vmCampaign.getCampaignDescriptionFr())) {
            campaignDescription = vmCampaign.getCampaignDescriptionFr();
        }
        // The title is the localized recall prefix followed directly by the campaign description,
        // with no separator added.
        vmInboxMessageDetails.setTitle(HondaApplication.getInstance().getResources()
                .getString(com.ralvivia.hondalink.connect.R.string.recall_prefix) + campaignDescription);
        if (("fr").equalsIgnoreCase(Locale.getDefault().getLanguage()) && !TextUtils.isEmpty(vmCampaign.getRecallDescriptionFr())) {
            vmInboxMessageDetails.setMessage(vmCampaign.getRecallDescriptionFr());
        } else {
            vmInboxMessageDetails.setMessage(vmCampaign.getRecallDescription());
        }
        vmInboxMessageDetails.setRemedyDescription(vmCampaign.getRemedyDescription());
        if (("fr").equalsIgnoreCase(Locale.getDefault().getLanguage()) && !TextUtils.isEmpty(vmCampaign.getRecallDescriptionFr())) {
            vmInboxMessageDetails.setRecallDescription(vmCampaign.getRecallDescriptionFr());
        } else {
            vmInboxMessageDetails.setRecallDescription(vmCampaign.getRecallDescription());
        }
        vmInboxMessageDetails.setSafetyDescription(vmCampaign.getSafetyDescription());
        if (TextUtils.isEmpty(convertedDate)) {
            vmInboxMessageDetails.setRecallDate(vmCampaign.getCampaignRecallDate());
            vmInboxMessageDetails.setTimeStamp(vmCampaign.getCampaignRecallDate());
        } else {
            vmInboxMessageDetails.setRecallDate(convertedDate);
            vmInboxMessageDetails.setTimeStamp(convertedDate);
        }
        vmInboxMessageDetails.setRecallStatus(vmCampaign.getRecallStatus());
        vmInboxMessageDetails.setRecallRefreshDate(vmCampaign.getRefreshDate());
        vmInboxMessageDetails.setModelGroupName(vmRecall.getModelGroupName());
        vmInboxMessageDetails.setModelYear(vmRecall.getModelYear());
        vmInboxMessageDetails.setCampaignId(vmCampaign.getCampaignId());
        vmInboxMessageDetails.setRecallNumber(vmCampaign.getRecallNumber());
        vmInboxMessageDetails.setReadStatus(vmCampaign.getReadStatus());
        vmInboxMessageDetailsList.add(vmInboxMessageDetails);
    }

    /**
     * Collects one VIN per recall, minder or lamp entry, duplicates included. A VIN is returned
     * only when exactly one such entry exists; otherwise the result is "". Example: a recall and a
     * minder for the same car give two entries and return "".
     */
    public String getSingleVehicleVin() {
        String vin = "";

        List vins = new ArrayList();
        List inboxMessages = AppSession.getInstance().getInboxData().getVmInboxMessageDetailsList();
        if (inboxMessages != null && !inboxMessages.isEmpty()) {
            for (VmInboxMessageDetails message : (List<VmInboxMessageDetails>) inboxMessages) {
                if ("Recall".equalsIgnoreCase(message.getMessageType()) || "Maintenance Minder".equalsIgnoreCase(message.getMessageType())
                        || "Warning Lamp Minder".equalsIgnoreCase(message.getMessageType())) {
                    vins.add(message.getVin());
                }
            }
        }
        if (vins.size() > 1) {
            vin = "";
        } else if (vins.size() == 1) {
            vin = (String) vins.get(0);
        }
        return vin;
    }

    /**
     * Get Canada Recalls
     */
    public void loadCanadaRecalls() {
        // Fetches each Canadian VIN separately and saves all parsed recalls together. With no
        // Canadian VINs, the Canada gate is set at once and nothing is fetched. fetchCanadaRecall
        // turns request errors into empty results, so onComplete normally runs and saveRecallsToDb
        // sets the gate. If the stream itself errors, the gate is set here instead.
        canadaRecallLoading = false;
        AppLogger.getInstance().debug("InboxLog", "getCanadaRecall  called ");

        final List responseList = new ArrayList();
        CompositeDisposable disposable = new CompositeDisposable();
        List<String> canVins = getVinsByCountry("CA");
        if (!canVins.isEmpty()) {
            canadaRecallLoading = true;
        } else {
            canadaRecallDone = true;
            return;
        }
        ConnectableObservable<List<String>> vinsObservable =
                Observable.fromArray(canVins).replay();
        // observeOn comes before both flatMaps. The per-VIN mapping and the XML parsing in onNext
        // therefore run on the Android main thread, and the shared responseList is only touched
        // there.
        disposable.add(vinsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(list -> {
                    return Observable.fromIterable(list);
                }).flatMap((Function<String, Observable<ResponseBody>>) vin -> fetchCanadaRecall(vin))
                .subscribeWith(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onComplete() {

                        AppLogger.getInstance().debug("InboxLog", " onComplete called for getCanadaRecall size" + responseList.size());
                        Recall[] recallList = new Recall[responseList.size()];
                        recallList = (Recall[]) responseList.toArray(recallList);
                        saveRecallsToDb(recallList, "CA");

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.getInstance().debug("InboxLog", " onError called for getCanadaRecall");
                        getInstance().setInboxLoading(false);
                        canadaRecallDone = true;
                        notifyDashboardIfReady();

                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        AppLogger.getInstance().debug("InboxLog", " onNext called for getCanadaRecall");
                        getInstance().setInboxLoading(false);
                        parseCanadaRecallBody(body, responseList);
                    }
                }));

        // Emission starts only here, after the observer is attached; the replay wrapper makes the
        // single VIN list available to that observer.
        vinsObservable.connect();
    }

    /**
     * Uses the same cache fallback and eligibility check as getAllVins, then keeps only vehicles
     * whose country code equals countryName, ignoring case.
     */
    private List<String> getVinsByCountry(String countryName) {
        List<String> vins = new ArrayList<>();
        List<VmVehicleModel> userVinList = AppSession.getInstance().getVehicleData().getVehicleModelList();

        if (userVinList == null || userVinList.isEmpty() || !HondaApplication.getInstance().isOnline()) {
            loadCachedVehicles();
            userVinList = vehicleModels;
        }

        if (userVinList != null && !userVinList.isEmpty()) {
            for (VmVehicleModel vehicleModel : userVinList) {
                if (StateNameResolver.isEligibleVehicle(vehicleModel.getRelationshipStatus(),
                        vehicleModel.getDivisionName())) {
                    if (countryName.equalsIgnoreCase(vehicleModel.getCountryCoded())) {
                        vins.add(vehicleModel.getVIN());
                    }
                }
            }
        }
        return vins;
    }

    /**
     * Errors become an empty stream, so a failing VIN adds nothing and does not end the combined
     * stream for the other VINs.
     */
    private Observable<ResponseBody> fetchCanadaRecall(String vin) {
        return HondaApplication.getInstance().getCanadaRecallApi().getRecalls(getAppPackageName(), vin).onErrorResumeNext(Observable.empty());
    }

    /**
     * Parses one XML response and appends at most one Recall to responseList. Parser, SAX and IO
     * errors set the Canada gate and attempt a build straight away, before the stream's onComplete
     * saves anything. Other exceptions are not caught here.
     */
    private void parseCanadaRecallBody(ResponseBody body, List responseList) {
        AppLogger.getInstance().info("InboxLog", "getMaintenanceRecallForUS onNext ");
        DocumentBuilderFactory docBuilderFactory;
        DocumentBuilder docBuilder;
        try {
            Document doc;

            String bodyResponse = body.string();
            docBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // Each setter asks the factory to reject DOCTYPE declarations and skip external
                // entities, external DTDs, XInclude and entity expansion. If one is unsupported,
                // the exception is logged and parsing continues with only the settings applied
                // before it.
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                docBuilderFactory.setXIncludeAware(false);
                docBuilderFactory.setExpandEntityReferences(false);
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            docBuilder = docBuilderFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(bodyResponse));
            doc = docBuilder.parse(is);

            // Only an ErrorCode of "0" produces a recall. Any other code leaves this VIN out of
            // responseList without touching the gate.
            String errorCode = doc.getElementsByTagName("ErrorCode").item(0).getTextContent();

            if (errorCode.equalsIgnoreCase("0")) {
                GetRecallDataResult getRecallDataResult = new GetRecallDataResult();
                getRecallDataResult.setVIN(doc.getElementsByTagName("VIN").item(0).
                        getTextContent());
                int recallCampaignDataSize = doc.getElementsByTagName("RecallCampaignDataObject").
                        getLength();
                Recall recall = new Recall();
                recall.setVIN(getRecallDataResult.getVIN());
                CampaignType campaignType = new CampaignType();
                Campaign[] campaigns = new Campaign[recallCampaignDataSize];
                RecallCampaigns[] recallCampaign = new RecallCampaigns[recallCampaignDataSize];
                parseCanadaRecallCampaigns(doc, getRecallDataResult, campaignType, campaigns, recallCampaign);
                recall.setCampaignType(campaignType);
                responseList.add(recall);
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            AppLogger.getInstance().info("InboxLog", "getCanadaRecall exception " + e.getMessage());
            canadaRecallDone = true;
            notifyDashboardIfReady();
            AppUtils.logException(e);
        }
    }

    /**
     * Reads the index-th element of each tag from the whole document. This assumes each campaign
     * object has one of each tag, in document order. RecallType always comes from the first
     * element. Empty values become "". When the count is 0 the loop never runs and the campaign
     * type gets no campaign array.
     */
    private static void parseCanadaRecallCampaigns(Document doc, GetRecallDataResult getRecallDataResult, CampaignType campaignType, Campaign[] campaigns, RecallCampaigns[] recallCampaign) {
        for (int index = 0; index < recallCampaign.length; index++) {
            RecallCampaigns recall = new RecallCampaigns();

            RecallCampaignDataObject recallCampaignDataObject = new RecallCampaignDataObject();
            recallCampaignDataObject.setCampaignId(doc.getElementsByTagName("CampaignId").item(index).
                    getTextContent());
            recallCampaignDataObject.setCampaignDate(doc.getElementsByTagName("CampaignDate").item(index).
                    getTextContent());
            recallCampaignDataObject.setTitle_EN(doc.getElementsByTagName("Title_EN").item(index).
                    getTextContent());
            recallCampaignDataObject.setTitle_FR(doc.getElementsByTagName("Title_FR").item(index).
                    getTextContent());
            recallCampaignDataObject.setRecallType(doc.getElementsByTagName("RecallType").item(0).
                    getTextContent());
            recallCampaignDataObject.setDescription_EN(doc.getElementsByTagName("Description_EN").item(index).
                    getTextContent());
            recallCampaignDataObject.setDescription_FR(doc.getElementsByTagName("Description_FR").item(index).
                    getTextContent());
            recall.setRecallCampaignDataObject(recallCampaignDataObject);
            getRecallDataResult.setRecallCampaigns(recallCampaign);

            Campaign campaign = new Campaign();
            campaign.setRecallDescriptionFr(TextUtils.isEmpty(recallCampaignDataObject.getDescription_FR()) ?
                    "" : recallCampaignDataObject.getDescription_FR());
            campaign.setRecallDescription(TextUtils.isEmpty(recallCampaignDataObject.getDescription_EN()) ?
                    "" : recallCampaignDataObject.getDescription_EN());
            campaign.setCampaignID(TextUtils.isEmpty(recallCampaignDataObject.getCampaignId()) ?
                    "" : recallCampaignDataObject.getCampaignId());
            campaign.setRecallDate(TextUtils.isEmpty(recallCampaignDataObject.getCampaignDate()) ?
                    "" : recallCampaignDataObject.getCampaignDate());
            campaign.setCampaignDescriptionFr(TextUtils.isEmpty(recallCampaignDataObject.getTitle_FR()) ?
                    "" : recallCampaignDataObject.getTitle_FR());
            campaign.setCampaignDescription(TextUtils.isEmpty(recallCampaignDataObject.getTitle_EN()) ?
                    "" : recallCampaignDataObject.getTitle_EN());
            campaigns[index] = campaign;
            campaignType.setCampaign(campaigns);
        }
    }

    /**
     * Get US Recalls
     */
    public void loadUsRecalls() {
        // Sends one POST carrying all US VINs. When there are none, the request is null and the US
        // gate is set immediately. On success the gate is set by saveRecallsToDb after parsing, on
        // error it is set here, and onComplete only logs.
        usRecallLoading = false;
        AppLogger.getInstance().debug("InboxLog", "getMaintenanceRecall called");
        final String packageName = getAppPackageName();

        RecallPostRequest request = buildUsRecallRequest(packageName);
        if (request == null || vinCount <= 0) {
            usRecallDone = true;
            return;
        }

        HondaApplication.getInstance().getUsRecallApi().postRecalls(packageName, request).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onError(Throwable t) {
                AppLogger.getInstance().debug("InboxLog", "getMaintenanceRecallForUS onError called for getMaintenanceRecallForUS");
                usRecallDone = true;
                notifyDashboardIfReady();
            }

            @Override
            public void onComplete() {
                AppLogger.getInstance().debug("InboxLog", "getMaintenanceRecallForUS onComplete called for getMaintenanceRecallForUS");
            }

            @Override
            public void onNext(ResponseBody body) {
                parseUsRecallJson(body);
            }
        });
    }

    /**
     * Walks response → recalls_response → Response → Recall. Missing scalar fields read as ""
     * through optString. A missing CampaignType fails requireNonNull, and that exception, like any
     * other failure, falls into the catch blocks. Those blocks set the US gate and attempt a build
     * without saving anything.
     */
    private void parseUsRecallJson(ResponseBody body) {
        try {
            String bodyResponse = body.string();

            JSONObject jsonobject = new JSONObject(bodyResponse);
            JSONObject response = jsonobject.getJSONObject("response");
            JSONObject recallResponse = response.getJSONObject(
                    "recalls_response");
            JSONObject responseObj = recallResponse.getJSONObject("Response");
            JSONObject recallObj = null;
            JSONArray recallArr = null;
            Recall[] recallList;
            if (vinCount > 1) {
                // With more than one VIN requested, "Recall" must be a JSON array, and its length,
                // not vinCount, sizes the result.
                recallArr = responseObj.getJSONArray(
                        "Recall");
                recallList = new Recall[recallArr.length()];
            } else {
                recallObj = responseObj.getJSONObject(
                        "Recall");
                recallList = new Recall[1];
            }

            for (int i = 0; i < recallList.length; i++) {
                Recall recall = new Recall();

                if (vinCount > 1) {
                    Objects.requireNonNull(recallArr);
                    recallObj = (JSONObject) recallArr.get(i);
                }
                Objects.requireNonNull(recallObj);
                recall.setDivisionCd(recallObj.optString("division_cd"));
                recall.setExteriorColorName(recallObj.optString("exterior_color_name"));
                recall.setInteriorColorName(recallObj.optString("interior_color_name"));
                recall.setModelGroupName(recallObj.optString("model_group_name"));
                recall.setModelYear(recallObj.optString("model_year"));
                recall.setTrans(recallObj.optString("trans"));
                recall.setTrim(recallObj.optString("trim"));
                recall.setVIN(recallObj.optString("VIN"));

                JSONObject jsonObject = recallObj.optJSONObject("CampaignType");
                CampaignType campaignType = new CampaignType();
                Objects.requireNonNull(jsonObject);
                campaignType.setCd(jsonObject.optString("cd"));
                campaignType.setName(jsonObject.optString("name"));
                campaignType.setNumCampaigns(jsonObject.optString("num_campaigns"));
                campaignType.setSortOrder(jsonObject.optString("sort_order"));
                int campaigns = 0;
                if (!TextUtils.isEmpty(campaignType.getNumCampaigns())) {
                    // A non-numeric count throws NumberFormatException, which abandons the whole
                    // response through the generic catch. An empty count stays 0 and takes the
                    // single-campaign branch.
                    campaigns = Integer.parseInt(campaignType.getNumCampaigns());
                }
                Campaign[] campaignArr;

                // Only a count above 1 reads "Campaign" as an array, and the array length decides
                // how many campaigns are kept. Example: num_campaigns "3" with a three-element
                // array gives three Campaign objects. A count of 0 or 1 reads a single object
                // instead.
                if (campaigns > 1) {
                    JSONArray campaignArray = jsonObject.optJSONArray("Campaign");
                    Objects.requireNonNull(campaignArray);
                    campaignArr = new Campaign[campaignArray.length()];
                    for (int j = 0; j < campaignArray.length(); j++) {
                        Campaign finalCampaign = new Campaign();
                        JSONObject finalCampaignObj = campaignArray.optJSONObject(j);
                        if (finalCampaignObj != null) {
                            JSONObject finalAgencyObj;
                            AgencyType agencyType = new AgencyType();
                            finalAgencyObj = finalCampaignObj.optJSONObject("AgencyType");

                            if (finalAgencyObj != null) {
                                agencyType.setCd(finalAgencyObj.optString("cd"));
                                agencyType.setValue(finalAgencyObj.optString("value"));
                            }
                            finalCampaign.setAgencyType(agencyType);

                            MfrRecallStatus mfrRecallStatus = new MfrRecallStatus();
                            finalAgencyObj = finalCampaignObj.optJSONObject("MfrRecallStatus");
                            if (finalAgencyObj != null) {
                                mfrRecallStatus.setCd(finalAgencyObj.optString("cd"));
                                mfrRecallStatus.setValue(finalAgencyObj.optString("value"));
                            }
                            finalCampaign.setMfrRecallStatus(mfrRecallStatus);

                            finalCampaign.setCampaignBulletinID(finalCampaignObj.optString("CampaignBulletinID"));
                            finalCampaign.setCampaignDescription(finalCampaignObj.optString("CampaignDescription"));
                            finalCampaign.setCampaignDispositionStatusCode(finalCampaignObj.optString("CampaignDispositionStatusCode"));
                            finalCampaign.setCampaignDispositionStatusDesc(finalCampaignObj.optString("CampaignDispositionStatusDesc"));
                            finalCampaign.setCampaignID(finalCampaignObj.optString("CampaignID"));
                            finalCampaign.setCampaignStartDate(finalCampaignObj.optString("CampaignStartDate"));
                            finalCampaign.setCampaignTypeCode(finalCampaignObj.optString("CampaignTypeCode"));
                            finalCampaign.setCampaignTypeDesc(finalCampaignObj.optString("CampaignTypeDesc"));
                            finalCampaign.setMfrNotes(finalCampaignObj.optString("MfrNotes"));
                            finalCampaign.setRecallDate(finalCampaignObj.optString("RecallDate"));
                            finalCampaign.setRecallDescription(finalCampaignObj.optString("RecallDescription"));
                            finalCampaign.setRecallNumber(finalCampaignObj.optString("RecallNumber"));
                            finalCampaign.setRefreshDate(finalCampaignObj.optString("RefreshDate"));
                            finalCampaign.setRemedyDescription(finalCampaignObj.optString("RemedyDescription"));
                            finalCampaign.setSafetyRiskDescription(finalCampaignObj.optString("SafetyRiskDescription"));
                            finalCampaign.setSortOrder(finalCampaignObj.optString("SortOrder"));
                        }
                        // Elements that are not objects still fill their slot with an empty
                        // Campaign, so the array keeps the JSON length.
                        campaignArr[j] = finalCampaign;

                    }
                } else {
                    // If "Campaign" is missing, this yields one Campaign with no agency type,
                    // status or text set.
                    Campaign finalCampaign = new Campaign();
                    JSONObject finalCampaignObj = jsonObject.optJSONObject("Campaign");
                    JSONObject finalAgencyObj;
                    AgencyType agencyType = new AgencyType();
                    if (finalCampaignObj != null) {
                        finalAgencyObj = finalCampaignObj.optJSONObject("AgencyType");
                        if (finalAgencyObj != null) {
                            agencyType.setCd(finalAgencyObj.optString("cd"));
                            agencyType.setValue(finalAgencyObj.optString("value"));
                        }
                        finalCampaign.setAgencyType(agencyType);

                        MfrRecallStatus mfrRecallStatus = new MfrRecallStatus();
                        finalAgencyObj = finalCampaignObj.optJSONObject("MfrRecallStatus");
                        if (finalAgencyObj != null) {
                            mfrRecallStatus.setCd(finalAgencyObj.optString("cd"));
                            mfrRecallStatus.setValue(finalAgencyObj.optString("value"));
                        }
                        finalCampaign.setMfrRecallStatus(mfrRecallStatus);

                        finalCampaign.setCampaignBulletinID(finalCampaignObj.optString("CampaignBulletinID"));
                        finalCampaign.setCampaignDescription(finalCampaignObj.optString("CampaignDescription"));
                        finalCampaign.setCampaignDispositionStatusCode(finalCampaignObj.optString("CampaignDispositionStatusCode"));
                        finalCampaign.setCampaignDispositionStatusDesc(finalCampaignObj.optString("CampaignDispositionStatusDesc"));
                        finalCampaign.setCampaignID(finalCampaignObj.optString("CampaignID"));
                        finalCampaign.setCampaignStartDate(finalCampaignObj.optString("CampaignStartDate"));
                        finalCampaign.setCampaignTypeCode(finalCampaignObj.optString("CampaignTypeCode"));
                        finalCampaign.setCampaignTypeDesc(finalCampaignObj.optString("CampaignTypeDesc"));
                        finalCampaign.setMfrNotes(finalCampaignObj.optString("MfrNotes"));
                        finalCampaign.setRecallDate(finalCampaignObj.optString("RecallDate"));
                        finalCampaign.setRecallDescription(finalCampaignObj.optString("RecallDescription"));
                        finalCampaign.setRecallNumber(finalCampaignObj.optString("RecallNumber"));
                        finalCampaign.setRefreshDate(finalCampaignObj.optString("RefreshDate"));
                        finalCampaign.setRemedyDescription(finalCampaignObj.optString("RemedyDescription"));
                        finalCampaign.setSafetyRiskDescription(finalCampaignObj.optString("SafetyRiskDescription"));
                        finalCampaign.setSortOrder(finalCampaignObj.optString("SortOrder"));
                    }
                    campaignArr = new Campaign[1];
                    campaignArr[0] = finalCampaign;
                }
                campaignType.setCampaign(campaignArr);
                recall.setCampaignType(campaignType);
                recallList[i] = recall;
            }
            // Saving under "US" is what sets the US gate on the success path.
            saveRecallsToDb(recallList, "US");
        } catch (JSONException e) {
            AppLogger.getInstance().debug("InboxLog", "Exception while parsing the Recall JSON");
            AppUtils.logException(e);
            usRecallDone = true;
            notifyDashboardIfReady();
        } catch (Exception e) {
            AppLogger.getInstance().info("InboxLog", "getMaintenanceRecallForUS Error " + e.getMessage());
            usRecallDone = true;
            notifyDashboardIfReady();
        }
    }

    /**
     * Returns null when there are no US VINs, leaving vinCount at its earlier value; loadUsRecalls
     * checks for null first. Otherwise it records vinCount and the loading flag as side effects.
     * It then nests the VIN array under Input → Optional → RecallRequest → VinRequest →
     * InputParameters → InputParameterRequired → Vins, with Required carrying the app id and an
     * empty base URL.
     */
    private RecallPostRequest buildUsRecallRequest(String packageName) {
        List<String> usVins = getVinsByCountry("US");
        if (!usVins.isEmpty()) {
            usRecallLoading = true;
        } else {
            return null;
        }
        String[] vinArray = usVins.toArray(new String[usVins.size()]);
        Vins allVins = new Vins();
        allVins.setVin(vinArray);
        vinCount = vinArray.length;
        InputParameterRequired requiredParameters = new InputParameterRequired();
        requiredParameters.setVins(allVins);
        InputParameters inputParameters = new InputParameters();
        inputParameters.setInputParameterRequired(requiredParameters);
        VinRequest vinRequest = new VinRequest();
        vinRequest.setInputParameters(inputParameters);
        RecallRequest recallRequest = new RecallRequest();
        recallRequest.setVinRequest(vinRequest);
        Optional optional = new Optional();
        optional.setRecallRequest(recallRequest);
        Required required = new Required();
        required.setAppid(packageName);
        required.setBaseurl("");
        Input input = new Input();
        input.setOptional(optional);
        input.setRequired(required);
        RecallPostRequest recallPostRequest = new RecallPostRequest();
        recallPostRequest.setInput(input);
        return recallPostRequest;
    }

    /**
     * Builds PostRequest format for inbox messages read/deleted status
     */
    public MessageStatusRequest buildMessageStatusRequest(String action, String messageId, String vin) {

        // The action is passed through unchanged; postMessageStatus treats "delete" (any case)
        // differently from other actions. The message source is a fixed value.
        MessageStatusRequest updateStatus = new MessageStatusRequest();
        updateStatus.setAction(action);
        updateStatus.setMsgSource("NGT");
        updateStatus.setMessageId(messageId);
        updateStatus.setVin(vin);

        return updateStatus;
    }

    /**
     * Returns unread entries for one VIN, matched case-insensitively, that are typed "Vehicle
     * Message" and have the UBI_INSURANCE_DISCOUNT_ALERTS origin. An empty VIN or no built list
     * gives an empty list.
     */
    public List getUnreadUbiMessages(String vin) {
        List list = new ArrayList();
        List<VmInboxMessageDetails>
                vmInboxMessageDetails = AppSession.getInstance().getInboxData()
                .getVmInboxMessageDetailsList();
        if (vmInboxMessageDetails != null && !vmInboxMessageDetails.isEmpty() && !TextUtils.isEmpty(vin)) {

            for (VmInboxMessageDetails inboxMessages : vmInboxMessageDetails) {
                if (inboxMessages.getVin().equalsIgnoreCase(vin) && "Vehicle Message"
                        .equalsIgnoreCase(inboxMessages.getMessageType())) {
                    if ("UBI_INSURANCE_DISCOUNT_ALERTS".equalsIgnoreCase(inboxMessages.getMessageOrigin())) {
                        if ("N".equalsIgnoreCase(inboxMessages.getReadStatus())) {
                            list.add(inboxMessages);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns recall, maintenance-minder and warning-lamp entries, for one VIN when one is given
     * and for all vehicles when it is empty. Before the first build, the list is empty.
     */
    public List getActionableMessages(String vin) {
        List<VmInboxMessageDetails> vmInboxMessageDetails = AppSession.getInstance().getInboxData()
                .getVmInboxMessageDetailsList();
        List recallMinderList = new ArrayList();
        if (vmInboxMessageDetails != null && !vmInboxMessageDetails.isEmpty()) {
            if (!TextUtils.isEmpty(vin)) {
                filterMessagesByVin(vin, vmInboxMessageDetails, recallMinderList);
            } else {
                filterMinderAndRecallMessages(vmInboxMessageDetails, recallMinderList);
            }
        }
        return recallMinderList;
    }

    /**
     * Keeps only the three actionable types and drops vehicle messages and subscription reminders.
     */
    private void filterMinderAndRecallMessages(List vmInboxMessageDetails, List recallMinderList) {
        for (VmInboxMessageDetails inboxMessages : (List<VmInboxMessageDetails>) vmInboxMessageDetails) {
            if ("Recall".equalsIgnoreCase(inboxMessages.getMessageType())
                    || "Maintenance Minder".equalsIgnoreCase(inboxMessages.getMessageType())
                    || "Warning Lamp Minder".equalsIgnoreCase(inboxMessages.getMessageType())) {
                recallMinderList.add(inboxMessages);
            }
        }
    }

    /**
     * Matches the VIN case-insensitively before the type check.
     */
    private void filterMessagesByVin(String vin, List vmInboxMessageDetails, List recallMinderList) {
        for (VmInboxMessageDetails inboxMessages : (List<VmInboxMessageDetails>) vmInboxMessageDetails) {
            if (inboxMessages.getVin().equalsIgnoreCase(vin)) {
                if ("Recall".equalsIgnoreCase(inboxMessages.getMessageType())
                        || "Maintenance Minder".equalsIgnoreCase(inboxMessages.getMessageType())
                        || "Warning Lamp Minder".equalsIgnoreCase(inboxMessages.getMessageType())) {
                    recallMinderList.add(inboxMessages);
                }
            }
        }
    }

    /**
     * Get the list of Unread InboxMessages
     */
    public List getUnreadMessages(String vin) {
        // Unread means a read status of "N", ignoring case, so entries marked "Y" or with no
        // status are left out. An empty VIN covers every vehicle, which is how
        // notifyDashboardIfReady computes its badge count.
        List<VmInboxMessageDetails> vmInboxMessageDetails = AppSession.getInstance().getInboxData()
                .getVmInboxMessageDetailsList();
        List inboxMessageList = new ArrayList();
        if (vmInboxMessageDetails != null && !vmInboxMessageDetails.isEmpty()) {
            if (TextUtils.isEmpty(vin)) {
                filterUnread(inboxMessageList, vmInboxMessageDetails);
            } else {
                filterUnreadByVin(vin, inboxMessageList, vmInboxMessageDetails);
            }

        }
        return inboxMessageList;
    }

    private void filterUnread(List inboxMessageList, List vmInboxMessageDetails) {
        for (VmInboxMessageDetails inboxMessages : (List<VmInboxMessageDetails>) vmInboxMessageDetails) {
            if ("N".equalsIgnoreCase(inboxMessages.getReadStatus())) {
                inboxMessageList.add(inboxMessages);
            }
        }
    }

    private void filterUnreadByVin(String vin, List inboxMessageList, List vmInboxMessageDetails) {
        for (VmInboxMessageDetails inboxMessages : (List<VmInboxMessageDetails>) vmInboxMessageDetails) {
            if (inboxMessages.getVin().equalsIgnoreCase(vin)) {
                if ("N".equalsIgnoreCase(inboxMessages.getReadStatus())) {
                    inboxMessageList.add(inboxMessages);
                }
            }
        }
    }

    /**
     * Reads and parses the bundled JSON asset with Gson on every call. The reader is closed by
     * try-with-resources, and an IOException is rethrown unchecked, so a missing asset fails the
     * caller.
     */
    private MinderMessageMapping loadMinderMessageMapping() {
        MinderMessageMapping messageMapping;
        try (InputStreamReader reader = new InputStreamReader(HondaApplication.getInstance().getBaseContext().getAssets().open(
                "maintainance_minder_sab_code.json"))) {
            messageMapping = new Gson().fromJson(reader, MinderMessageMapping.class);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        return messageMapping;
    }

    public boolean isInboxLoading() {
        return inboxLoading;
    }

    public boolean isCanadaRecallLoading() {
        return canadaRecallLoading;
    }

    public boolean isUsRecallLoading() {
        return usRecallLoading;
    }

    public boolean isCanadaRecallDone() {
        return canadaRecallDone;
    }

    public boolean isUsRecallDone() {
        return usRecallDone;
    }

    /**
     * Fetch latest Recall messages, Vehicle messages and Subscription expiry messages from server
     */
    public void callInboxMessageApis() {
        // Clears the gates, then reads cached recalls and starts both recall fetches whether that
        // read succeeds or fails. Only onNext and onError start them, so an observable that
        // completes without emitting starts neither. With vehicle messaging off, the vehicle gate
        // is opened directly; the subscription gate is not touched in either branch.
        getInstance().resetLoadingFlags();
        MessageRepository.getInstance().getRecalls().subscribe(new Observer<List<VmRecall>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(List<VmRecall> vmRecall) {

                getInstance().loadUsRecalls();
                getInstance().loadCanadaRecalls();
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.getInstance().debug("InboxLog", "callInboxMessageAPIs " + e.getMessage());
                getInstance().loadUsRecalls();
                getInstance().loadCanadaRecalls();
            }

            @Override
            public void onComplete() {

            }
        });
        if (HondaApplication.getInstance().isVehicleMessagingEnabled()) {
            getInstance().loadSubscriptionMessages();
            getInstance().loadAllVehicleMessages();
        } else {
            getInstance().setVehicleMessagesDone(true);
        }
    }

    /**
     * Fetch the vehicle messages of all vins and save them to db
     */
    public void loadAllVehicleMessages() {
        // Fetches messages for every eligible VIN, with failures per VIN dropped, and saves all
        // responses at onComplete, which then opens the vehicle gate. With no VINs it returns
        // early; notifyDashboardIfReady also requires at least one VIN, so no build happens either
        // way. A stream error is only logged.
        AppLogger.getInstance().debug("InboxLog",
                        "Called getAllVehicleMessages ");

        allMessagesLoading = false;
        CompositeDisposable disposable = new CompositeDisposable();
        final List responseList = new ArrayList();
        List<String> userVins = getAllVins();
        if (userVins == null || userVins.isEmpty()) {
            return;
        }
        ConnectableObservable<List<String>> vinsObservable =
                Observable.fromArray(userVins).replay();
        disposable.add(
        vinsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                // emit each vin separately
                .flatMap(list -> Observable.fromIterable(list))

                // fetch the messages of each vin
                .flatMap((Function<String, Observable<MessageDetailResponse>>)
                        this::fetchVehicleMessages)

                .subscribeWith(
                        new DisposableObserver<MessageDetailResponse>() {
                            @Override
                            public void onComplete() {
                                AppLogger.getInstance().debug("InboxLog",
                                "Called getAllVehicleMessages onComplete " + responseList.size());
                                AppLogger.getInstance().debug("InboxLog",
                                        "Called getAllVehicleMessages onComplete after subscription expiry "
                                                + responseList.size());
                                saveVehicleMessagesToDb(responseList);
                            }

                            @Override
                            public void onError(Throwable e) {
                                AppLogger.getInstance().debug("InboxLog",
                                "Called getAllVehicleMessages onError " + e.getMessage());
                            }

                            @Override
                            public void onNext(MessageDetailResponse response) {
                                AppLogger.getInstance().debug("InboxLog",
                                "Called getAllVehicleMessages onNext");
                                if (response != null) {
                                    responseList.add(response);
                                }
                            }
                        }
                ));

        vinsObservable.connect();
    }

    /**
     * Errors become an empty stream, so one failing VIN contributes nothing and the others still
     * reach onComplete.
     */
    private Observable<MessageDetailResponse> fetchVehicleMessages(String vin) {
        return HondaApplication.getInstance().getMessageApi().getVehicleMessages(vin).onErrorResumeNext(Observable.empty());
    }

    /**
     * Clears the API loading flags at the start of a refresh cycle.
     */
    private void resetLoadingFlags() {
        // Resets every gate except the subscription gate, along with the notification flags, so
        // the new cycle's callbacks decide when the inbox is rebuilt.
        usRecallDone = false;
        canadaRecallDone = false;
        vehicleMessagesDone = false;
        allMessagesLoading = false;
        notificationSuppressed = false;
    }

    public void setSubscriptionMessagesDone(boolean subscriptionMessagesDone) {
        this.subscriptionMessagesDone = subscriptionMessagesDone;
    }

    public void setAllMessagesLoading(boolean allMessagesLoading) {
        this.allMessagesLoading = allMessagesLoading;
    }

    public boolean isAllMessagesLoading() {
        return allMessagesLoading;
    }

    /**
     * Returns true only when the first <ossflag>…</ossflag> block holds "Y", ignoring case. The
     * contains check skips the regex for messages without the tag. Example:
     * "Hi<ossflag>y</ossflag>" gives true, while "<ossflag></ossflag>" gives false because .+?
     * needs at least one character.
     */
    public boolean isOssFlagged(VmInboxMessageDetails details) {
        if (TextUtils.isEmpty(details.getMessage()) || !details.getMessage().contains("ossflag")) {
            return false;
        }

        Pattern pattern = Pattern.compile("<ossflag>(.+?)</ossflag>");
        Matcher matcher = pattern.matcher(details.getMessage());

        if (matcher.find()) {
            String ossFlag = matcher.group(1);
            if (!TextUtils.isEmpty(ossFlag) && "Y".equalsIgnoreCase(ossFlag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the &lt;ossflag&gt; and &lt;sabcode&gt; tags and their content from the message string.
     * @param message the raw message string which may contain &lt;ossflag&gt; or &lt;sabcode&gt; content
     * @return the message with those blocks stripped out; returns the original string if empty/null
     */
    public String stripOssAndSabCodes(String message) {
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        Pattern ossPattern = java.util.regex.Pattern.compile(
                "<ossflag>(.+?)</ossflag>");
        java.util.regex.Matcher ossMatcher = ossPattern.matcher(message);
        // The lazy group removes each block on its own, so the text between blocks survives.
        // Example: "A<ossflag>Y</ossflag>B<sabcode>X</sabcode>" becomes "AB". Empty blocks, and
        // blocks whose content spans a line break, stay because . does not match a newline here.
        String cleanedMessage = ossMatcher.replaceAll("");
        Pattern sabPattern = java.util.regex.Pattern.compile("<sabcode>(.+?)</sabcode>");
        java.util.regex.Matcher sabMatcher = sabPattern.matcher(cleanedMessage);
        cleanedMessage = sabMatcher.replaceAll("");
        return cleanedMessage;
    }

    /**
     * Marks the cached vehicle message with the given id as read, or removes it
     * when hasMoreMessages is true.
     * @param messageId the id of the message to update
     */
    public void markVehicleMessageStatus(String messageId, boolean hasMoreMessages) {
        List<VmVehicleMessage> vmVehicleMessages =
                AppSession.getInstance().getInboxData().getVmVehicleMessages();
        if (vmVehicleMessages == null || vmVehicleMessages.isEmpty()) {
            return;
        }

        // Visits every category of every cached vehicle message, so a message id found in several
        // categories is updated everywhere.
        for (int i = 0; i < vmVehicleMessages.size(); i++) {
            List<VmCategories> categories = vmVehicleMessages.get(i).getCategories();
            for (int j = 0; j < categories.size(); j++) {
                markVehicleMessageRead(messageId, hasMoreMessages, i, categories, j);
            }
        }
    }

    /**
     * Compares ids case-insensitively and edits the session list at the same vehicle and category
     * indices as the caller's loop. Only the cached vehicle messages change; the flat inbox list
     * shows the change only after constructVmInboxMessages runs again.
     */
    private void markVehicleMessageRead(String messageId, boolean hasMoreMessages, int i, List<VmCategories> categories, int j) {
        List<VmMessages> messages = categories.get(j).getMessages();
        for (int k = 0; k < messages.size(); k++) {
            if (messages.get(k).getId().equalsIgnoreCase(messageId)) {
                if (hasMoreMessages) {
                    ((VmVehicleMessage) AppSession.getInstance().getInboxData().getVmVehicleMessages().get(i)).getCategories()
                            .get(j).getMessages().remove(k);
                } else {
                    ((VmVehicleMessage) AppSession.getInstance().getInboxData().getVmVehicleMessages().get(i)).getCategories()
                            .get(j).getMessages().get(k).setReadStatus("Y");
                }
            }
        }
    }

    /**
     * Builds the inbox and notifies the dashboard once recalls, vehicle messages
     * and subscription messages have all been handled.
     */
    public void notifyDashboardIfReady() {
        AppLogger.getInstance().debug("InboxLog", "Called constructVMAndNotifyDashboard " + usRecallDone +
                (canadaRecallDone) + (vehicleMessagesDone) + (subscriptionMessagesDone));

        // Nothing is built without at least one eligible VIN. Calling getAllVins here can also
        // start a cache reload that reopens the subscription gate.
        if (!getAllVins().isEmpty()) {
            if (usRecallDone &&
                    (canadaRecallDone)
                    && (vehicleMessagesDone)
                    && (subscriptionMessagesDone)) {
                AppLogger.getInstance().debug("InboxLog", "Called constructVMAndNotifyDashboard - all values are true");
                constructVmInboxMessages();
                AppLogger.getInstance().debug("InboxLog", "Is New Message constructVMAndNotifyDashboard : " + getInstance().isAllMessagesLoading());
                // The notification needs all of these: not already triggered according to the
                // persisted preference, not suppressed by a database load, not demo mode, not
                // launched from an inbox notification, and allMessagesLoading set. The preference
                // is written before the notification is shown, so it fires once until that
                // preference is reset.
                if (!SharedPreferencesUtility.getBooleanFromSharedPreferences("isNotificationTriggered", HondaApplication.getInstance())
                        && !notificationSuppressed && !AppUtils.isDemoMode()
                        && !AppSession.getInstance().getInboxData().isLaunchedFromInboxNotification()
                        && getInstance().isAllMessagesLoading()) {
                    // show push notification
                    SharedPreferencesUtility.putOnSharedPreference("isNotificationTriggered", true);
                    InboxNotifier.showNewMessageNotification();
                } else {
                    AppSession.getInstance().getInboxData().setLaunchedFromInboxNotification(false);
                }
                // The recall card is refreshed whenever a build happens. The unread count across
                // all vehicles is posted as a sticky event, so subscribers that register later
                // still receive the latest count.
                DashboardHelper.updateCard("recall");
                EventBus.getDefault().postSticky(new InboxMessagesEvent(String.valueOf(getUnreadMessages("").size())));
            }
        }
    }

    /**
     * For "delete" actions, a non-null callback gets progress shown on subscribe, hidden on
     * result, and then either the result or the error. Other actions report only when the callback
     * is a MessageStatusListener, and no progress is shown for them. onComplete only logs.
     */
    public void postMessageStatus(final MessageStatusRequest request) {
        AppLogger.getInstance().debug("InboxLog", "postMaintenanceMessageStatus called");
        HondaApplication.getInstance().
                getMessageApi().postMessageStatus(request).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                if (callback != null && request.getAction().equalsIgnoreCase("delete")) {
                    callback.showProgress();
                }
            }

            @Override
            public void onNext(ResponseBody body) {
                AppLogger.getInstance().debug("InboxLog", "postMaintenanceMessageStatus onNext called");
                if (callback != null && request.getAction().equalsIgnoreCase("delete")) {
                    callback.hideProgress();
                    callback.onStatusPosted(request.getMessageId(), request.getVin());
                } else if (callback instanceof MessageStatusListener) {
                    callback.onStatusPosted(request.getMessageId(), request.getVin());
                }
            }

            @Override
            public void onError(Throwable t) {
                AppLogger.getInstance().debug("InboxLog", "postMaintenanceMessageStatus onError called");
                if (callback != null && request.getAction().equalsIgnoreCase("delete")) {
                    callback.hideProgress();
                    callback.onStatusError(t.getMessage());
                } else if (callback instanceof MessageStatusListener) {
                    callback.onStatusError(t.getMessage());
                }
                AppLogger.getInstance().debug("InboxLog", " onError called for postMaintenanceMessageStatus");
            }

            @Override
            public void onComplete() {
                AppLogger.getInstance().debug("InboxLog", "postMaintenanceMessageStatus onComplete called");
            }
        });
    }

    /**
     * Null gives false. Otherwise it is true when a paired tag, a self-closing tag or a named
     * entity appears anywhere in the text. Example: "a &amp; b" and "<b>x</b>" give true, while "a
     * < b" gives false.
     */
    public boolean containsXmlTag(String text) {
        if (text != null) {
            return xmlTagPattern.matcher(text).find();
        }
        return false;
    }
}
