/*
 * Holds one address-search hit: its formatted text, with its position nested as geometry, then
 * location, then lat and lng. Reading the position takes getGeometry().getLocation().getLat(), and
 * either inner object is null when left unset.
 */
package com.ralvivia.common.model.mappoi.mapsearch;

/**
 * An address that the address search found: its text and where it is.
 */
public class Result {
    private String formattedAddress;
    private Geometry geometry;

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
