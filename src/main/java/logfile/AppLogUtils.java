package logfile;

import android.content.Context;

import com.ralvivia.common.app.HondaApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log files: one a day for each kind ("log" or "audit"), kept under the app's external
 * files folder as Honda/Honda/&lt;kind&gt;/&lt;date&gt;_&lt;kind&gt;.txt.
 */
public final class AppLogUtils {

    private AppLogUtils() {
    }

    /** Today's date as it stands in the names of the day's log files. */
    public static String getLogFileDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Today's file of that kind; null while the app has no external files folder. */
    public static File getLogFile(String type) {
        Context context = HondaApplication.getInstance();
        File dir = context == null ? null : context.getExternalFilesDir(null);
        return dir == null ? null
                : new File(dir, "Honda/Honda/" + type + "/" + getLogFileDate() + "_" + type + ".txt");
    }

    /** Adds one line to today's file of that kind. */
    public static synchronized void append(String type, String line) {
        File file = getLogFile(type);
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + line + "\n");
        } catch (IOException e) {
            android.util.Log.w("AppLogUtils", "log file not written: " + e.getMessage());
        }
    }
}
