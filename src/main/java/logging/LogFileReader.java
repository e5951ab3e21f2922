package logging;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import logfile.AppLogUtils;

/**
 * Reads the app's log files.
 */
public final class LogFileReader {

    private LogFileReader() {
    }

    /** The whole of today's file of that kind ("log" or "audit"); empty while there is none. */
    public static String readLog(String type) throws IOException {
        File file = AppLogUtils.getLogFile(type);
        if (file == null || !file.exists()) {
            return "";
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The last maxLines lines of the text, the newest of a log. */
    public static String limitLines(String text, int maxLines) {
        String[] lines = text.split("\n", -1);
        int end = lines.length;
        if (end > 0 && lines[end - 1].isEmpty()) {
            end--;
        }
        if (end <= maxLines) {
            return text;
        }
        return String.join("\n", java.util.Arrays.copyOfRange(lines, end - maxLines, end)) + "\n";
    }
}
