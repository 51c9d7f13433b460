/*
 * Holds the parts of a configuration answer: the punch types, the tracking levels, the last punch
 * timestamp, the clock status and the employee name. Each field stays null until its setter runs.
 * The list setters keep the caller's own list object, so later changes to that list show through
 * the getters.
 */
package com.tormelor.afourdev.sundial.datamodels;

import java.util.ArrayList;

public class ConfiguraionResponseDataModel {

    private ArrayList<PunchTypesDataModel> mPunchTypeData;
    private ArrayList<TrackingLevelDataModel>  mTrackingLevelData;
    /**
     * Kept as text exactly as supplied; nothing here parses it.
     */
    private String mLastPunchTimeStamp;
    private String mClockStatus;
    private String mEmployeeName;

    public ConfiguraionResponseDataModel() {

    }

    public ArrayList<PunchTypesDataModel> getmPunchTypeData() {
        return mPunchTypeData;
    }

    public void setmPunchTypeData(ArrayList<PunchTypesDataModel> mPunchTypeData) {
        this.mPunchTypeData = mPunchTypeData;
    }

    public ArrayList<TrackingLevelDataModel> getmTrackingLevelData() {
        return mTrackingLevelData;
    }

    public void setmTrackingLevelData(ArrayList<TrackingLevelDataModel> mTrackingLevelData) {
        this.mTrackingLevelData = mTrackingLevelData;
    }

    public String getmLastPunchTimeStamp() {
        return mLastPunchTimeStamp;
    }

    public void setmLastPunchTimeStamp(String mLastPunchTimeStamp) {
        this.mLastPunchTimeStamp = mLastPunchTimeStamp;
    }

    public String getmClockStatus() {
        return mClockStatus;
    }

    public void setmClockStatus(String mClockStatus) {
        this.mClockStatus = mClockStatus;
    }

    public String getmEmployeeName() {
        return mEmployeeName;
    }

    public void setmEmployeeName(String mEmployeeName) {
        this.mEmployeeName = mEmployeeName;
    }
}
