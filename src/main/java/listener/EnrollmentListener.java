package listener;

import uw.SelectNameMatcher;

/**
 * A self-enrollment host: its Next action, and the errors that its form reports.
 */
public interface EnrollmentListener extends SelectNameMatcher {
    void showError(String message);
}
