/*
 * Plain data holder for charge point search filters. It carries network id lists, outlet choices
 * and several comma-separated or single-token filter strings, with no logic beyond getters,
 * setters and toString. Two pairs of accessors share a single field: getNetworkList/getNetworks
 * and setNetworkList/setNetworks all read or write networks, so either name sees the other's
 * change.
 */
package com.ralvivia.common.module.map.model;

import com.ralvivia.common.model.plugshare.response.Outlet;

import java.util.ArrayList;
import java.util.List;

public class ChargePointFilter {
    /**
     * Read and written by both the networks and networkList accessor pairs; stays null until one
     * of the setters runs.
     */
    private List<Integer> networks;
    /**
     * Null until setExcludeNetworks is called; nothing here defaults it to an empty list.
     */
    private List<Integer> excludeNetworks;
    private List<Outlet> outlets;
    /**
     * Defaults to a comma-separated list of codes; callers that replace it must keep the same
     * comma-separated text form, since no parsing or checks happen here.
     */
    private String showAvailabilityOnly = "0,1,2,3,4";
    private String restrictedAccess = "1";
    /**
     * Only the level-2 pair starts non-empty; the DC combo and NACS pairs default to empty
     * strings, not null.
     */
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

    public void setDcComboChargePoint(String dcComboChargePoint) {
        this.dcComboChargePoint = dcComboChargePoint;
    }

    public void setDcComboPlugShare(String dcComboPlugShare) {
        this.dcComboPlugShare = dcComboPlugShare;
    }

    public void setExcludeAccessRestrictions(String excludeAccessRestrictions) {
        this.excludeAccessRestrictions = excludeAccessRestrictions;
    }

    public void setExcludeNetworks(List<Integer> excludeNetworks) {
        this.excludeNetworks = excludeNetworks;
    }

    public void setLevel2ChargePoint(String level2ChargePoint) {
        this.level2ChargePoint = level2ChargePoint;
    }

    public void setLevel2PlugShare(String level2PlugShare) {
        this.level2PlugShare = level2PlugShare;
    }

    public void setNacsChargePoint(String nacsChargePoint) {
        this.nacsChargePoint = nacsChargePoint;
    }

    public void setNacsPlugShare(String nacsPlugShare) {
        this.nacsPlugShare = nacsPlugShare;
    }

    /**
     * Writes the same field as setNetworks, so a later call to either one replaces the earlier
     * list.
     */
    public void setNetworkList(List<Integer> networks) {
        this.networks = networks;
    }

    public void setNetworks(List<Integer> networks) {
        this.networks = networks;
    }

    public void setOutlets(List<Outlet> outlets) {
        this.outlets = outlets;
    }

    public void setRestrictedAccess(String restrictedAccess) {
        this.restrictedAccess = restrictedAccess;
    }

    public void setShowAvailabilityOnly(String showAvailabilityOnly) {
        this.showAvailabilityOnly = showAvailabilityOnly;
    }

    @Override
    public String toString() {
        // Prints only four of the filter strings; the network lists, outlets and the
        // PlugShare-suffixed values are left out of the output.
        return "{showAvailabilityOnly: " + this.showAvailabilityOnly + " ,restrictedAccess: " + this.restrictedAccess + " ,level2: " + this.level2ChargePoint + " ,dcComboChargePoint: " + this.dcComboChargePoint + "}";
    }
}
