/*
 * Describes the vehicle that a web form is about by trim, model year, model, VIN, mileage and
 * make. All are strings, set through setters and with no getters.
 */
package com.ralvivia.common.model.custfeedback;

/**
 * The vehicle that a web form is about: part of the form's mobile_info.
 */
public class VehicleInfo {
    private String trim;
    private String modelyear;
    private String model;
    private String vin;
    /**
     * A string, so an odometer reading such as OdoMeter's odoMeterValue text can be passed on
     * unchanged.
     */
    private String mileage;
    private String make;

    public void setTrim(String trim) {
        this.trim = trim;
    }

    public void setModelyear(String modelyear) {
        this.modelyear = modelyear;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public void setMake(String make) {
        this.make = make;
    }
}
