/*
 * Gson maps "pass_addressinfo" into the one field, and Parcelable lets a pass point travel between
 * screens in a bundle.
 */
package com.ralvivia.common.module.user.lastmile.guidingpojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One pass point of a route, with its address.
 */
public class Pas implements Parcelable
{
    @SerializedName("pass_addressinfo")
    @Expose
    private PassAddressinfo passAddressinfo;
    /**
     * Parcelable requires this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public final static Parcelable.Creator<Pas> CREATOR = new Creator<Pas>() {

        public Pas createFromParcel(Parcel in) {
            return new Pas(in);
        }

        public Pas[] newArray(int size) {
            return (new Pas[size]);
        }
    };

    protected Pas(Parcel in) {
        // Reads back exactly what writeToParcel wrote with writeValue, including null, using
        // PassAddressinfo's class loader.
        this.passAddressinfo = ((PassAddressinfo) in.readValue((PassAddressinfo.class.getClassLoader())));
    }

    public Pas() {
    }

    public int describeContents() {
        // No file descriptors are held, so 0.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(passAddressinfo);
    }
}
