/*
 * Carries out the runner's head-unit actions on the test application. A broadcast action sends one
 * intent, lets the main looper deliver it, and prints any activity it started and the
 * microserver's state. hold then keeps the looper turning in real time, printing each later
 * broadcast and every EventBus event through Printer. poi hands a place to the send-to-car module.
 * The broadcast and hold actions share printedBroadcasts, which marks how much of the
 * application's broadcast list has already been accounted for.
 */
package com.ralvivia.hondalink.connect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.dalvavan.microserver.MicroServer;
import com.google.gson.Gson;
import com.ralvivia.common.callbacks.events.BaseEvent;
import com.ralvivia.common.model.map.SendToCarPlace;
import com.ralvivia.common.module.microserver.sendpoi.SendPoiModule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The runner's head-unit actions: a Bluetooth broadcast (with a device of the given name, or an
 * adapter state), holding the app up for the microserver's clients while printing the broadcasts
 * and events that they cause, and a point of interest sent to the car.
 */
public final class HeadUnitActions {
    /**
     * Index into the application's recorded broadcasts: entries before it are not printed by hold.
     */
    private static int printedBroadcasts;

    private HeadUnitActions() {
    }

    static void perform(String verb, String rest) {
        Application app = RuntimeEnvironment.getApplication();
        switch (verb) {
            case "broadcast": {
                // The text before the first '=' is the intent action. A value "state:5" adds 5 as
                // the adapter state extra; any other non-empty value becomes the name of a remote
                // device added as the device extra.
                int eq = rest.indexOf('=');
                Intent intent = new Intent(eq < 0 ? rest : rest.substring(0, eq));
                String value = eq < 0 ? "" : rest.substring(eq + 1);
                if (value.startsWith("state:")) {
                    intent.putExtra(BluetoothAdapter.EXTRA_STATE, Integer.parseInt(value.substring(6)));
                } else if (!value.isEmpty()) {
                    // Reading a device's name needs this permission on recent Android versions.
                    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
                    shadowOf(device).setName(value);
                    intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                }
                app.sendBroadcast(intent);
                // Idling runs the receivers, and any work they post, before the results are read.
                shadowOf(Looper.getMainLooper()).idle();
                // Counted after this broadcast is sent, so hold prints only broadcasts that come
                // later.
                printedBroadcasts = shadowOf(app).getBroadcastIntents().size();
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started != null) {
                    System.out.println("  -- started: " + started.getComponent().getClassName());
                }
                MicroServer server = MicroServer.getInstance();
                System.out.println(server.isRunning()
                        ? "  -- microserver: http://127.0.0.1:" + server.getPort() + "/ (bearer port " + server.getBearer().getPort() + ")"
                        : "  -- microserver: stopped");
                return;
            }
            case "hold": {
                Printer printer = new Printer();
                EventBus.getDefault().register(printer);
                // Waits in wall-clock time: "hold:5" loops for about 5000 ms, idling the main
                // looper every 100 ms so work posted from other threads runs. An interrupt ends
                // the wait early.
                long end = System.currentTimeMillis() + Long.parseLong(rest) * 1000;
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    List<Intent> sent = shadowOf(app).getBroadcastIntents();
                    for (; printedBroadcasts < sent.size(); printedBroadcasts++) {
                        Intent intent = sent.get(printedBroadcasts);
                        System.out.println("  -- broadcast: " + intent.getAction() + " " + intent.getExtras());
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // The printer is unregistered after the wait, so events outside the hold are not
                // printed.
                EventBus.getDefault().unregister(printer);
                return;
            }
            case "poi": {
                // A limit of 4 keeps commas in the address, so "Cafe,37.1,-122.2,1 Main St, Town"
                // gives the address "1 Main St, Town"; fewer than four parts throws.
                String[] p = rest.split(",", 4);
                SendPoiModule.sendPoi(app, new SendToCarPlace(p[0], Double.parseDouble(p[1]), Double.parseDouble(p[2]), p[3]));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            default:
                throw new IllegalArgumentException(verb);
        }
    }

    /** Prints every event posted on the app's EventBus, with its result as JSON. */
    public static class Printer {
        @Subscribe
        public void on(Object event) {
            // For an OnDone event only its response is serialized; any other event is serialized
            // whole.
            Object body = event instanceof BaseEvent.OnDone ? ((BaseEvent.OnDone<?>) event).getResponse() : event;
            System.out.println("  -- event: " + event.getClass().getName() + " " + new Gson().toJson(body));
        }
    }
}
