package com.tormelor.afourdev.sundial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelor.afourdev.sundial.database.DataBaseHelper;
import com.tormelor.afourdev.sundial.webservice.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * Plays Android's and the device's part for the tests and the start: runs the services that
 * the app started, delivers their results on the main looper, and sets the device's fix.
 * The stand-in server (stubs/) answers the app's requests.
 */
public final class TestApp {

    private TestApp() { }

    /** A new process: the app's static state as Android starts it. */
    public static void reset() throws Exception {
        Constants.mIsLoggedOut = false;
        Constants.mIsHomeActivityInForeground = false;
        for (Class<?> singleton : new Class<?>[]{DataBaseHelper.class, CustomLocationManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs every started service, as Android does, until none is left. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(service, intent).create().handleIntent();
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's fix, from both providers. */
    public static void placeDevice(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    /** Types the credentials into the sign-in screen and taps Login; the services run. */
    public static void signIn(Activity main, String company, String username, String password) throws Exception {
        ((EditText) main.findViewById(R.id.mEditTextCompanyName)).setText(company);
        ((EditText) main.findViewById(R.id.mEditTextUsername)).setText(username);
        ((EditText) main.findViewById(R.id.mEditTextPassword)).setText(password);
        main.findViewById(R.id.mButtonLogin).performClick();
        runServices();
    }

    public static String latestDialogMessage() {
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
