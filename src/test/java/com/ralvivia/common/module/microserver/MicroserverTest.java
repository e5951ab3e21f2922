/*
 * Exercises the microserver end to end. A Bluetooth connect broadcast with a head-unit name starts
 * the server and a notification screen. Real HTTP requests and WebSockets over loopback then check
 * the VIN, timestamp, last-mile and point-of-interest routes, along with the broadcasts the app
 * sends in return. Setup connects before every test and teardown stops the singleton server after
 * it, so tests that need a different starting state stop it first. Captured broadcasts and started
 * activities are read afterwards from the Robolectric application shadow, and idle runs after each
 * trigger, before anything is checked.
 */
package com.ralvivia.common.module.microserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.dalvavan.microserver.MicroServer;
import com.ralvivia.common.callbacks.events.LastMileNotificationEvent;
import com.ralvivia.common.model.map.SendToCarPlace;
import com.ralvivia.common.module.microserver.sendpoi.SendPoiModule;
import com.ralvivia.common.module.microserver.view.activity.MicroserverNotificationActivity;
import com.ralvivia.hondalink.connect.BackendTest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import microserver.MicroserverManager;

@RunWith(RobolectricTestRunner.class)
public class MicroserverTest extends BackendTest {
    /**
     * The action used to pick VIN broadcasts out of everything the application has sent.
     */
    private static final String VIN_RECEIVED = "com.ralvivia.hondalink.connect.vehicle.VinReceiver.VIN_RECEIVED";
    private Application app;

    @BeforeClass
    public static void anyFreePort() {
        // Sets the server's port setting to 0 before any test starts it. HeadUnit reads the actual
        // port back from the server rather than assuming a number.
        System.setProperty(MicroServer.PORT_SETTING, "0");
    }

    @Before
    public void headUnitConnects() {
        app = RuntimeEnvironment.getApplication();
        // The permission is granted before the connect broadcast, so that broadcast is handled
        // with it already in place.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        HeadUnit.bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, "Car Multimedia");
        idle();
    }

    @After
    public void stop() {
        // Runs even when a test already stopped the server, so a server a test left running does
        // not carry into the next test.
        MicroServer.getInstance().stop();
    }

    @Test
    public void aListedHeadUnitStartsTheServerUntilItDisconnects() {
        // The connect in setup must have started the notification screen, and that screen is the
        // next started activity.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(MicroserverNotificationActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(MicroServer.getInstance().isRunning());
        // The screen is built from that same Intent, so the test can later see it being finished
        // by the disconnect.
        MicroserverNotificationActivity notice = Robolectric.buildActivity(MicroserverNotificationActivity.class, screen).setup().get();
        assertFalse(notice.isFinishing());

        HeadUnit.bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, "Car Multimedia");
        idle();
        assertFalse(MicroServer.getInstance().isRunning());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void anUnlistedDeviceIsIgnored() {
        // Setup has already connected a listed head unit. Stopping the server and clearing the
        // queued screen first keeps that earlier start out of the assertions.
        MicroServer.getInstance().stop();
        shadowOf(app).clearNextStartedActivities();
        HeadUnit.bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, "Headphones");
        idle();
        assertFalse(MicroServer.getInstance().isRunning());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aListedHeadUnitIsKnownWhateverThePhonesLanguage() {
        MicroServer.getInstance().stop();
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            HeadUnit.bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, "Car Multimedia");
            idle();
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(MicroServer.getInstance().isRunning());
    }

    @Test
    public void bluetoothTurningOffStopsTheServer() {
        // The transitional TURNING_OFF state alone, with no later OFF broadcast, must stop the
        // server.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        idle();
        assertFalse(MicroServer.getInstance().isRunning());
    }

    @Test
    public void theConnectingScreenShowsOncePerConnection() {
        Intent screen = shadowOf(app).getNextStartedActivity();
        // The first build uses up the single showing allowed per connection. A second screen from
        // the same Intent must finish itself straight away.
        Robolectric.buildActivity(MicroserverNotificationActivity.class, screen).setup();
        MicroserverNotificationActivity again = Robolectric.buildActivity(MicroserverNotificationActivity.class, screen).setup().get();
        assertTrue(again.isFinishing());
    }

    @Test
    public void theVinIsAnsweredAndBroadcastUpperCased() throws Exception {
        // The VIN is posted in lower case and must come back in an extra under the key "&VIN=" as
        // written, upper-cased. The response itself must have an empty body.
        HeadUnit.Answer answer = HeadUnit.request("POST", HeadUnit.base() + "/kvs/vin/", "1hgcv1f30la000002", false);
        assertEquals(200, answer.status);
        assertEquals("no-cache", answer.header("Cache-Control"));
        assertEquals("0", answer.header("Content-Length"));
        Intent vin = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> VIN_RECEIVED.equals(i.getAction())).findFirst().get();
        assertEquals("1HGCV1F30LA000002", vin.getStringExtra("&VIN="));
    }

    @Test
    public void otherPathsAndEmptyBodiesAreAnsweredWithoutTheVin() throws Exception {
        // A different key path and an empty VIN body are still answered 200, while an unknown GET
        // path gets 404. None of the three may produce a VIN broadcast.
        assertEquals(200, HeadUnit.request("POST", HeadUnit.base() + "/kvs/nickname/", "My car", false).status);
        assertEquals(200, HeadUnit.request("POST", HeadUnit.base() + "/kvs/vin/", "", false).status);
        assertEquals(404, HeadUnit.request("GET", HeadUnit.base() + "/unknown", null, false).status);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> VIN_RECEIVED.equals(i.getAction())));
    }

    @Test
    public void aVinSentToAnAbsoluteAddressIsTakenFromItsPath() throws Exception {
        // The request goes through the proxy path to an absolute URL on another host, so the route
        // must be matched from the URL's path alone. The method is PUT, so the match cannot depend
        // on POST.
        assertEquals(200, HeadUnit.request("PUT", "http://phone.example/kvs/vin/", "1hgcv1f30la000003", true).status);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "1HGCV1F30LA000003".equals(i.getStringExtra("&VIN="))));
    }

    @Test
    public void theTimeStampIsThePhonesLocalTime() throws Exception {
        HeadUnit.Answer answer = HeadUnit.request("GET", HeadUnit.base() + "/timestamp", null, false);
        String time = new String(answer.body, StandardCharsets.US_ASCII);
        assertEquals(200, answer.status);
        assertEquals(String.valueOf(answer.body.length), answer.header("Content-Length"));
        // The Z pattern letter parses a numeric offset such as -0800, so the parsed value is an
        // absolute instant that can be compared with the system clock. The 5000 ms margin allows
        // for the round trip.
        long at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(time).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - at) < 5000);
    }

    /**
     * EventBus finds subscriber methods by reflection, so this class and its method are public.
     * Each OnLoaded event delivered while the class is registered is collected in got.
     */
    public static class Guidance {
        final List<LastMileNotificationEvent.OnLoaded> got = new ArrayList<>();

        @Subscribe
        public void on(LastMileNotificationEvent.OnLoaded event) {
            got.add(event);
        }
    }

    @Test
    public void lastMileGuidanceReachesTheAppAndBinaryIsEchoed() throws Exception {
        Guidance guidance = new Guidance();
        EventBus.getDefault().register(guidance);
        BlockingQueue<Object> received = HeadUnit.queue();
        WebSocket socket = HeadUnit.webSocket("/lastmile", received);
        // The malformed frame goes first. The test expects exactly one event in the end, so this
        // frame must be dropped without closing the socket for the frames that follow.
        socket.sendText("not json {", true).join();
        socket.sendText("{\"parameter\":{\"guide_status\":\"1\",\"routeInfo\":{\"goal_name\":\"Main Street Garage\"}}}", true).join();
        socket.sendBinary(ByteBuffer.wrap(new byte[]{1, 2, 3}), true).join();

        // poll waits up to 5 seconds and returns null on timeout. A null passes the cast, and the
        // equals check below then fails.
        ByteBuffer echo = (ByteBuffer) received.poll(5, TimeUnit.SECONDS);
        assertEquals(ByteBuffer.wrap(new byte[]{1, 2, 3}), echo);
        // idle runs before unregistering, so any delivery still pending reaches the subscriber.
        // Unregistering before the assertions keeps later events out of this test's list.
        idle();
        EventBus.getDefault().unregister(guidance);
        assertEquals(1, guidance.got.size());
        assertEquals("Main Street Garage", guidance.got.get(0).getResponse().getParameter().getRouteInfo().getGoalName());
    }

    @Test
    public void guidanceVinAndPlacesAreBroadcastToThisAppOnly() throws Exception {
        BlockingQueue<Object> received = HeadUnit.queue();
        WebSocket socket = HeadUnit.webSocket("/lastmile", received);
        socket.sendText("{\"parameter\":{\"guide_status\":\"1\"}}", true).join();
        socket.sendBinary(ByteBuffer.wrap(new byte[]{1}), true).join();
        // The echo is polled only as a wait for the server to receive the frames; its value is not
        // checked.
        received.poll(5, TimeUnit.SECONDS);
        HeadUnit.request("POST", HeadUnit.base() + "/kvs/vin/", "1hgcv1f30la000002", false);
        SendPoiModule.sendPoi(app, new SendToCarPlace("Main Street Garage", 33.84, -118.34, "1 Main St"));

        List<String> actions = List.of(VIN_RECEIVED, "com.dalvavan.sendpoi.receivers.SendPoiReceiver.SEND_POI",
                "com.ralvivia.hondalink.connect.vehicle.LastMileReceiver.LAST_MILE_JSON_RECEIVED");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Each of the three triggers above must yield exactly one of the three actions. Every one
        // of those intents must carry this app's package as its explicit target, which Android
        // uses to limit delivery to that package.
        assertEquals(3, sent.stream().filter(i -> actions.contains(i.getAction())).count());
        assertTrue(sent.stream().filter(i -> actions.contains(i.getAction()))
                .allMatch(i -> app.getPackageName().equals(i.getPackage())));
    }

    @Test
    public void aPointOfInterestIsPushedToTheConnectedHeadUnit() throws Exception {
        BlockingQueue<Object> received = HeadUnit.queue();
        WebSocket socket = HeadUnit.webSocket("/sendpoi", received);
        // An empty ping answered by "pong" shows the socket is live before the point of interest
        // is pushed.
        socket.sendPing(ByteBuffer.allocate(0)).join();
        assertEquals("pong", received.poll(5, TimeUnit.SECONDS));

        SendPoiModule.sendPoi(app, new SendToCarPlace("Main Street Garage", 33.84, -118.34, "1 Main St"));
        idle();
        // The pushed message is a JSON array. Its first element holds parameter.routeInfo, whose
        // latitude is a string such as "33.84" and whose pass array carries the address.
        JSONObject route = new JSONArray((String) received.poll(5, TimeUnit.SECONDS))
                .getJSONObject(0).getJSONObject("parameter").getJSONObject("routeInfo");
        assertEquals("Main Street Garage", route.getString("goal_name"));
        assertEquals("33.84", route.getString("goal_lat"));
        assertEquals("1 Main St", route.getJSONArray("pass").getJSONObject(0).getString("pass_addressinfo"));
    }
}
