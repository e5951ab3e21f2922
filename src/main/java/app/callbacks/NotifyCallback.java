/*
 * Location tracker that receives a result as key, value and action strings.
 */
package app.callbacks;

import base.LocationTracker;

public interface NotifyCallback extends LocationTracker {
    void onResult(String key, String value, String action);

}
