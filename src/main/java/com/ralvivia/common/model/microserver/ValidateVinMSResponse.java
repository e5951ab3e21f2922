/*
 * Holds the vehicle list from a VIN validation response, filled by Gson from the "vehicle" JSON
 * key, and lets it travel between Android components as a Parcelable. writeToParcel writes only
 * the list, and CREATOR rebuilds the object through the protected Parcel constructor, which reads
 * that one list back.
 */
package com.ralvivia.common.model.microserver;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ValidateVinMSResponse implements Parcelable {

    /**
     * Stays null until Gson or setVehicle fills it; an object rebuilt from a Parcel always gets a
     * new ArrayList instead.
     */
    @Expose
    @SerializedName("vehicle")
    private List<Vehicle> vehicle = null;

    public List<Vehicle> getVehicle() {
        return vehicle;
    }

    public void setVehicle(List<Vehicle> vehicle) {
        this.vehicle = vehicle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.vehicle);
    }

    public ValidateVinMSResponse() {
    }

    /**
     * The list is created first because readList adds into an existing list, and Vehicle's class
     * loader is used to rebuild each element.
     */
    protected ValidateVinMSResponse(Parcel in) {
        this.vehicle = new ArrayList<Vehicle>();
        in.readList(this.vehicle, Vehicle.class.getClassLoader());
    }

    public static final Parcelable.Creator<ValidateVinMSResponse> CREATOR = new Parcelable.Creator<ValidateVinMSResponse>() {
        @Override
        public ValidateVinMSResponse createFromParcel(Parcel source) {
            return new ValidateVinMSResponse(source);
        }

        @Override
        public ValidateVinMSResponse[] newArray(int size) {
            return new ValidateVinMSResponse[size];
        }
    };
}
