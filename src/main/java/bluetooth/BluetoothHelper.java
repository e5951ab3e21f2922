package bluetooth;

import android.os.SystemClock;
import android.util.Log;

/** Notes when a head unit's connection started, for the connection-time log. */
public final class BluetoothHelper {
    private static long connectionStartedAt;

    private BluetoothHelper() {
    }

    public static void onConnectionStarted() {
        connectionStartedAt = SystemClock.elapsedRealtime();
        Log.i("BluetoothHelper", "head unit connection started at " + connectionStartedAt);
    }
}
