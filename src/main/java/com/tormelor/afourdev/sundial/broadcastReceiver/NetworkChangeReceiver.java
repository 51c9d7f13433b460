/*
 * Reacts to connectivity broadcasts by sending the punches queued in the local PunchPost table.
 * onReceive first checks whether any queued rows exist. If there are and the active network is
 * available, it does one of two things. When this app's process is first and the home screen is in
 * the foreground, it tells the running app with a throttled "INTERNET_AVAILABLE" broadcast.
 * Otherwise it starts RemoteDataBackgroundTask, which reads each queued row into a JSON object,
 * reverse-geocodes its coordinates and then, on the main thread, posts each object through
 * RestServiceCaller with MyResultReceiver. The context, database helper and result receiver are
 * fields set in onReceive and shared with the task.
 */
package com.tormelor.afourdev.sundial.broadcastReceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import com.tormelor.afourdev.sundial.ConnectionUtils;
import com.tormelor.afourdev.sundial.database.DBAdapter;
import com.tormelor.afourdev.sundial.webservice.Constants;
import com.tormelor.afourdev.sundial.webservice.RestServiceCaller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeReceiver extends BroadcastReceiver {

    Context mContext;
    DBAdapter mDbHelper;
    /**
     * Recreated on every broadcast and bound to a Handler on the thread running onReceive, so
     * replies from the posts are logged there.
     */
    private MyResultReceiver myResultReceiver = null;
    RestServiceCaller serviceCaller;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        myResultReceiver = new NetworkChangeReceiver.MyResultReceiver(new Handler());

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        } else {
            activeNetwork = null;
        }
        boolean isConnected = false;
        if (activeNetwork != null) {
            // isConnected is true only for Wi-Fi or mobile networks; every other type and a
            // missing network leave it false.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                isConnected = true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                isConnected = true;
            }
        }
        Log.d("com.example.afour.sundial", "NetworkChangeReceiver");
        // The database is opened on the main thread only to test for queued rows. It is closed
        // before the background task, which shares the helper, opens it again.
        mDbHelper = new DBAdapter(mContext);
        mDbHelper.createDatabase();
        mDbHelper.open();

        // All columns of all queued rows are read, but here only the row count decides what
        // happens next.
        Cursor cursor = mDbHelper.getData("PunchPost", "*");
        mDbHelper.close();

        // Nothing is sent unless at least one punch is queued and a network is active and
        // available; a null cursor counts as empty.
        if (cursor != null && cursor.getCount() > 0) {
            Log.d("com.example.afour.sundial", "Data Present in cursor");
            // Call background Service.
            if (activeNetwork != null) {

                if (activeNetwork.isAvailable()) {
                    String mPackageName = "";
                    ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                    // Take the first running app process as the foreground one.

                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
                        mPackageName = am.getRunningAppProcesses().get(0).processName;
                    }
                    Log.d("com.example.afour.sundial", "mPackageName " + mPackageName);
                    // The app handles the upload itself only when the first process is this
                    // package and Home reports that it is in the foreground.
                    if (mPackageName != null && mPackageName.equalsIgnoreCase(mContext.getPackageName()) && Constants.mIsHomeActivityInForeground) {
                        {
                            Log.d("com.example.afour.sundial", "isOnForeground TRUE");
                            SharedPreferences preferences_neededToCall = mContext.getSharedPreferences("SundialTimestamp", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor_neededToCall = preferences_neededToCall.edit();
                            // On the first such event there is no stored time, so the current time
                            // is stored and the broadcast goes out at once.
                            if (!preferences_neededToCall.contains("latestTimestamp")) {

                                // clear() removes every key in the SundialTimestamp file before
                                // the new time is written.
                                editor_neededToCall.clear();
                                editor_neededToCall.putLong("latestTimestamp", new Date().getTime());
                                editor_neededToCall.apply();
                                context.sendBroadcast(new Intent("INTERNET_AVAILABLE"));
                                Log.d("com.example.afour.sundial", "SundialTimestamp " + preferences_neededToCall.getLong("latestTimestamp", 0));
                            } else {
                                Log.d("com.example.afour.sundial", "SundialTimestamp difference " + (new Date().getTime() - (preferences_neededToCall.getLong("latestTimestamp", 0))));
                                // Events closer than 1500 ms to the last broadcast are dropped.
                                // Example: last broadcast at 10,000 ms; an event at 11,000 gives
                                // 1000 and sends nothing; one at 12,000 gives 2000, stores 12,000
                                // and broadcasts.
                                if ((new Date().getTime() - (preferences_neededToCall.getLong("latestTimestamp", 0))) > 1500) {
                                    Log.d("com.example.afour.sundial", "SundialTimestamp " + (new Date().getTime() - (preferences_neededToCall.getLong("latestTimestamp", 0))));
                                    editor_neededToCall.clear();
                                    editor_neededToCall.putLong("latestTimestamp", new Date().getTime());
                                    editor_neededToCall.commit();
                                    context.sendBroadcast(new Intent("INTERNET_AVAILABLE"));
                                }

                            }
                        }
                    } else {
                        // Taken when this app is not the first process or Home is not in the
                        // foreground; the posting then happens from the receiver itself.
                        new RemoteDataBackgroundTask().execute();
                    }

                } else {
                    Log.d("com.example.afour.sundial", "Netowk UnAvailable Flag No 2");
                }
            }
        } else {
            Log.d("com.example.afour.sundial", "Data NOt Present in cursor");
        }
        // The cursor was read only for its count, and is closed on every path once the decision is
        // made.
        if (cursor != null)
            cursor.close();
    }






    public class MyResultReceiver extends ResultReceiver {
        public MyResultReceiver(Handler handler) {
            super(handler);
        }
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only logs the result code and data of each post.
            Log.d("com.example.afour.sundial","NetworkChangeReceiver resultCode "+resultCode+" result Data "+resultData.toString());
        }
    }

    private class RemoteDataBackgroundTask extends AsyncTask<Void, Void, Void> {

        /**
         * Filled on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
         * runs after doInBackground finishes.
         */
        private ArrayList<JSONObject> lCursorRecordsList;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            lCursorRecordsList = new ArrayList<JSONObject>();

            JSONObject jsonObject;
            // Replaces the shared helper with a new one that is opened and closed on the worker
            // thread.
            mDbHelper = new DBAdapter(mContext);
            mDbHelper.createDatabase();
            mDbHelper.open();

            Cursor cursor = mDbHelper.getData("PunchPost", "*");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    jsonObject = new JSONObject();
                    try {
                        // Columns are read by position: 0 and 1 are the timestamp and offset as
                        // strings, 2 to 10 are the punch type and eight tracking level item ids
                        // parsed to int, 11 holds the coordinates, 13 the punch order and 15 the
                        // session key. Columns 12 and 14 are not read.
                        jsonObject.put("utc_timestamp", cursor.getString(0));
                        jsonObject.put("timezone_offset", cursor.getString(1));
                        jsonObject.put("punch_type", Integer.parseInt(cursor.getString(2)));
                        jsonObject.put("tracking_level_1_item_id", Integer.parseInt(cursor.getString(3)));
                        jsonObject.put("tracking_level_2_item_id", Integer.parseInt(cursor.getString(4)));
                        jsonObject.put("tracking_level_3_item_id", Integer.parseInt(cursor.getString(5)));
                        jsonObject.put("tracking_level_4_item_id", Integer.parseInt(cursor.getString(6)));
                        jsonObject.put("tracking_level_5_item_id", Integer.parseInt(cursor.getString(7)));
                        jsonObject.put("tracking_level_6_item_id", Integer.parseInt(cursor.getString(8)));
                        jsonObject.put("tracking_level_7_item_id", Integer.parseInt(cursor.getString(9)));
                        jsonObject.put("tracking_level_8_item_id", Integer.parseInt(cursor.getString(10)));
                        jsonObject.put("location_coordinates", cursor.getString(11));
                        String location_coordinates = cursor.getString(11);

                        // Missing, empty or "NA" coordinates give a street_address of "NA" without
                        // a geocoder call.
                        if(location_coordinates == null || location_coordinates.length() == 0 || location_coordinates.equals("NA")){
                            jsonObject.put("street_address", "NA");
                        } else{
                            // Coordinates are read as "latitude,longitude"; for example
                            // "12.5,77.25" gives latitude 12.5 and longitude 77.25.
                            String[] latlong = location_coordinates.split(",");
                            final String latitudeText = latlong[0];
                            final String longitudeText = latlong[1];
                            double latitude = Double.parseDouble(latitudeText);
                            double longitude = Double.parseDouble(longitudeText);

                            Geocoder geocoder;
                            List<Address> addresses;
                            geocoder = new Geocoder(mContext, Locale.getDefault());
                            try {
                                // The lookup blocks until it returns, which is why it runs in
                                // doInBackground; at most one address is requested.
                                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                                // When the geocoder returns no address, street_address is not
                                // added to the object.
                                if (addresses != null && addresses.size() > 0) {
                                    Address address = addresses.get(0);
                                    StringBuilder strReturnedAddress = new StringBuilder();
                                    // Address lines are joined with a trailing comma each.
                                    // Locality, postal code and country follow with no separators,
                                    // and a null locality or postal code is written as "null".
                                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                        strReturnedAddress.append(address.getAddressLine(i)).append(",");
                                    }
                                    strReturnedAddress.append(address.getLocality()+"").append(address.getPostalCode()+"").append(address.getCountryName());
                                    String result = strReturnedAddress.toString();
                                    Log.d("com.example.afour.sundial","result "+result);
                                    // Toasts must be shown from the main thread
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mContext, "Your Location is - \nLat: " + latitudeText + "\nLong: " + longitudeText, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    jsonObject.put("street_address",result);
                                }
                            } catch (IOException ex) {
                                // A geocoder I/O failure still keeps the row, with street_address
                                // set to "NA".
                                jsonObject.put("street_address", "NA");
                                Log.e("com.example.afour.sundial", "Unable connect to Geocoder", ex);
                            }
                        }

                        jsonObject.put("punchOrder", Integer.toString(cursor.getInt(13)));
                        jsonObject.put("sessionKey", cursor.getString(15));
                        // Only rows built without a JSONException are added, so a row that fails
                        // is not posted.
                        lCursorRecordsList.add(jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
            if (cursor != null)
                cursor.close();

            // The helper is closed on the worker thread before onPostExecute starts.
            mDbHelper.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Connectivity is checked again because it may have changed while the rows were read
            // and geocoded; if it is down, nothing from this run is posted.
            if (ConnectionUtils.isConnected(mContext)) {
                Log.d("com.example.afour.sundial","Background remote task");
                serviceCaller = RestServiceCaller.getInstance();
                // The shared caller's background flag is set to true before the posts, the
                // opposite of what SettingsActivity sets.
                serviceCaller.setFromBg(true);
                //Iterating through the arraylist to call API
                for (int i = 0; i < lCursorRecordsList.size(); i++) {
                    // Starts one service request per queued row, in cursor order, each reporting
                    // back to the same result receiver.
                    serviceCaller.createIntentAndStartService("punch", "POST", mContext, myResultReceiver, "https://api.timeclock.example/api/v1/mobile/punch", lCursorRecordsList.get(i));
                }
            }
        }
    }

}
