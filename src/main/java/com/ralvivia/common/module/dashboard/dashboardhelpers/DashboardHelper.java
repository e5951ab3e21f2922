package com.ralvivia.common.module.dashboard.dashboardhelpers;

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
}
