package app.callbacks;

import mvp.LocationTracker;

/**
 * LocationTracker plus a single string message for display.
 */
public interface DeviceCallback extends LocationTracker {
    void showToast(String message);
}
