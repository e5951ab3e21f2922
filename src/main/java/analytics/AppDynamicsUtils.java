package analytics;

/** The performance-monitoring agent's state; it is not in this build (see AnalyticsTracker). */
public final class AppDynamicsUtils {
    public static boolean IS_APP_DYNAMICS_INITIALIZED = false;

    private AppDynamicsUtils() {
    }
}
