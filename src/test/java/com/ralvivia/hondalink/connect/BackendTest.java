package com.ralvivia.hondalink.connect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.constants.AppConstants;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import session.AppSession;
import stubs.backend.StandInBackend;

/**
 * Base of the tests (and the runner) that reach the backend: the stand-in backend runs in-process,
 * the app's setting points at it, and RxJava runs on the calling thread so that a request has its
 * answer when the action that sent it returns.
 */
public abstract class BackendTest {
    protected static StandInBackend backend;

    /** The screen under test. */
    protected Activity activity;

    @BeforeClass
    public static void startBackend() {
        backend = StandInBackend.start();
        System.setProperty("app.api.url", backend.baseUrl());
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @Before
    public void resetState() {
        backend.reset();
        // the Application loaded the vehicles before this reset; load the seed state's
        AppSession.getInstance().getVehicleData().setVehicleModelList(
                HondaApplication.getInstance().getApiService().getVehicles().blockingFirst());
        EventBus.getDefault().removeAllStickyEvents();
        AppConstants.ENROLLMENT_API_FAILURE = false;
    }

    /** Starts the screen with the intent's extras, as the app starts it, and lets its start-up requests answer. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        T opened = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
        activity = opened;
        idle();
        return opened;
    }

    /** Recreates the screen, as turning the device does, and lets it settle. */
    protected void recreate(ActivityController<?> screen) {
        activity = screen.recreate().get();
        idle();
    }

    /** Runs what the main thread has due, letting the screens' delayed work (up to 3 s) happen. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static boolean nextEnabled(Activity screen) {
        return shadowOf(screen).getOptionsMenu().findItem(R.id.action_next).isEnabled();
    }

    /** Taps the screen's Next menu action. */
    protected static void next(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_next);
        idle();
    }

    /** The alert on top, which must be showing. */
    protected static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
