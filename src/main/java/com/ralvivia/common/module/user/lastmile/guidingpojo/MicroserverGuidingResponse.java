/*
 * Top-level wrapper for a guiding message: Gson fills its single parameter field from the JSON key
 * parameter, and the object can travel as a Parcelable.
 */
package com.ralvivia.common.module.user.lastmile.guidingpojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import utils.ModelUtils;

public class MicroserverGuidingResponse implements Parcelable {

    @SerializedName("parameter")
    @Expose
    private Parameter parameter;
    public final static Parcelable.Creator<MicroserverGuidingResponse> CREATOR = new Creator<MicroserverGuidingResponse>() {


        @SuppressWarnings({
                "unchecked"
        })
        public MicroserverGuidingResponse createFromParcel(Parcel in) {
            return new MicroserverGuidingResponse(in);
        }

        public MicroserverGuidingResponse[] newArray(int size) {
            return (new MicroserverGuidingResponse[size]);
        }

    };

    /**
     * No args constructor for use in serialization
     */
    public MicroserverGuidingResponse() {
    }

    /**
     * @return The parameter
     */
    public Parameter getParameter()
    {
        // The field is replaced by whatever ModelUtils.instantiate returns for it and Parameter's
        // class name, and that same value is returned.
        parameter = ModelUtils.instantiate(parameter, "com.ralvivia.common.module.user.lastmile.guidingpojo.Parameter");

        return parameter;
    }
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records the Parcelable's class and contents; the Parcel constructor reads it
        // back with Parameter's class loader.
        dest.writeValue(parameter);
    }

    public int describeContents() {
        return 0;
    }

    protected MicroserverGuidingResponse(Parcel in) {
        this.parameter = ((Parameter) in.readValue((Parameter.class.getClassLoader())));
    }

}
