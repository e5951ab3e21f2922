/*
 * Holds the routeInfo block of a guiding message: the goal name and coordinates as strings, the
 * goal's address and the list of pass entries, mapped by Gson and carried as a Parcelable. The two
 * nested getters run their field through ModelUtils.instantiate and store the result, while create
 * blanks only the three goal strings.
 */
package com.ralvivia.common.module.user.lastmile.guidingpojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import utils.ModelUtils;

import java.util.ArrayList;
import java.util.List;

public class RouteInfo implements Parcelable, ModelUtils.Initializer<RouteInfo>
{
    @SerializedName("goal_name")
    @Expose
    private String goalName;
    @SerializedName("goal_lat")
    @Expose
    private String goalLat;
    @SerializedName("goal_lon")
    @Expose
    private String goalLon;
    @SerializedName("goal_addressinfo")
    @Expose
    private GoalAddressinfo goalAddressinfo;
    @SerializedName("pass")
    @Expose
    private List<Pas> pass = null;
    public final static Parcelable.Creator<RouteInfo> CREATOR = new Creator<RouteInfo>() {


        @SuppressWarnings({
                "unchecked"
        })
        public RouteInfo createFromParcel(Parcel in) {
            return new RouteInfo(in);
        }

        public RouteInfo[] newArray(int size) {
            return (new RouteInfo[size]);
        }

    };

    /**
     * No args constructor for use in serialization
     */
    public RouteInfo() {
    }

    /**
     * @return The goalName
     */
    public String getGoalName() {
        return goalName;
    }

    /**
     * @return The goalLat
     */
    public String getGoalLat() {
        return goalLat;
    }

    /**
     * @return The goalLon
     */
    public String getGoalLon() {
        return goalLon;
    }

    /**
     * @return The goalAddressinfo
     */
    public GoalAddressinfo getGoalAddressinfo()
    {
        goalAddressinfo = ModelUtils.instantiate(goalAddressinfo, "com.ralvivia.common.module.user.lastmile.guidingpojo.GoalAddressinfo");

        return goalAddressinfo;
    }

    /**
     * @return The pass
     */
    public List<Pas> getPass()
    {
        // Only a null list is rebuilt: an empty ArrayList is passed to ModelUtils.instantiate with
        // the Pas class name and the result is kept. An existing list, even an empty one, is
        // returned as is.
        if (pass == null)
        {
            pass = new ArrayList<Pas>();
            pass = ModelUtils.instantiate(pass, "com.ralvivia.common.module.user.lastmile.guidingpojo.Pas");
        }

        return pass;
    }

    public int describeContents() {
        return 0;
    }

    protected RouteInfo(Parcel in) {
        this.goalName = ((String) in.readValue((String.class.getClassLoader())));
        this.goalLat = ((String) in.readValue((String.class.getClassLoader())));
        this.goalLon = ((String) in.readValue((String.class.getClassLoader())));
        this.goalAddressinfo = ((GoalAddressinfo) in.readValue((GoalAddressinfo.class.getClassLoader())));
        // readList appends to an existing list, so one is created first. A list written as null
        // reads back as empty, since writeList records a length of -1 and readList then adds
        // nothing.
        this.pass = new ArrayList<Pas>();
        in.readList(this.pass, (Pas.class.getClassLoader()));
    }

    public RouteInfo create()
    {
        // Only the three goal strings are reset; goalAddressinfo and pass keep their current
        // values.
        this.goalName = "";
        this.goalLat = "";
        this.goalLon = "";

        return this;

    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(goalName);
        dest.writeValue(goalLat);
        dest.writeValue(goalLon);
        dest.writeValue(goalAddressinfo);
        // pass goes last through writeList, matching readList at the end of the Parcel
        // constructor.
        dest.writeList(pass);
    }
}
