package com.ralvivia.common.module.map.model;

/**
 * Search request parameters. Coordinates, radius, bounding box and result count are plain strings,
 * so formatting and validation are left to whoever fills them. Every String field starts null.
 */
public class HondaApiObject {
    private String appId;
    private String boundingBox;
    private String country;
    private String culture;
    /**
     * filter and filters are independent fields, and setting one leaves the other unchanged.
     */
    private String filter;
    private String filters;
    private String latitude;
    private String longitude;
    private String numOfPOI;
    private String poiType;
    private String referenceCoordinates;
    private String searchRadius;
    private String searchWord;
    private String searchWordOption;
    /**
     * A primitive, so it defaults to false and cannot express "unset" the way the String fields
     * can.
     */
    private boolean showDrivingDistance;

    public String getAppId() {
        return appId;
    }

    public String getBoundingBox() {
        return boundingBox;
    }

    public String getCountry() {
        return country;
    }

    public String getCulture() {
        return culture;
    }

    public String getFilter() {
        return filter;
    }

    public String getFilters() {
        return filters;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getNumOfPOI() {
        return numOfPOI;
    }

    public String getPoiType() {
        return poiType;
    }

    public String getReferenceCoordinates() {
        return referenceCoordinates;
    }

    public String getSearchRadius() {
        return searchRadius;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public String getSearchWordOption() {
        return searchWordOption;
    }

    public boolean isShowDrivingDistance() {
        return showDrivingDistance;
    }

    public void setAppId(String str) {
        appId = str;
    }

    public void setBoundingBox(String str) {
        boundingBox = str;
    }

    public void setCountry(String str) {
        country = str;
    }

    public void setCulture(String str) {
        culture = str;
    }

    public void setFilter(String str) {
        filter = str;
    }

    public void setFilters(String str) {
        filters = str;
    }

    public void setLatitude(String str) {
        latitude = str;
    }

    public void setLongitude(String str) {
        longitude = str;
    }

    public void setNumOfPOI(String str) {
        numOfPOI = str;
    }

    public void setPoiType(String str) {
        poiType = str;
    }

    public void setReferenceCoordinates(String str) {
        referenceCoordinates = str;
    }

    public void setSearchRadius(String str) {
        searchRadius = str;
    }

    public void setSearchWord(String str) {
        searchWord = str;
    }

    public void setSearchWordOption(String str) {
        searchWordOption = str;
    }

    public void setShowDrivingDistance(boolean z) {
        showDrivingDistance = z;
    }
}
