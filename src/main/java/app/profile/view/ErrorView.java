/*
 * Screen contract that adds a failure message to LocationTracker.
 */
package app.profile.view;

import base.LocationTracker;

public interface ErrorView extends LocationTracker {
    void showFailure(String message);
}
