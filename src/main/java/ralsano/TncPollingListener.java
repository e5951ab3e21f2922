/*
 * Callbacks for a polling result: a received status string, a failure for a vin, or a timeout.
 */
package ralsano;

import com.ralvivia.common.model.cigmodel.CigPollingFailureResponse;

public interface TncPollingListener {

    void onStatusReceived(String vehicleStatusDetails);

    void onFailure(String vin, CigPollingFailureResponse status);

    void onTimeout();

}
