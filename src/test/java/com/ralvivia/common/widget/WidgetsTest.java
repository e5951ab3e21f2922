/*
 * Tests three custom views hosted in a plain Activity: the fuel progress bar's colour handling,
 * swipe locking on two pager classes, and the web view's scroll callback.
 */
package com.ralvivia.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.ralvivia.common.utils.widget.LockableViewPager;
import com.ralvivia.hondalink.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Built once per test, since JUnit creates a new instance for each test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void fuelLevelTakesTheColourOfItsIndicator() {
        HydrogenProgressBarView view = new HydrogenProgressBarView(activity, null);
        ProgressBar bar = view.findViewById(R.id.progressbar_fuel_level);

        // 45.9 becomes progress 45, and "Amber" installs a ClipDrawable as the progress drawable.
        view.updateFuelLevel("Amber", 45.9);
        assertEquals(45, bar.getProgress());
        Drawable amber = bar.getProgressDrawable();
        assertTrue(amber instanceof ClipDrawable);

        view.updateFuelLevel("Purple", 80.0);   // unknown colour: nothing changes
        assertEquals(45, bar.getProgress());
        assertEquals(amber, bar.getProgressDrawable());

        view.setProgress(60);                    // keeps the drawable
        assertEquals(60, bar.getProgress());
        assertEquals(amber, bar.getProgressDrawable());
    }

    @Test
    public void lockedPagersTakeNoSwipes() {
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, 10, 0);

        CustomViewPager custom = new CustomViewPager(activity, null);
        custom.setSwipeLocked(true);
        // With the swipe lock on, touch returns false and the pager reports it cannot scroll
        // right.
        assertFalse(custom.onTouchEvent(down));
        assertFalse(custom.canScrollHorizontally(1));

        LockableViewPager lockable = new LockableViewPager(activity, null);
        // setLockDisable(false) leaves this pager refusing both intercepted and direct touches.
        lockable.setLockDisable(false);
        assertFalse(lockable.onInterceptTouchEvent(down));
        assertFalse(lockable.onTouchEvent(down));
    }

    @Test
    public void webViewReportsScrolls() {
        int[] seen = new int[1];
        CustomWebView webView = new CustomWebView(activity, null);
        // The callback records t, so scrollTo(0, 120) leaves 120 in seen.
        webView.setOnScrollChangedCallback((l, t, oldl, oldt) -> seen[0] = t);

        webView.scrollTo(0, 120);

        assertEquals(120, seen[0]);
    }
}
