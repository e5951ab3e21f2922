package com.ralvivia.common.module.map.model;

/**
 * One charge session's details, all held as strings. Energy delivered, power, price and session
 * fee are kept as unparsed text, so callers must convert them and handle null or malformed values.
 */
public class CurrentChargeSessionObject {
    private String connectorId;
    private String connectorName;
    private String connectorType;
    private String energyDelivered;
    private String evgoPhoneNo;
    private String power;
    private String price;
    private String sessionFee;
    private String sessionId;
    private String stationId;
    private String stationName;
    /**
     * Every field stays null until its setter runs, and no getter supplies a default.
     */
    private String vin;

    public String getConnectorId() {
        return connectorId;
    }

    public String getConnectorName() {
        return connectorName;
    }

    public String getConnectorType() {
        return connectorType;
    }

    public String getEnergyDelivered() {
        return energyDelivered;
    }

    public String getEvgoPhoneNo() {
        return evgoPhoneNo;
    }

    public String getPower() {
        return power;
    }

    public String getPrice() {
        return price;
    }

    public String getSessionFee() {
        return sessionFee;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public String getVin() {
        return vin;
    }

    public void setConnectorId(String str) {
        connectorId = str;
    }

    public void setConnectorName(String str) {
        connectorName = str;
    }

    public void setConnectorType(String str) {
        connectorType = str;
    }

    public void setEnergyDelivered(String str) {
        energyDelivered = str;
    }

    public void setEvgoPhoneNo(String str) {
        evgoPhoneNo = str;
    }

    public void setPower(String str) {
        power = str;
    }

    public void setPrice(String str) {
        price = str;
    }

    public void setSessionFee(String str) {
        sessionFee = str;
    }

    public void setSessionId(String str) {
        sessionId = str;
    }

    public void setStationId(String str) {
        stationId = str;
    }

    public void setStationName(String str) {
        stationName = str;
    }

    public void setVin(String str) {
        vin = str;
    }
}
