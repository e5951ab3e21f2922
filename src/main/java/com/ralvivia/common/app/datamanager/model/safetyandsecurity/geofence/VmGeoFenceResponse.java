package com.ralvivia.common.app.datamanager.model.safetyandsecurity.geofence;

import com.ralvivia.common.app.datamanager.model.safetyandsecurity.speedalert.VmSchedule;

import java.util.List;

/**
 * A geofence of the vehicle as the backend keeps it: its circle, its schedules and the contact
 * that its alerts go to. "selected" is the owner's pick on the delete screen, not the backend's.
 */
public class VmGeoFenceResponse {
    private String serviceRequestId;
    private Circle circle;
    private List<VmSchedule> schedules;
    private Contact contact;
    private boolean active;
    private transient boolean selected;

    public String getServiceRequestId() {
        return serviceRequestId;
    }

    public Circle getCircle() {
        return circle;
    }

    public List<VmSchedule> getSchedules() {
        return schedules;
    }

    public Contact getContact() {
        return contact;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The area: a centre and a radius. */
    public static class Circle {
        private Center center;
        private Radius radius;

        public Center getCenter() {
            return center;
        }

        public Radius getRadius() {
            return radius;
        }
    }

    public static class Center {
        private Coordinate coordinate;
        private String address;

        public Coordinate getCoordinate() {
            return coordinate;
        }

        public String getAddress() {
            return address;
        }
    }

    public static class Coordinate {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    /** The radius in its unit: "MI" (miles) or "KM". */
    public static class Radius {
        private double value;
        private String unit;

        public double getValue() {
            return value;
        }

        public String getUnit() {
            return unit;
        }
    }

    /** Who the geofence's alerts are sent to. */
    public static class Contact {
        private String id;
        private String name;
        private String phone;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }
    }
}
