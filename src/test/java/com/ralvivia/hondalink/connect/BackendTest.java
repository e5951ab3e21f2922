package com.ralvivia.hondalink.connect;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvivia.common.constants.AppConstants;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stubs.backend.StandInBackend;

/**
 * Base of the tests (and the runner) that reach the backend: the stand-in backend runs in-process,
 * the app's setting points at it, and RxJava runs on the calling thread so that a request has its
 * answer when the action that sent it returns.
 */
public abstract class BackendTest {
    protected static StandInBackend backend;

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
        EventBus.getDefault().removeAllStickyEvents();
        AppConstants.ENROLLMENT_API_FAILURE = false;
    }

    /** Runs what the main thread has due, letting the screens' delayed work (up to 3 s) happen. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
