/*
 * Stand-in for the Play services location API, which has no Play services to run on under
 * Robolectric: the members that the app calls, over Android's LocationManager.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
