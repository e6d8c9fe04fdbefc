/*
 * Holds one discovery answer and carries it between Android components as a Parcelable;
 * writeToParcel and the Parcel constructor must write and read the same four values in the same
 * order.
 */
package com.bravevan.remote.tv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One device found by discovery: its USN ("uuid:roku:ecp:SERIAL"), the base URL of its control
 * protocol (LOCATION, ends with "/") and how long the answer stays valid (max-age, seconds).
 */
public class RokuSearchResult implements Parcelable {

    public enum RokuSearchResultCode { OK }

    public RokuSearchResultCode resultCode;
    public String uuid;
    public String location;
    public int maxAge;

    public RokuSearchResult(RokuSearchResultCode resultCode, String uuid, String location, int maxAge) {
        this.resultCode = resultCode;
        this.uuid = uuid;
        this.location = location;
        this.maxAge = maxAge;
    }

    protected RokuSearchResult(Parcel in) {
        String code = in.readString();
        // The code travels as its enum name, with null allowed; an unknown name makes valueOf
        // throw.
        resultCode = code == null ? null : RokuSearchResultCode.valueOf(code);
        uuid = in.readString();
        location = in.readString();
        maxAge = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: code, uuid, location, then maxAge.
        dest.writeString(resultCode == null ? null : resultCode.name());
        dest.writeString(uuid);
        dest.writeString(location);
        dest.writeInt(maxAge);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<RokuSearchResult> CREATOR = new Creator<RokuSearchResult>() {
        @Override
        public RokuSearchResult createFromParcel(Parcel in) {
            return new RokuSearchResult(in);
        }

        @Override
        public RokuSearchResult[] newArray(int size) {
            return new RokuSearchResult[size];
        }
    };
}
