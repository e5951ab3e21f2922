/*
 * Location tracker that can also show a toast message.
 */
package app.callbacks;

import base.LocationTracker;

public interface DeviceCallback extends LocationTracker {
    void showToast(String message);
}
