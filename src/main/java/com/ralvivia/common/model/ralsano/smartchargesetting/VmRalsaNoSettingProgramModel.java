package com.ralvivia.common.model.ralsano.smartchargesetting;

/**
 * One smart-charging program of a location, with its ranks for sorting.
 */
public class VmRalsaNoSettingProgramModel {
    private int groupRank;
    private int programRank;

    public int getGroupRank() {
        return groupRank;
    }

    public int getProgramRank() {
        return programRank;
    }
}
