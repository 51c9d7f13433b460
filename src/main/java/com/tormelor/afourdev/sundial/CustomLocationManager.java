/*
 * Finds the device's last known location through Android's LocationManager, trying the network
 * provider first and GPS second, and can turn a location into a JSON string holding a street
 * address and coordinates via Geocoder. A single shared instance keeps the application context and
 * provider flags from the latest getLocation call, and reverseGeocode builds its Geocoder from
 * that context, so getLocation must run before it. Each provider that is queried also registers
 * this object for updates, which onLocationChanged only logs.
 */
package com.tormelor.afourdev.sundial;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomLocationManager implements LocationListener {

    private static CustomLocationManager instance;

    private Context mContext;
    private boolean isGPSEnabled;
    private boolean isNetworkEnabled;
    private Location location;
    private LocationManager locationmanager;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static CustomLocationManager getInstance() {
        if (instance == null) {
            instance = new CustomLocationManager();
        }
        return instance;
    }

    private CustomLocationManager() {
    }

    /**
     * Keeps the application context rather than the caller's, so the long-lived instance does not
     * hold on to an activity. Returns null when neither provider is enabled or neither has a
     * cached fix.
     */
    public Location getLocation(Context context) {
        this.mContext = context.getApplicationContext();
        location = null;
        locationmanager = (LocationManager)
                mContext.getSystemService(Context.LOCATION_SERVICE);

        isGPSEnabled = locationmanager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        isNetworkEnabled = locationmanager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGPSEnabled || isNetworkEnabled) {

            if (isNetworkEnabled) {

                // Asks for updates every 1000 ms with no minimum distance; Android throws
                // SecurityException here if location permission is missing.
                locationmanager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,1000,0.0f,this);

                Log.d("Network", "Network Enabled");
                if (locationmanager != null) {
                    // Reads the cached fix, so the result may be stale or null until the provider
                    // has reported once.
                    location = locationmanager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        reverseGeocode(location);
                    }
                }
            }

            // GPS is only consulted when the network provider gave no location
            if (isGPSEnabled) {
                if (location == null) {
                    locationmanager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,1000,0.0f,this);
                    Log.d("GPS", "GPS Enabled");

                    if (locationmanager != null) {
                        location = locationmanager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (location != null) {
                            reverseGeocode(location);
                        }
                    }
                }
            }

        }

        return location;
    }

    public String reverseGeocode(Location location)
    {
        JSONObject finalJSONObject = new JSONObject();

        String result = "";
        Geocoder gcd = new Geocoder(mContext,
                Locale.getDefault());
        List<Address> addresses = null;
        try {
            // At most one address is requested; IOException is caught below.
            addresses = gcd.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();
                // The index is -1 when the address has no lines, so the loop is skipped.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i)).append(",");
                }
                // Locality, postal code and country are joined with no separator, e.g. "1 Main
                // St,Springfield12345Country".
                sb.append(address.getLocality()).append("");
                sb.append(address.getPostalCode()).append("");
                sb.append(address.getCountryName());
                result = sb.toString();
                try {
                    finalJSONObject.put("address", result);
                    finalJSONObject.put("locCord", location.getLatitude() + ", " + location.getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("com.example.afour.sundial","result "+result);
            }
        } catch (IOException e) {
            Log.e("com.example.afour.sundial", "Unable connect to Geocoder", e);
        }

        // Empty string when no address was found or the lookup failed; otherwise e.g.
        // {"address":"...","locCord":"12.5, 77.1"}.
        if (finalJSONObject.length() > 0) {
            return finalJSONObject.toString();
        } else {
            return "";
        }
    }

    /**
     * Fires for the updates registered in getLocation; only logs the coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {

        Log.d("com.example.afour.sundial","Latitude " + location.getLatitude());
        Log.d("com.example.afour.sundial","Longitude " + location.getLongitude());
    }

    /**
     * The remaining listener callbacks do nothing.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
