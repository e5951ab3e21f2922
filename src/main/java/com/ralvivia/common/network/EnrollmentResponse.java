package com.ralvivia.common.network;

/**
 * The answer to an enrollment step; otaStatus "N" means the vehicle's software must be updated
 * before it can be enrolled.
 */
public class EnrollmentResponse {
    private String otaStatus;

    public String getOtaStatus() {
        return otaStatus;
    }
}
