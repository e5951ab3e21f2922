/*
 * Picks the dashboard charge variation string from a charge management model, after recording the
 * model's location and session ids in ChargeSessionStore. getVariationType reads the stored
 * location for the current vehicle and the session's dashboard data to choose among smart, regular
 * and error variations.
 */
package ralsano;

import android.text.TextUtils;

import com.ralvivia.common.app.datamanager.model.smartchargemanagementdatamodel.RalsaNoManagementDataModel;
import com.ralvivia.common.database.repository.TncRepository;
import com.ralvivia.common.model.dashboard.response.remotedashboard.VmRemoteDashBoardResponse;
import com.ralvivia.common.model.ralsano.smartchargesetting.VmRalsaNoLocationModel;
import com.ralvivia.common.utils.AppUtils;

import logging.AppLogger;
import session.AppSession;

public class RalsaNoVariationProvider {

    private static RalsaNoVariationProvider instance;

    private static String logTag = "RalsaNoManagementManager ";

    private RalsaNoVariationProvider() {

    }

    /**
     * Creates the single instance on the first call.
     */
    public static RalsaNoVariationProvider getInstance() {
        if (instance == null) {
            instance = new RalsaNoVariationProvider();
        }
        return instance;
    }

    /**
     * Defaults to the smart-charge-in-progress variation, which is kept when isSmartCharging is
     * true. Otherwise a charge status of "1" means regular charging, and with no stored location
     * the result is an error variation chosen by plug state. For example, charge status "0", plug
     * "1", location smart charging ON and dashboard charge status "0" give
     * smart_charge_scheduled_plugged_in.
     */
    public String getVariationType(RalsaNoManagementDataModel ralsaNoManagementDataModel) {
        // These store updates run on every call, whatever variation is chosen.
        ChargeSessionStore.setPlugInLocationId(ralsaNoManagementDataModel.getmPlugInLocationId());

        // An empty location id leaves the stored one unchanged.
        if (!TextUtils.isEmpty(ralsaNoManagementDataModel.getLocationId())) {
            ChargeSessionStore.setLocationId(ralsaNoManagementDataModel.getLocationId());
        }

        ChargeSessionStore.setCurrentSessionId(ralsaNoManagementDataModel.getCurrentSessionId());

        String variationType =
                "dashboard_smart_charge_in_progress";
        // Read up front; the branches below need its EV status chain whenever a stored location is
        // found.
        VmRemoteDashBoardResponse vmRemoteDashBoardResponse = AppSession.getInstance().getDashboardData().getVmRemoteDashBoardResponse();

        if (!ralsaNoManagementDataModel.isSmartCharging()) {
            if (!"1".equalsIgnoreCase(ralsaNoManagementDataModel.getmChargeStatus())) {
                boolean pluggedIn = "1".equalsIgnoreCase(ralsaNoManagementDataModel.getmPlugStatus());
                // The location is looked up for the current vehicle's vin, with the location id
                // from the model.
                VmRalsaNoLocationModel vmRalsaNoLocationModel = TncRepository.getInstance().getRalsaNoLocation(AppUtils.getCurrentVehicle().getVIN(), ralsaNoManagementDataModel.getLocationId());

                if (vmRalsaNoLocationModel != null) {
                    // Smart charging ON at this location: unplugged means scheduled but not
                    // plugged in, a dashboard charge status of "1" means regular charging, and
                    // otherwise the result is scheduled and plugged in.
                    if ("ON".equalsIgnoreCase(vmRalsaNoLocationModel.getSmartCharging())) {
                        if (!ralsaNoManagementDataModel.isSmartCharging()) {
                            if (!pluggedIn) {
                                variationType = "smart_charge_scheduled_not_plugged_in";
                            } else if ("1".equalsIgnoreCase(vmRemoteDashBoardResponse.getEvStatus().getVehicleInfo().getChargeStatus().getValue())) {
                                variationType = "regular_charge_in_progress";
                            } else if ("ON".equalsIgnoreCase(vmRalsaNoLocationModel.getSmartCharging())) {
                                variationType = "smart_charge_scheduled_plugged_in";
                            }
                            else {
                                variationType = "smart_charge_not_scheduled_plugged_in";
                            }
                        }
                    } else if ("1".equalsIgnoreCase(vmRemoteDashBoardResponse.getEvStatus().getVehicleInfo().getChargeStatus().getValue())) {
                        variationType = "regular_charge_in_progress";
                    } else {
                        if (!pluggedIn) {
                            variationType = "smart_charge_not_scheduled_not_plugged_in";
                        } else {
                            variationType = "smart_charge_not_scheduled_plugged_in";
                        }
                    }
                } else {
                    if (pluggedIn) {
                        variationType = "smart_charge_error_plugged_in";
                    } else {
                        variationType = "smart_charge_error_not_plugged_in";
                    }
                }
            } else {
                variationType = "regular_charge_in_progress";
            }
        }

        AppLogger.getInstance().log("ConnectLog", logTag + " getRalsaNoVariation variationType: " + variationType);

        return variationType;
    }
}
