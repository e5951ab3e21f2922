package contract;

import android.app.Activity;

import command.CommandRequest;

/**
 * Locates the vehicle with the owner's PIN and makes its position the home charge location.
 */
public interface SetLocationPresenter {
    void start();

    void stop();

    /** Asks for the PIN of the command; the PIN comes back to the activity for the request code. */
    void locateVehicle(Activity activity, int requestCode, String command, String vin, boolean fromDashboard);

    void submitPinRequest(CommandRequest request);

    void openLockedSupport(Activity activity, String link);
}
