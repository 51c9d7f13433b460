package com.tormelor.afourdev.sundial;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelor.afourdev.sundial.UI.Home;
import com.tormelor.afourdev.sundial.UI.MainActivity;
import com.tormelor.afourdev.sundial.database.DBAdapter;
import com.tormelor.afourdev.sundial.database.DataBaseHelper;
import com.tormelor.afourdev.sundial.webservice.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays Android's and the device's part for the tests and the start: runs the services that
 * the app started, delivers their results on the main looper, runs AsyncTasks on a worker
 * thread, and sets the device's fix and geocoder answers. The stand-in server (stubs/) answers
 * the app's requests.
 */
public final class TestApp {

    private static ExecutorService worker;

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
        worker = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        DeviceGeocoder.addresses.clear();
    }

    /** The punches kept in PunchPost, read as the app reads them. */
    public static Cursor keptPunches() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).createDatabase().open();
        Cursor rows = db.getData("PunchPost", "*");
        db.close();
        return rows;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the AsyncTask worker finish what they have, then takes the started services. */
    public static List<Intent> startedServices() throws Exception {
        for (int round = 0; round < 3; round++) {
            idle();
            worker.submit(() -> { }).get();
        }
        idle();
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            started.add(intent);
        }
        return started;
    }

    /** Runs one started service as Android does and delivers its result. */
    @SuppressWarnings("unchecked")
    public static void run(Intent intent) throws Exception {
        Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        idle();
    }

    /** Runs every started service, and those that their results start, until none is left. */
    public static void runServices() throws Exception {
        for (List<Intent> started = startedServices(); !started.isEmpty(); started = startedServices()) {
            for (Intent intent : started) {
                run(intent);
            }
        }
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

    /** Signs in on the sign-in screen (location allowed); returns the intent that it starts Home with. */
    public static Intent signedIn(String username, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        signIn(main, "1001", username, password);
        return shadowOf(main).getNextStartedActivity();
    }

    public static ActivityController<Home> openHome(String username, String password) throws Exception {
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, signedIn(username, password)).setup();
        runServices();
        return home;
    }

    public static Button button(Home home, String title) {
        ViewGroup layout = home.findViewById(R.id.mLayoutButtons);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (((Button) layout.getChildAt(i)).getText().toString().equals(title)) {
                return (Button) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + title);
    }

    public static String latestDialogMessage() {
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** The device's geocoder: every Geocoder answers with the addresses set here. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        public static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }
}
