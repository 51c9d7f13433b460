/*
 * Mutable holder for one tracking level, filled through setters and read back through getters with
 * no checks. Both lists are stored and returned as the very objects the caller passed. Nothing
 * here keeps the item name list and the item detail list the same length.
 */
package com.tormelor.afourdev.sundial.datamodels;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One tracking level: its name, the item name of the last punch, its item names, its item JSON
 * objects and a default flag. The default flag is 0 until set.
 */
public class TrackingLevelDataModel {

    private ArrayList<String> mTrackingLevelItemNames;
    private ArrayList<JSONObject> mTrackingLevelItemDetails;
    private String mLevelName;
    private String mLastPunchItemName;
    /**
     * Separate from mLevelName: the two can hold different values, and neither setter touches the
     * other.
     */
    private String mCurrentLevelName;
    /**
     * An int rather than a boolean, so any value can be stored, not only 0 and 1.
     */
    private int mDefault;

    public TrackingLevelDataModel() {

    }

    public int getmDefault() {
        return mDefault;
    }

    public void setmDefault(int mDefault) {
        this.mDefault = mDefault;
    }

    public ArrayList<String> getmTrackingLevelItemNames() {
        return mTrackingLevelItemNames;
    }

    public void setmTrackingLevelItemNames(ArrayList<String> mTrackingLevelItemNames) {
        this.mTrackingLevelItemNames = mTrackingLevelItemNames;
    }

    public String getmLevelName() {
        return mLevelName;
    }

    public void setmLevelName(String mLevelName) {
        this.mLevelName = mLevelName;
    }

    public ArrayList<JSONObject> getmTrackingLevelItemDetails() {
        return mTrackingLevelItemDetails;
    }

    public void setmTrackingLevelItemDetails(ArrayList<JSONObject> mTrackingLevelItemDetails) {
        this.mTrackingLevelItemDetails = mTrackingLevelItemDetails;
    }

    public String getmLastPunchItemName() {
        return mLastPunchItemName;
    }

    public void setmLastPunchItemName(String mLastPunchItemName) {
        this.mLastPunchItemName = mLastPunchItemName;
    }

    public String getmCurrentLevelName() {
        return mCurrentLevelName;
    }

    public void setmCurrentLevelName(String mCurrentLevelName) {
        this.mCurrentLevelName = mCurrentLevelName;
    }


}
