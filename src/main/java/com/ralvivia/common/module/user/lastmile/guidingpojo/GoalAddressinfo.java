/*
 * Holds the goal's address as five strings, filled by Gson from the JSON keys named in
 * SerializedName and passed between components as a Parcelable. writeToParcel and the Parcel
 * constructor write and read the fields in one fixed order, and create resets every field to an
 * empty string.
 */
package com.ralvivia.common.module.user.lastmile.guidingpojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import utils.ModelUtils;

public class GoalAddressinfo implements Parcelable, ModelUtils.Initializer<GoalAddressinfo>
{

    @SerializedName("thoroughfare")
    @Expose
    private String thoroughfare;
    @SerializedName("locality")
    @Expose
    private String locality;
    /**
     * The JSON key contains a hyphen, so this annotation is what maps it onto subAdmin.
     */
    @SerializedName("sub-admin")
    @Expose
    private String subAdmin;
    @SerializedName("admin")
    @Expose
    private String admin;
    @SerializedName("country_name")
    @Expose
    private String countryName;
    public final static Parcelable.Creator<GoalAddressinfo> CREATOR = new Creator<GoalAddressinfo>() {


        @SuppressWarnings({
                "unchecked"
        })
        public GoalAddressinfo createFromParcel(Parcel in) {
            return new GoalAddressinfo(in);
        }

        public GoalAddressinfo[] newArray(int size) {
            return (new GoalAddressinfo[size]);
        }

    }
            ;

    /**
     * Must read in the order writeToParcel writes: thoroughfare, locality, subAdmin, admin,
     * countryName; reordering only one side shifts every later value into the wrong field.
     */
    protected GoalAddressinfo(Parcel in) {
        this.thoroughfare = ((String) in.readValue((String.class.getClassLoader())));
        this.locality = ((String) in.readValue((String.class.getClassLoader())));
        this.subAdmin = ((String) in.readValue((String.class.getClassLoader())));
        this.admin = ((String) in.readValue((String.class.getClassLoader())));
        this.countryName = ((String) in.readValue((String.class.getClassLoader())));
    }

    public GoalAddressinfo() {
    }

    @Override
    public GoalAddressinfo create() {
        // Fills and returns this same object, so after create no getter returns null.
        this.thoroughfare = "";
        this.locality = "";
        this.subAdmin = "";
        this.admin = "";
        this.countryName = "";

        return this;
    }

    public String getThoroughfare() {
        return thoroughfare;
    }


    public String getLocality() {
        return locality;
    }

    public String getSubAdmin() {
        return subAdmin;
    }

    public String getAdmin() {
        return admin;
    }

    public String getCountryName() {
        return countryName;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a null field as a null marker, so nulls survive the round trip.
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
