/*
 * Finds the device position on a worker thread for each incoming intent and reports it to the
 * ResultReceiver passed under the RECEIVER extra. It uses GPS when that is on and the network
 * provider only when GPS is off. It answers STATUS_FINISHED with a JSON string under
 * RESPONSE_STRING, or STATUS_ERROR with a message under RESPONSE_MESSAGE. The location field is
 * shared between intents and the listener callback, and onDestroy stops the updates.
 */
package com.tormelor.afourdev.sundial.webservice;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationIntentService extends IntentService implements LocationListener {

    /**
     * Same values as the STATUS_ constants in Constants.
     */
    public static final int STATUS_NONE = 2;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_FINISHED = 0;
    public static final int STATUS_ERROR = -1;
    LocationManager locationmanager;
    private boolean isGPSEnabled;
    private boolean isNetworkEnabled;
    private boolean isLocationValid;
    /**
     * Kept across intents while the service instance lives; written by last-known lookups and by
     * onLocationChanged.
     */
    private Location location;
    private String result;

    public LocationIntentService() {
        super("MyLocationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Log.d(Constants.LOG_TAG, "onHandleIntent");
            locationmanager = (LocationManager) getSystemService(LOCATION_SERVICE);
            ResultReceiver receiver = intent.getParcelableExtra(Constants.RECEIVER);
            Bundle bundle = new Bundle();
            // From Android M on, the GPS state is supplied by the caller
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isGPSEnabled = intent.getBooleanExtra("GPSStatus", false);
            } else {
                isGPSEnabled = locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            isNetworkEnabled = locationmanager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, no updates are requested and the error is sent at once.
            if (!isGPSEnabled && !isNetworkEnabled) {
                bundle.putString(Constants.RESPONSE_MESSAGE, "Please enable the location service on your phone");
                receiver.send(STATUS_ERROR, bundle);
                isLocationValid = false;
            } else {

                // Updates are requested at most every 1000 ms with no minimum distance, but the
                // answer uses the last known network fix at once. Each intent on this branch
                // replaces location, so a null last known fix gives an error even if an earlier
                // fix was held.
                if (isNetworkEnabled && !isGPSEnabled) {
                    locationmanager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
                    Log.d("Network", "Network Enabled");
                    if (locationmanager != null) {
                        location = locationmanager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            result = reverseGeocode(location);
                            isLocationValid = true;
                        } else {
                            isLocationValid = false;
                        }
                    }
                } else if (isGPSEnabled) {
                    // When a location is already held from an earlier intent or update, that fix
                    // is answered instead of the last known GPS fix.
                    if (location == null) {
                        locationmanager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                        Log.d("GPS", "GPS Enabled");
                        if (locationmanager != null) {
                            location = locationmanager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                result = reverseGeocode(location);
                                isLocationValid = true;
                            } else {
                                isLocationValid = false;
                            }
                        }
                    } else {
                        result = reverseGeocode(location);
                        isLocationValid = true;
                    }
                }
                // This can be true with an empty result, when geocoding found no address and threw
                // nothing, so STATUS_FINISHED may carry an empty string.
                if (isLocationValid == true) {
                    bundle.putString(Constants.RESPONSE_STRING, result);
                    receiver.send(STATUS_FINISHED, bundle);
                } else {
                    bundle.putString(Constants.RESPONSE_MESSAGE, "Location not found");
                    receiver.send(STATUS_ERROR, bundle);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The updates requested while handling intents end with the service.
        if (locationmanager != null) {
            locationmanager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * Replaces the held fix on each update; only the GPS branch reuses it on a later intent.
     */
    @Override
    public void onLocationChanged(Location loc) {
        location = loc;
    }

    /**
     * Returns JSON with address and locCord, or only locCord when the geocoder throws IOException,
     * or an empty string when no address is found. locCord joins latitude and longitude with a
     * comma and space, for example 12.5, 77.25.
     */
    private String reverseGeocode(Location loc) {
        JSONObject jsonObject = new JSONObject();
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addressList = geocoder.getFromLocation(loc.getLatitude(),
                    loc.getLongitude(),1);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                StringBuilder sb = new StringBuilder();
                // Each address line is followed by a comma. The loop runs up to
                // getMaxAddressLineIndex inclusive, and that method gives -1 when there are no
                // lines, so none are added.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i)).append(",");
                }
                // Locality, postal code and country are joined with no separator, and a null part
                // becomes the text null. Lines A and B with Town, 12345 and Land give
                // A,B,Town12345Land.
                sb.append(address.getLocality()).append("");
                sb.append(address.getPostalCode()).append("");
                sb.append(address.getCountryName());
                String fullAdd = sb.toString();
                try {
                    jsonObject.put("address", fullAdd);
                    jsonObject.put("locCord", loc.getLatitude() + ", " + loc.getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            Log.e(Constants.LOG_TAG, "Unable connect to Geocoder", e);
            try {
                jsonObject.put("locCord", loc.getLatitude() + ", " + loc.getLongitude());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return ((jsonObject.length() > 0) ? jsonObject.toString() : "");
    }


    /**
     * Left empty: the next intent reads provider state again, so provider changes are picked up
     * then.
     */
    @Override
    public void onProviderDisabled(String arg0) {

    }


    @Override
    public void onProviderEnabled(String provider) {

    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
