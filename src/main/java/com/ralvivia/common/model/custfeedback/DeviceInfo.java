/*
 * Describes the sending phone by operating system, maker, device id, model, carrier, and app name
 * and version. The values are set through setters only; there are no getters, so they leave only
 * through serialization of the enclosing mobile_info.
 */
package com.ralvivia.common.model.custfeedback;

/**
 * The phone that sends a web form: part of the form's mobile_info.
 */
public class DeviceInfo {
    private String os;
    private String manufacturer;
    /**
     * Fields use lower-case single-word names such as deviceid, unlike the camelCase setters;
     * renaming a field changes its key under field-name serialization.
     */
    private String deviceid;
    private String model;
    private String carrier;
    private String appname;
    private String appversion;

    public void setOs(String os) {
        this.os = os;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }
}
