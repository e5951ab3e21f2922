/*
 * Holds one place of the map search, filled only from the backend's JSON since there are no
 * setters. Id and name come from the keys "id" and "name". The address parts, phone and web
 * address are plain strings. The position is also kept as two strings. The place's service codes
 * sit one level down, in VmAttributes.
 */
package com.ralvivia.common.app.datamanager.model.vmmap;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A place that the map search finds (a dealer or a station), as the backend gives it.
 */
public class VmPOusModel {
    /**
     * Gson reads this field from the JSON key "id"; without the annotation it would look for a key
     * named pOIId.
     */
    @SerializedName("id")
    private String pOIId;
    @SerializedName("name")
    private String pOIName;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String phone;
    private String internetAddress;
    /**
     * Latitude and longitude are text, so a caller needs to parse them before using them as
     * numbers.
     */
    private String latitude;
    private String longitude;
    private VmAttributes vmAttributes;

    public String getpOIId() {
        return pOIId;
    }

    public String getPOIName() {
        return pOIName;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getPhone() {
        return phone;
    }

    public String getInternetAddress() {
        return internetAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public VmAttributes getVmAttributes() {
        return vmAttributes;
    }

    /**
     * Wraps the list of service codes, so reading them takes getVmAttributes().getVmAttribute().
     */
    public static class VmAttributes {
        private List<VmAttribute> vmAttribute;

        public List<VmAttribute> getVmAttribute() {
            return vmAttribute;
        }
    }
}
