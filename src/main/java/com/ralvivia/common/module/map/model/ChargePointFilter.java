package com.ralvivia.common.module.map.model;

import com.ralvivia.common.model.plugshare.response.Outlet;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter settings for charge point searches. List setters keep the caller's list object rather
 * than a copy, so later changes to that list show through the getters.
 */
public class ChargePointFilter {
    private List<Integer> networks;
    private List<Integer> excludeNetworks;
    private List<Outlet> outlets;
    /**
     * These defaults hold until a setter runs. The DC combo, NACS and access-exclusion strings
     * start empty, not null, while the lists start null.
     */
    private String showAvailabilityOnly = "0,1,2,3,4";
    private String restrictedAccess = "1";
    private String level2ChargePoint = "J1772";
    private String level2PlugShare = "2";
    private String dcComboChargePoint = "";
    private String dcComboPlugShare = "";
    private String nacsChargePoint = "";
    private String nacsPlugShare = "";
    private String excludeAccessRestrictions = "";
    private ArrayList<String> includeNetworkList;

    public String getDcComboChargePoint() {
        return dcComboChargePoint;
    }

    public String getDcComboPlugShare() {
        return dcComboPlugShare;
    }

    public String getExcludeAccessRestrictions() {
        return excludeAccessRestrictions;
    }

    public List<Integer> getExcludeNetworks() {
        return excludeNetworks;
    }

    public String getLevel2ChargePoint() {
        return level2ChargePoint;
    }

    public String getLevel2PlugShare() {
        return level2PlugShare;
    }

    public String getNacsChargePoint() {
        return nacsChargePoint;
    }

    public String getNacsPlugShare() {
        return nacsPlugShare;
    }

    /**
     * Reads the same field as getNetworks.
     */
    public List<Integer> getNetworkList() {
        return networks;
    }

    public List<Integer> getNetworks() {
        return networks;
    }

    public List<Outlet> getOutlets() {
        return outlets;
    }

    public String getRestrictedAccess() {
        return restrictedAccess;
    }

    public String getShowAvailabilityOnly() {
        return showAvailabilityOnly;
    }

    public void setDcComboChargePoint(String str) {
        dcComboChargePoint = str;
    }

    public void setDcComboPlugShare(String str) {
        dcComboPlugShare = str;
    }

    public void setExcludeAccessRestrictions(String str) {
        excludeAccessRestrictions = str;
    }

    public void setExcludeNetworks(List<Integer> list) {
        excludeNetworks = list;
    }

    public void setLevel2ChargePoint(String str) {
        level2ChargePoint = str;
    }

    public void setLevel2PlugShare(String str) {
        level2PlugShare = str;
    }

    public void setNacsChargePoint(String str) {
        nacsChargePoint = str;
    }

    public void setNacsPlugShare(String str) {
        nacsPlugShare = str;
    }

    /**
     * Writes the same field as setNetworks, so whichever setter runs last wins.
     */
    public void setNetworkList(List<Integer> list) {
        networks = list;
    }

    public void setNetworks(List<Integer> list) {
        networks = list;
    }

    public void setOutlets(List<Outlet> list) {
        outlets = list;
    }

    public void setRestrictedAccess(String str) {
        restrictedAccess = str;
    }

    public void setShowAvailabilityOnly(String str) {
        showAvailabilityOnly = str;
    }

    @Override
    public String toString() {
        // Only the availability, access, level 2 and DC combo charge point values are printed. The
        // lists and the PlugShare and NACS strings are not.
        return "{showAvailabilityOnly: " + this.showAvailabilityOnly + " ,restrictedAccess: " + this.restrictedAccess + " ,level2: " + this.level2ChargePoint + " ,dcComboChargePoint: " + this.dcComboChargePoint + "}";
    }
}
