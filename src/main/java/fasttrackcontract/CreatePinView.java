package fasttrackcontract;

import uw.SelectNameMatcher;

/**
 * The fast-track PIN host: its Next action, and the set-up completion that ends the PIN step.
 */
public interface CreatePinView extends SelectNameMatcher {
    void showSetUpCompletion(String message);
}
