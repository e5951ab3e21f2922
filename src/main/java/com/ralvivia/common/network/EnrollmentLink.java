package com.ralvivia.common.network;

/**
 * What an enrollment link's token stands for, as the backend keeps it: the vehicle, its
 * telematics platform (e.g. "MY23", "BEV3"), the enrollment type (e.g. "DEALER", "AGENT") and
 * the link's status, "ACTIVE" or "EXPIRED".
 */
public class EnrollmentLink {
    private String vin;
    private String telematicsPlatform;
    private String enrollmentType;
    private String status;

    public String getVin() {
        return vin;
    }

    public String getTelematicsPlatform() {
        return telematicsPlatform;
    }

    public String getEnrollmentType() {
        return enrollmentType;
    }

    public boolean isExpired() {
        return !"ACTIVE".equals(status);
    }
}
