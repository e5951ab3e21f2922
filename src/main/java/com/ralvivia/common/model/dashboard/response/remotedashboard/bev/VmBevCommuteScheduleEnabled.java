package com.ralvivia.common.model.dashboard.response.remotedashboard.bev;

/**
 * A charge schedule at the home charge location: the day it is for, when the owner leaves, the
 * charge level to reach by then, whether the cabin is heated or cooled first, and its own switch.
 */
public class VmBevCommuteScheduleEnabled {
    private String day;
    private String departTime;
    private String targetChargeLevel;
    private String cabinPreconditioningSetting;
    private boolean enabled;

    public VmBevCommuteScheduleEnabled(String day, String departTime, String targetChargeLevel,
                                       String cabinPreconditioningSetting, boolean enabled) {
        this.day = day;
        this.departTime = departTime;
        this.targetChargeLevel = targetChargeLevel;
        this.cabinPreconditioningSetting = cabinPreconditioningSetting;
        this.enabled = enabled;
    }

    /** MON ... SUN. */
    public String getDay() {
        return day;
    }

    /** HH:mm. */
    public String getDepartTime() {
        return departTime;
    }

    /** Percent. */
    public String getTargetChargeLevel() {
        return targetChargeLevel;
    }

    /** ON or OFF. */
    public String getCabinPreconditioningSetting() {
        return cabinPreconditioningSetting;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
