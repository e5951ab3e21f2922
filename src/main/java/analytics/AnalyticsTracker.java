package analytics;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the outside analytics service: it writes each event to Android's Log under the tag
 * "Analytics" instead of sending it.
 */
public final class AnalyticsTracker {

    private static final String TAG = "Analytics";

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String... values) {
        log("event", values);
    }

    public void trackScreenView(String... values) {
        log("screenView", values);
    }

    public void trackState(String... values) {
        log("state", values);
    }

    public void trackAction(String... values) {
        log("action", values);
    }

    public void trackError(String... values) {
        log("error", values);
    }

    public void trackErrorAction(String... values) {
        log("errorAction", values);
    }

    private static void log(String kind, String... values) {
        Log.i(TAG, kind + " " + Arrays.toString(values));
    }
}
