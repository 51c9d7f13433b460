/*
 * Carries one name and value pair that can travel inside an Intent or Bundle as a Parcelable. It
 * can also be passed to code that expects an Apache NameValuePair.
 */
package com.tormelor.afourdev.sundial.webservice;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;

public class CustomNameValuePair implements Parcelable, NameValuePair {

    private String mName;
    private String mValue;

    public CustomNameValuePair(String name, String value) {
        this.mName = name;
        this.mValue = value;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, name then value. Changing one order
     * without the other swaps the two fields.
     */
    public CustomNameValuePair(Parcel source) {
        this.mName = source.readString();
        this.mValue = source.readString();
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CustomNameValuePair> CREATOR = new Parcelable.Creator<CustomNameValuePair>() {

        @Override
        public CustomNameValuePair createFromParcel(Parcel source) {
            return new CustomNameValuePair(source);
        }

        @Override
        public CustomNameValuePair[] newArray(int size) {
            return new CustomNameValuePair[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mValue);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getValue() {
        return mValue;
    }

}
