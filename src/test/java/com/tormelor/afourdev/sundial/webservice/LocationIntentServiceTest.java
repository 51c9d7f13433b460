/*
 * Checks the reply the location service sends through a LocationResultReceiver. The test places
 * the device, adds an address to the geocoder shadow, runs the service and reads "locCord" from
 * the JSON string it returns. A newer fix is then simulated, and a second run of the same service
 * instance must report the newer coordinates rather than the first.
 */
package com.tormelor.afourdev.sundial.webservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.tormelor.afourdev.sundial.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.DeviceGeocoder.class)
public class LocationIntentServiceTest {

    /**
     * Set by the receiver callback on each result, so it always holds the most recent reply.
     */
    private String answer;

    @Test
    public void aFixThatArrivesBetweenRequestsIsTheOneAnswered() throws Exception {
        TestApp.reset();
        TestApp.placeDevice(40.7484, -73.9857);
        TestApp.DeviceGeocoder.addresses.add(new Address(Locale.US));
        LocationResultReceiver receiver = new LocationResultReceiver(new Handler());
        receiver.setReceiver((resultCode, resultData) -> answer = resultData.getString(Constants.RESPONSE_STRING));
        Context app = RuntimeEnvironment.getApplication();
        // The receiver travels in the Intent under Constants.RECEIVER, with the GPSStatus extra
        // set to true.
        Intent request = new Intent(app, LocationIntentService.class).putExtra(Constants.RECEIVER, receiver).putExtra("GPSStatus", true);
        IntentServiceController<LocationIntentService> service = Robolectric.buildIntentService(LocationIntentService.class, request).create();
        // handleIntent runs the request synchronously; TestApp.idle is called before answer is
        // read.
        service.handleIntent();
        TestApp.idle();
        // Coordinates come back as latitude, comma, space, longitude: 40.7484 and -73.9857 give
        // "40.7484, -73.9857".
        assertEquals("40.7484, -73.9857", new JSONObject(answer).getString("locCord"));

        Location newer = new Location(LocationManager.GPS_PROVIDER);
        newer.setLatitude(40.7061);
        newer.setLongitude(-74.0087);
        // Feeds the LocationManager shadow a newer GPS fix between the two runs.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(newer);
        TestApp.idle();
        service.handleIntent();
        TestApp.idle();
        assertEquals("40.7061, -74.0087", new JSONObject(answer).getString("locCord"));
    }
}
