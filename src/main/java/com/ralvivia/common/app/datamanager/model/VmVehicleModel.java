package com.ralvivia.common.app.datamanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A vehicle of the signed-in account, as the backend's vehicle list gives it.
 */
public class VmVehicleModel {
    @SerializedName("vin")
    private String vin;
    @SerializedName("countryCode")
    private String countryCoded;
    @SerializedName("serviceProvider")
    private String serviceProvider;
    @SerializedName("packages")
    private List<SubscriptionPackage> packages;
    @SerializedName("openSlPackages")
    private List<SubscriptionPackage> openSlPackages;
    @SerializedName("modelCode")
    private String modelCode;
    @SerializedName("modelYear")
    private String modelYear;
    @SerializedName("trim")
    private String modelTrimTypeCode;
    @SerializedName("division")
    private String divisionName;
    @SerializedName("remoteDashboard")
    private VmRemoteDashBoardResponse remoteDashboard;
    @SerializedName("gdo")
    private boolean gdo;
    @SerializedName("telematicsPlatform")
    private String telematicsPlatform;
    @SerializedName("telematicsUnit")
    private String telematicsUnit;
    @SerializedName("embeddedNavi")
    private String embeddedNavi;
    @SerializedName("enrollment")
    private String enrollment;
    @SerializedName("ownership")
    private String ownership;
    @SerializedName("sendToCarGuide")
    private String sendToCarGuide;
    @SerializedName("enrollmentStatus")
    private String enrollmentStatus;
    @SerializedName("softwareCurrent")
    private boolean softwareCurrent;
    @SerializedName("powertrain")
    private String powertrain;

    public String getVIN() {
        return vin;
    }

    public String getCountryCoded() {
        return countryCoded;
    }

    /** Who runs the vehicle's PIN and subscriptions, e.g. "SXM". */
    public String getServiceProvider() {
        return serviceProvider;
    }

    /** The subscription packages of the vehicle with their status. */
    public List<SubscriptionPackage> getPackages() {
        return packages;
    }

    /** The packages that an open-SL vehicle offers in their place; empty for other vehicles. */
    public List<SubscriptionPackage> getOpenSlPackages() {
        return openSlPackages;
    }

    public String getModelCode() {
        return modelCode;
    }

    public String getModelYear() {
        return modelYear;
    }

    public String getModelTrimTypeCode() {
        return modelTrimTypeCode;
    }

    /** The make that the vehicle is sold under. */
    public String getDivisionName() {
        return divisionName;
    }

    public VmRemoteDashBoardResponse getRemoteDashboard() {
        return remoteDashboard;
    }

    /** What drives the vehicle: "GAS", "BEV" or "FCEV". */
    public String getPowertrain() {
        return powertrain;
    }

    /** The generation of the vehicle's telematics, e.g. "MY21". */
    public String getTelematicsPlatform() {
        return telematicsPlatform;
    }

    /** "Y" when the vehicle has a telematics unit. */
    public String getTelematicsUnit() {
        return telematicsUnit;
    }

    /** "Y" when the vehicle has embedded navigation. */
    public String getEmbeddedNavi() {
        return embeddedNavi;
    }

    /** "Y" when the vehicle is enrolled. */
    public String getEnrollment() {
        return enrollment;
    }

    /** "Y" when the signed-in owner owns the vehicle (not only drives it). */
    public String getOwnership() {
        return ownership;
    }

    /** The page that shows how to send places to the vehicle; empty when there is none. */
    public String getSendToCarGuide() {
        return sendToCarGuide;
    }

    /** True when a garage door opener is paired with the vehicle. */
    public boolean hasGdo() {
        return gdo;
    }

    /** NOT_ENROLLED, ACCEPTED, DECLINED, VERIFIED or ENROLLED. */
    public String getEnrollmentStatus() {
        return enrollmentStatus;
    }

    /** False while the vehicle's software must be updated before it can be enrolled. */
    public boolean isSoftwareCurrent() {
        return softwareCurrent;
    }

    /** A subscription package: its name and "ACTIVE" or "INACTIVE". */
    public static class SubscriptionPackage {
        private String name;
        private String status;

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }
    }
}
