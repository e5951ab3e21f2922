/*
 * Wires the app to the MicroServer singleton and drives its lifetime. The single instance
 * registers every HTTP module, WebSocket handler and interceptor in its constructor, before any
 * start can be asked for. startMicroserverService starts the server and registers a receiver for
 * last-mile broadcasts. onBluetoothDisconnected stops the server and unregisters that receiver.
 * Both methods are synchronized because they share the receiver field. The disconnect path and the
 * adapter-off path both post a CloseEvent on the default EventBus to close the connecting screen.
 * showConnectingDialog sets a preference flag and opens the notification activity from the
 * application context.
 */
package microserver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalvavan.microserver.MicroServer;
import com.dalvavan.microserver.modules.addressbook.AddressBookModuleFactory;
import com.dalvavan.microserver.modules.canaria.CORSPolicyUpdaterModuleFactory;
import com.dalvavan.microserver.modules.canaria.CORSReponseInterceptor;
import com.dalvavan.microserver.modules.canaria.GoForegroundModuleFactory;
import com.dalvavan.microserver.modules.canaria.GzipReponseInterceptor;
import com.dalvavan.microserver.modules.canaria.ResetModuleFactory;
import com.dalvavan.microserver.modules.canaria.VoiceNaviModuleFactory;
import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.module.microserver.interceptor.HondaLinkRequestInterceptor;
import com.ralvivia.common.module.microserver.interceptor.PreflightResponseInterceptor;
import com.ralvivia.common.module.microserver.lastmile.LastMileModuleFactory;
import com.ralvivia.common.module.microserver.modules.location.LocationModuleFactory;
import com.ralvivia.common.module.microserver.modules.vinreceiver.VinReceiverFactory;
import com.ralvivia.common.module.microserver.sendpoi.SendPoiModuleFactory;
import com.ralvivia.common.module.microserver.timestampmodule.MyTimeStampModuleFactory;
import com.ralvivia.common.module.microserver.view.activity.MicroserverNotificationActivity;
import com.ralvivia.common.module.microserver.websocket.WebShoulderModuleFactory;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.SharedPreferencesUtility;
import com.ralvivia.hondalink.connect.vehicle.LastMileReceiver;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import events.CloseEvent;
import logging.AppLogger;

/**
 * The app's side of the embedded microserver: the connecting screen, the server's start and stop
 * as the head unit's Bluetooth link comes and goes, and the modules registered with their paths.
 */
public final class MicroserverManager {
    private static final String TAG = "MicroserverManager";
    /**
     * Created when the class initializes, so the registrations in the constructor run only once
     * for each loading of the class.
     */
    private static final MicroserverManager INSTANCE = new MicroserverManager();

    /**
     * Holds a receiver only from a successful start until the next disconnect; null otherwise.
     */
    private LastMileReceiver lastMileReceiver;

    private MicroserverManager() {
        // Registration happens here rather than in startMicroserverService, so the paths are in
        // place before the server can first be started.
        MicroServer server = MicroServer.getInstance();
        server.registerModule("/kvs/", new VinReceiverFactory());
        server.registerModule("/timestamp", new MyTimeStampModuleFactory());
        server.registerModule("/location", new LocationModuleFactory());
        server.registerModule("/addressbook", new AddressBookModuleFactory());
        server.registerModule("/cors/policy", new CORSPolicyUpdaterModuleFactory());
        server.registerModule("/reset", new ResetModuleFactory());
        server.registerModule("/voicenavi", new VoiceNaviModuleFactory());
        server.registerModule("/foreground", new GoForegroundModuleFactory());
        // These three paths are WebSocket endpoints; the paths above are plain request modules.
        server.registerWebSocket("/lastmile", new LastMileModuleFactory());
        server.registerWebSocket("/sendpoi", new SendPoiModuleFactory());
        server.registerWebSocket("/webshoulder", new WebShoulderModuleFactory());
        // Takes one request interceptor as an instance, while the three response interceptors
        // below are passed as classes.
        server.addRequestInterceptor(new HondaLinkRequestInterceptor());
        server.addResponseInterceptor(CORSReponseInterceptor.class);
        server.addResponseInterceptor(PreflightResponseInterceptor.class);
        server.addResponseInterceptor(GzipReponseInterceptor.class);
    }

    public static MicroserverManager getInstance() {
        return INSTANCE;
    }

    /** Shows the connecting screen, once for this connection. */
    public void showConnectingDialog() {
        Context context = HondaApplication.getInstance();
        SharedPreferencesUtility.putOnSharedPreference("isConnectedDialogShown", true, context);
        // NEW_TASK is required because the application context, not an activity, starts the
        // screen.
        context.startActivity(new Intent(context, MicroserverNotificationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Starts the server (once) and listens for the guidance that it passes on. */
    public synchronized void startMicroserverService() {
        MicroServer server = MicroServer.getInstance();
        // Returning early makes repeated calls harmless, and synchronized stops two callers from
        // both passing this check.
        if (server.isRunning()) {
            return;
        }
        Context context = HondaApplication.getInstance();
        try {
            // If start fails, the method logs and returns before the receiver is registered, so
            // lastMileReceiver keeps its old value.
            server.start(context);
        } catch (IOException e) {
            AppLogger.getInstance().log(TAG, "the microserver could not start: " + e.getMessage());
            AppUtils.logException(e);
            return;
        }
        lastMileReceiver = new LastMileReceiver();
        // RECEIVER_NOT_EXPORTED lets only broadcasts sent from within the app reach the receiver.
        context.registerReceiver(lastMileReceiver, new IntentFilter(LastMileReceiver.ACTION_LAST_MILE_JSON_RECEIVED),
                Context.RECEIVER_NOT_EXPORTED);
        AppLogger.getInstance().log(TAG, "microserver on port " + server.getPort());
    }

    /** The adapter is going off: the connecting screen closes. */
    public void onBluetoothTurningOff() {
        // Only the screen closes here; the server keeps running until onBluetoothDisconnected.
        EventBus.getDefault().post(new CloseEvent());
    }

    /** The head unit is gone: the server stops and the connecting screen closes. */
    public synchronized void onBluetoothDisconnected() {
        HondaApplication.getInstance().onBluetoothDisconnected();
        MicroServer.getInstance().stop();
        // The null check skips unregistering when no start succeeded or a disconnect came twice;
        // Android throws for a receiver that isn't registered.
        if (lastMileReceiver != null) {
            HondaApplication.getInstance().unregisterReceiver(lastMileReceiver);
            // Cleared so a later start registers a fresh receiver and a later disconnect skips the
            // unregister.
            lastMileReceiver = null;
        }
        EventBus.getDefault().post(new CloseEvent());
    }
}
