package logging;

/**
 * The log viewer screen.
 */
public interface LogView {
    /** Shows a log's text, laid out ahead for a long text. */
    void showFormattedText(String baseLogText);

    /** Shows a short text as it is. */
    void showPlainText(String baseLogText);
}
