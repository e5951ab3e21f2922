/*
 * Stand-in for the Play services location API, which has no Play services to run on under
 * Robolectric: the members that the app calls, over Android's LocationManager.
 */
package com.google.android.gms.common;

/** Why a connection to the location services failed; the stand-in never fails. */
public class ConnectionResult {
}
