/*
 * Plain holder for a flat set of roadside-assistance phone numbers, one string field per vehicle
 * line and region, each read and written through its own getter and setter. Nothing here chooses
 * between them: a caller must pick the field that fits the user's vehicle and region, and any
 * field may be null when the data did not supply it. The getters and setters are grouped
 * differently from the fields, so a new number needs a field, a getter, a setter and a toString
 * entry added by hand.
 */
package com.ralvivia.common.model.vehiclesupport.roadsideassistance;

public class RoadsideAssistanceOld {
    /**
     * The four roadSideAssistanceNumber fields are split by country code (US or CA) and by the
     * brand named in the field name, giving one number per pair.
     */
    private String roadSideAssistanceNumberUSHonda;

    /**
     * Single number for battery-electric vehicles, with no split by region.
     */
    private String bevRoadSideAssistanceNumber;

    private String roadSideAssistanceNumberUSAcura;

    private String roadSideAssistanceNumberCAHonda;

    /**
     * Plug-in hybrid numbers come as a pair, one for US and one for CA, unlike the bev and fcv
     * numbers.
     */
    private String phevRoadSideAssistanceUSNumber;

    private String phevRoadSideAssistanceCANumber;

    private String roadSideAssistanceNumberCAAcura;

    /**
     * Single number for fuel-cell vehicles, with no split by region.
     */
    private String fcvRoadSideAssistanceNumber;

    /**
     * These two fields form their own US and CA pair, kept apart from the four regional numbers
     * above.
     */
    private String roadSideAssistanceNSXCANumber;

    private String roadSideAssistanceNSXUSNumber;

    public String getBevRoadSideAssistanceNumber() {
        return bevRoadSideAssistanceNumber;
    }

    /**
     * Setters store the value as given, without trimming or checking the number format.
     */
    public void setBevRoadSideAssistanceNumber(String bevRoadSideAssistanceNumber) {
        this.bevRoadSideAssistanceNumber = bevRoadSideAssistanceNumber;
    }

    public String getFcvRoadSideAssistanceNumber() {
        return fcvRoadSideAssistanceNumber;
    }

    public void setFcvRoadSideAssistanceNumber(String fcvRoadSideAssistanceNumber) {
        this.fcvRoadSideAssistanceNumber = fcvRoadSideAssistanceNumber;
    }

    public String getPhevRoadSideAssistanceCANumber() {
        return phevRoadSideAssistanceCANumber;
    }

    public void setPhevRoadSideAssistanceCANumber(String phevRoadSideAssistanceCANumber) {
        this.phevRoadSideAssistanceCANumber = phevRoadSideAssistanceCANumber;
    }

    public String getPhevRoadSideAssistanceUSNumber() {
        return phevRoadSideAssistanceUSNumber;
    }

    public void setPhevRoadSideAssistanceUSNumber(String phevRoadSideAssistanceUSNumber) {
        this.phevRoadSideAssistanceUSNumber = phevRoadSideAssistanceUSNumber;
    }

    public String getRoadSideAssistanceNSXCANumber() {
        return roadSideAssistanceNSXCANumber;
    }

    public void setRoadSideAssistanceNSXCANumber(String roadSideAssistanceNSXCANumber) {
        this.roadSideAssistanceNSXCANumber = roadSideAssistanceNSXCANumber;
    }

    public String getRoadSideAssistanceNSXUSNumber() {
        return roadSideAssistanceNSXUSNumber;
    }

    public void setRoadSideAssistanceNSXUSNumber(String roadSideAssistanceNSXUSNumber) {
        this.roadSideAssistanceNSXUSNumber = roadSideAssistanceNSXUSNumber;
    }

    public String getRoadSideAssistanceNumberCAAcura() {
        return roadSideAssistanceNumberCAAcura;
    }

    public void setRoadSideAssistanceNumberCAAcura(String roadSideAssistanceNumberCAAcura) {
        this.roadSideAssistanceNumberCAAcura = roadSideAssistanceNumberCAAcura;
    }

    public String getRoadSideAssistanceNumberCAHonda() {
        return roadSideAssistanceNumberCAHonda;
    }

    public void setRoadSideAssistanceNumberCAHonda(String roadSideAssistanceNumberCAHonda) {
        this.roadSideAssistanceNumberCAHonda = roadSideAssistanceNumberCAHonda;
    }

    public String getRoadSideAssistanceNumberUSAcura() {
        return roadSideAssistanceNumberUSAcura;
    }

    public void setRoadSideAssistanceNumberUSAcura(String roadSideAssistanceNumberUSAcura) {
        this.roadSideAssistanceNumberUSAcura = roadSideAssistanceNumberUSAcura;
    }

    public String getRoadSideAssistanceNumberUSHonda() {
        return roadSideAssistanceNumberUSHonda;
    }

    public void setRoadSideAssistanceNumberUSHonda(String roadSideAssistanceNumberUSHonda) {
        this.roadSideAssistanceNumberUSHonda = roadSideAssistanceNumberUSHonda;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null' and an empty
        // one as ''.
        return "RoadsideAssistanceOld{" +
                "roadSideAssistanceNumberUSHonda='" + roadSideAssistanceNumberUSHonda + '\'' +
                ", bevRoadSideAssistanceNumber='" + bevRoadSideAssistanceNumber + '\'' +
                ", roadSideAssistanceNumberUSAcura='" + roadSideAssistanceNumberUSAcura + '\'' +
                ", roadSideAssistanceNumberCAHonda='" + roadSideAssistanceNumberCAHonda + '\'' +
                ", phevRoadSideAssistanceUSNumber='" + phevRoadSideAssistanceUSNumber + '\'' +
                ", phevRoadSideAssistanceCANumber='" + phevRoadSideAssistanceCANumber + '\'' +
                ", roadSideAssistanceNumberCAAcura='" + roadSideAssistanceNumberCAAcura + '\'' +
                ", fcvRoadSideAssistanceNumber='" + fcvRoadSideAssistanceNumber + '\'' +
                '}';
    }
}
