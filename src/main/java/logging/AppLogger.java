package logging;

import android.util.Log;

import logfile.AppLogUtils;

/**
 * The app's logger: writes to Android's Log and to the day's log file that the log viewer shows.
 */
public final class AppLogger {

    private static final AppLogger INSTANCE = new AppLogger();

    private AppLogger() {
    }

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void log(String tag, String message) {
        Log.i(tag, message);
        AppLogUtils.append("log", tag + ": " + message);
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
        AppLogUtils.append("log", tag + ": " + message);
    }

    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
    }
}
