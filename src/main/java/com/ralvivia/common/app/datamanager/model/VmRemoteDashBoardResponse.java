package com.ralvivia.common.app.datamanager.model;

import com.ralvivia.common.model.dashboard.response.remotedashboard.bev.VmBevCommuteScheduleEnabled;

import java.util.ArrayList;

/**
 * What the vehicle last reported to the dashboard: its odometer and, for an electric vehicle, its
 * charge schedules, charge cord limit and battery preconditioning.
 */
public class VmRemoteDashBoardResponse {
    private OdoMeter odoMeter;
    private ArrayList<VmBevCommuteScheduleEnabled> vmBevCommuteScheduleEnabled = new ArrayList<>();
    private StatusValue vmBevCommuteScheduleCustStatus;
    private StatusValue vmBevHvChargeLimitedReason;
    private StatusValue vmBevHighVoltageBatteryPreconditioningStatus;

    /** The charge schedules at the home charge location, one per day. */
    public ArrayList<VmBevCommuteScheduleEnabled> getVmBevCommuteScheduleEnabled() {
        return vmBevCommuteScheduleEnabled;
    }

    /** "true" while the charge schedules are switched on. */
    public StatusValue getVmBevCommuteScheduleCustStatus() {
        return vmBevCommuteScheduleCustStatus;
    }

    /** How the charge cord's current is limited: NO_REDUCTION or REDUCTION_CHARGE_LEVEL_1. */
    public StatusValue getVmBevHvChargeLimitedReason() {
        return vmBevHvChargeLimitedReason;
    }

    /** ACTIVE, INACTIVE or DISABLED; absent when the vehicle can't precondition its battery. */
    public StatusValue getVmBevHighVoltageBatteryPreconditioningStatus() {
        return vmBevHighVoltageBatteryPreconditioningStatus;
    }

    public OdoMeter getOdoMeter() {
        return odoMeter;
    }

    public static class OdoMeter {
        private String odoMeterValue;

        public String getOdoMeterValue() {
            return odoMeterValue;
        }
    }

    /** A value that the vehicle reported. */
    public static class StatusValue {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
