/*
 * Implements Parcelable with no fields. writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so a Vehicle passed through a parcel comes back as a fresh empty instance.
 */
package com.ralvivia.common.model.microserver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One vehicle of a VIN validation response.
 */
public class Vehicle implements Parcelable {

    public Vehicle() {
    }

    protected Vehicle(Parcel in) {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel source) {
            return new Vehicle(source);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
}
