package logging;

import java.io.IOException;

/**
 * The log viewer's data: the last 200 lines of today's log ("log") or audit file (any other kind).
 */
public class LogModel {

    public String read(String logType) throws IOException {
        String type = "log".equals(logType) ? "log" : "audit";
        return LogFileReader.limitLines(LogFileReader.readLog(type), 200);
    }
}
