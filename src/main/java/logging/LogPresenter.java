/*
 * Declares the request that fills the log viewer with the chosen log.
 */
package logging;

public interface LogPresenter {
    void loadLog(String logType);
}
