/*
 * Holds the parameter block of a guiding message: seven vehicle and status values kept as strings,
 * plus a nested RouteInfo, all mapped by Gson from the snake_case keys in SerializedName. It is a
 * Parcelable whose write and read follow the same eight-field order, and an Initializer whose
 * create blanks the string fields. Only getRouteInfo passes its field through
 * ModelUtils.instantiate. The string getters return the raw field, which stays null for a key
 * missing from the JSON unless create ran.
 */
package com.ralvivia.common.module.user.lastmile.guidingpojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import utils.ModelUtils;

public class Parameter implements Parcelable, ModelUtils.Initializer<Parameter>
{

    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("guide_status")
    @Expose
    private String guideStatus;
    @SerializedName("trigger_cause")
    @Expose
    private String triggerCause;
    /**
     * Coordinates arrive and are kept as text; nothing here parses them into numbers.
     */
    @SerializedName("vehicle_lat")
    @Expose
    private String vehicleLat;
    @SerializedName("vehicle_lon")
    @Expose
    private String vehicleLon;
    @SerializedName("vehicle_speed")
    @Expose
    private String vehicleSpeed;
    @SerializedName("vehicle_dir")
    @Expose
    private String vehicleDir;
    @SerializedName("routeInfo")
    @Expose
    private RouteInfo routeInfo;

    public final static Parcelable.Creator<Parameter> CREATOR = new Creator<Parameter>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        public Parameter[] newArray(int size) {
            return (new Parameter[size]);
        }

    };

    /**
     * No args constructor for use in serialization
     */
    public Parameter() {
    }

    /**
     * @return The time
     */
    public String getTime()
    {
        return time;
    }


    /**
     * @return The guideStatus
     */
    public String getGuideStatus()
    {
        return guideStatus;
    }

    /**
     * @return The triggerCause
     */
    public String getTriggerCause() {
        return triggerCause;
    }

    /**
     * @return The vehicleLat
     */
    public String getVehicleLat() {
        return vehicleLat;
    }

    /**
     * @return The vehicleLon
     */
    public String getVehicleLon() {
        return vehicleLon;
    }

    /**
     * @return The vehicleSpeed
     */
    public String getVehicleSpeed() {
        return vehicleSpeed;
    }

    /**
     * @return The vehicleDir
     */
    public String getVehicleDir() {
        return vehicleDir;
    }

    /**
     * @return The routeInfo
     */
    public RouteInfo getRouteInfo()
    {
        // Reassigns the field with the result of ModelUtils.instantiate given RouteInfo's class
        // name, so later calls see that same object.
        routeInfo = ModelUtils.instantiate(routeInfo, "com.ralvivia.common.module.user.lastmile.guidingpojo.RouteInfo");

        return routeInfo;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads in writeToParcel's order, with routeInfo last; RouteInfo's class loader lets readValue
     * find its CREATOR.
     */
    protected Parameter(Parcel in) {
        this.time = ((String) in.readValue((String.class.getClassLoader())));
        this.guideStatus = ((String) in.readValue((String.class.getClassLoader())));
        this.triggerCause = ((String) in.readValue((String.class.getClassLoader())));
        this.vehicleLat = ((String) in.readValue((String.class.getClassLoader())));
        this.vehicleLon = ((String) in.readValue((String.class.getClassLoader())));
        this.vehicleSpeed = ((String) in.readValue((String.class.getClassLoader())));
        this.vehicleDir = ((String) in.readValue((String.class.getClassLoader())));
        this.routeInfo = ((RouteInfo) in.readValue((RouteInfo.class.getClassLoader())));
    }

    @Override
    public Parameter create() {
        // Blanks the seven strings but leaves routeInfo untouched; only getRouteInfo acts on that
        // field.
        this.time = "";
        this.guideStatus = ""  ;
        this.triggerCause = "";
        this.vehicleLat = "";
        this.vehicleLon = "";
        this.vehicleSpeed = "";
        this.vehicleDir = "";

        return this;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(time);
        dest.writeValue(guideStatus);
        dest.writeValue(triggerCause);
        dest.writeValue(vehicleLat);
        dest.writeValue(vehicleLon);
        dest.writeValue(vehicleSpeed);
        dest.writeValue(vehicleDir);
        // Written last, matching the read order in the Parcel constructor; adding a field means
        // adding it at the same position in both.
        dest.writeValue(routeInfo);
    }

}
