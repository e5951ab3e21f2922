/*
 * Marker contract: a location tracker that adds no members.
 */
package app.callbacks;

import base.LocationTracker;

public interface ServiceCallback extends LocationTracker {
}
