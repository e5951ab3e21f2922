package enrollmentmenu;

import listener.EnrollmentListener;

/**
 * A host whose menu holds the Next action; an error of its form is shown as its message.
 */
public interface NextButtonView extends EnrollmentListener {
    void showMessage(String message);

    @Override
    default void showError(String message) {
        showMessage(message);
    }
}
