package com.ralvivia.common.app.datamanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle of the signed-in account, as the backend's vehicle list gives it.
 */
public class VmVehicleModel {
    @SerializedName("vin")
    private String vin;
    @SerializedName("countryCode")
    private String countryCoded;
    @SerializedName("serviceProvider")
    private String serviceProvider;

    public String getVIN() {
        return vin;
    }

    public String getCountryCoded() {
        return countryCoded;
    }

    /** Who runs the vehicle's PIN and subscriptions, e.g. "SXM". */
    public String getServiceProvider() {
        return serviceProvider;
    }
}
