/*
 * Location tracker that can also open a link and report a changed option.
 */
package app.callbacks;

import android.app.Activity;

import base.LocationTracker;

public interface ActivityCallback extends LocationTracker {
    void openLink(Activity source, String url);

    void onOptionChanged(String key, String value);
}
