/*
 * Mutable request holder for a point-of-interest search: location, bounding box, search word and
 * options, filter text, result count and locale settings. Every value except showDrivingDistance
 * is text and is stored without parsing or range checks. showDrivingDistance is the only
 * primitive, so it defaults to false while every String field starts null.
 */
package com.ralvivia.common.module.map.model;

public class HondaApiObject {
    private String appId;
    /**
     * Stored as one string, so any coordinate ordering or separator is up to the caller.
     */
    private String boundingBox;
    private String country;
    private String culture;
    /**
     * filter and filters are separate fields with separate accessors; setting one does not touch
     * the other.
     */
    private String filter;
    private String filters;
    /**
     * Latitude and longitude are text, so no numeric range checking happens here and an invalid
     * value is kept as given.
     */
    private String latitude;
    private String longitude;
    /**
     * Count kept as a string; a caller must parse it before comparing or doing arithmetic with it.
     */
    private String numOfPOI;
    private String poiType;
    private String referenceCoordinates;
    /**
     * Radius is unitless text; the unit is whatever the setter's caller uses.
     */
    private String searchRadius;
    private String searchWord;
    private String searchWordOption;
    /**
     * A primitive boolean, so an unset value reads as false rather than null.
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

    /**
     * Named with the "is" prefix because the field is a primitive boolean.
     */
    public boolean isShowDrivingDistance() {
        return showDrivingDistance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBoundingBox(String boundingBox) {
        this.boundingBox = boundingBox;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCulture(String culture) {
        this.culture = culture;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNumOfPOI(String numOfPOI) {
        this.numOfPOI = numOfPOI;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public void setReferenceCoordinates(String referenceCoordinates) {
        this.referenceCoordinates = referenceCoordinates;
    }

    public void setSearchRadius(String searchRadius) {
        this.searchRadius = searchRadius;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public void setSearchWordOption(String searchWordOption) {
        this.searchWordOption = searchWordOption;
    }

    public void setShowDrivingDistance(boolean showDrivingDistance) {
        this.showDrivingDistance = showDrivingDistance;
    }
}
