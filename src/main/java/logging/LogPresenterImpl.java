package logging;

/**
 * Loads the chosen log into the viewer: its text, or a note that there is none or that it could
 * not be read.
 */
public class LogPresenterImpl implements LogPresenter {
    private final LogModel model;
    private final LogView view;

    public LogPresenterImpl(LogModel model, LogView view) {
        this.model = model;
        this.view = view;
    }

    @Override
    public void loadLog(String logType) {
        String text;
        try {
            text = model.read(logType);
        } catch (Exception e) {
            view.showPlainText("Failed to load log file.");
            return;
        }
        if (text.trim().isEmpty()) {
            view.showPlainText("No logs found.");
        } else {
            view.showFormattedText(text);
        }
    }
}
