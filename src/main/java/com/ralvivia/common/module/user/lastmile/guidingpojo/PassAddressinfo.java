/*
 * Holds a pass point's address as five strings mapped by Gson, with the same keys as
 * GoalAddressinfo including the hyphenated sub-admin, and carries them as a Parcelable. It
 * declares no getters, so writeToParcel is the only method here that reads the fields back.
 */
package com.ralvivia.common.module.user.lastmile.guidingpojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import utils.ModelUtils;

public class PassAddressinfo implements Parcelable, ModelUtils.Initializer<PassAddressinfo>
{
    @SerializedName("thoroughfare")
    @Expose
    private String thoroughfare;
    @SerializedName("locality")
    @Expose
    private String locality;
    @SerializedName("sub-admin")
    @Expose
    private String subAdmin;
    @SerializedName("admin")
    @Expose
    private String admin;
    @SerializedName("country_name")
    @Expose
    private String countryName;
    /**
     * newArray only allocates a null-filled array of the given size; createFromParcel delegates to
     * the Parcel constructor.
     */
    public final static Parcelable.Creator<PassAddressinfo> CREATOR = new Creator<PassAddressinfo>() {


        @SuppressWarnings({
                "unchecked"
        })
        public PassAddressinfo createFromParcel(Parcel in) {
            return new PassAddressinfo(in);
        }

        public PassAddressinfo[] newArray(int size) {
            return (new PassAddressinfo[size]);
        }

    }
            ;

    /**
     * Reads in writeToParcel's exact order; a mismatch shifts values between fields.
     */
    protected PassAddressinfo(Parcel in) {
        this.thoroughfare = ((String) in.readValue((String.class.getClassLoader())));
        this.locality = ((String) in.readValue((String.class.getClassLoader())));
        this.subAdmin = ((String) in.readValue((String.class.getClassLoader())));
        this.admin = ((String) in.readValue((String.class.getClassLoader())));
        this.countryName = ((String) in.readValue((String.class.getClassLoader())));
    }

    public PassAddressinfo() {
    }

    @Override
    public PassAddressinfo create() {
        // Sets every field to an empty string and returns this same instance rather than a copy.
        this.thoroughfare = "";
        this.locality = "";
        this.subAdmin = "";
        this.admin = "";
        this.countryName = "";

        return this;

    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeValue also handles null strings, so a field that Gson left null comes back null.
        dest.writeValue(thoroughfare);
        dest.writeValue(locality);
        dest.writeValue(subAdmin);
        dest.writeValue(admin);
        dest.writeValue(countryName);
    }

    public int describeContents() {
        return 0;
    }


}
