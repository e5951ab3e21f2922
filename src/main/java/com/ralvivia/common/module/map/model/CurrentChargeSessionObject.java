/*
 * Mutable holder for one charging session's details as text: connector, station, session, energy,
 * power, price and fee values plus a vehicle identifier. Each field starts null and is filled
 * through its own setter, with no parsing, validation or derived values, so the setter's caller
 * decides formatting and units.
 */
package com.ralvivia.common.module.map.model;

/**
 * Every field, numeric-looking ones included, is a String, so callers compare or display values as
 * given and must parse them themselves if arithmetic is needed.
 */
public class CurrentChargeSessionObject {
    private String connectorId;
    private String connectorName;
    private String connectorType;
    /**
     * Energy, power, price and session fee are kept as raw text; the class adds no units and
     * checks no number format, so an empty or non-numeric string is stored unchanged.
     */
    private String energyDelivered;
    private String evgoPhoneNo;
    private String power;
    private String price;
    private String sessionFee;
    /**
     * Session, station and connector ids are independent strings; no code here links them or
     * checks that they belong to the same session.
     */
    private String sessionId;
    private String stationId;
    private String stationName;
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

    public void setConnectorId(String connectorId) {
        this.connectorId = connectorId;
    }

    public void setConnectorName(String connectorName) {
        this.connectorName = connectorName;
    }

    public void setConnectorType(String connectorType) {
        this.connectorType = connectorType;
    }

    public void setEnergyDelivered(String energyDelivered) {
        this.energyDelivered = energyDelivered;
    }

    public void setEvgoPhoneNo(String evgoPhoneNo) {
        this.evgoPhoneNo = evgoPhoneNo;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSessionFee(String sessionFee) {
        this.sessionFee = sessionFee;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    /**
     * Stores the value as passed, including null or an empty string.
     */
    public void setVin(String vin) {
        this.vin = vin;
    }
}
