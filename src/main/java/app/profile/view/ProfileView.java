/*
 * Screen contract that adds a result shown for a VIN and event name.
 */
package app.profile.view;

import base.LocationTracker;

public interface ProfileView extends LocationTracker {

    void showResult(String vin,String eventName);
}
