/*
 * Reads the device's fix once, in the constructor, from CustomLocationManager's shared instance
 * and answers from that snapshot. Call canGetLocation first, since both getters dereference a
 * location that may be null.
 */
package com.tormelor.afourdev.sundial.UI;

import android.content.Context;
import android.location.Location;

import com.tormelor.afourdev.sundial.CustomLocationManager;

/**
 * The device's current fix, as CustomLocationManager gives it.
 */
public class GPSTracker {

    private final Location location;

    public GPSTracker(Context context) {
        location = CustomLocationManager.getInstance().getLocation(context);
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
