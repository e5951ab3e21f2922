package com.ralvivia.common.module.dashboard.dashboardhelpers;

import com.ralvivia.common.app.HondaApplication;

import logging.AppLogger;

/**
 * Holds the state that a flow leaves for the dashboard when it returns there.
 */
public final class DashboardHelper {

    /** How the dashboard was last reached, e.g. "gtc_success" after the PIN flow. */
    private static String dashboardLaunchState;

    private DashboardHelper() {
    }

    public static void setDashboardLaunchState(String launchState) {
        dashboardLaunchState = launchState;
    }

    /** Reloads the dashboard's data (the vehicles, the owner, the dealer) from the backend; the reason is logged. */
    public static void triggerRefresh(String reason) {
        AppLogger.getInstance().log("Dashboard", "refresh: " + reason);
        HondaApplication.getInstance().loadVehicles();
    }
}
