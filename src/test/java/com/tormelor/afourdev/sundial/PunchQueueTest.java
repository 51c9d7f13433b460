/*
 * Drives the offline punch queue end to end under Robolectric. Punches are either taken by
 * clicking or written straight into PunchPost. The network is toggled through the
 * ConnectivityManager shadow, and TestApp runs every service the app starts. Each test begins from
 * reset static state with the device placed on a fix, then checks what was posted, what the user
 * was told and what stays kept. postStartedPunches captures each request's content before running
 * it, so duplicates show in the count, and assertBothPosted then requires an empty table.
 */
package com.tormelor.afourdev.sundial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormelor.afourdev.sundial.UI.Home;
import com.tormelor.afourdev.sundial.database.DBAdapter;
import com.tormelor.afourdev.sundial.datamodels.PunchTypesDataModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.DeviceGeocoder.class)
public class PunchQueueTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * offline() and the tests change this manager's shadow, which is what
     * ConnectionUtils.isConnected reads through the app's connectivity service.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private NetworkInfo online;
    private Home home;

    @Before
    public void start() throws Exception {
        TestApp.reset();
        // Saved before any test changes it, so a test can bring the network back after offline()
        // by setting this value again.
        online = connectivity.getActiveNetworkInfo();
        // Gives both providers a last known fix, which a punch needs before it is taken.
        TestApp.placeDevice(40.7484, -73.9857);
    }

    private void offline() {
        // With no active network, ConnectionUtils.isConnected returns false, and the app treats
        // that as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** Two punches kept as Home keeps them, the first with coordinates, under the given session. */
    private void keepTwoPunches(String sessionKey, String second) throws Exception {
        // The rows go in through DBAdapter rather than by clicking, so both punches exist before
        // any sync starts.
        DBAdapter db = new DBAdapter(app).createDatabase().open();
        // The second argument ends each timestamp, so each test's rows differ and can be matched
        // back to their posts.
        for (String timestamp : new String[]{"2026-12-16T09:00:" + second, "2026-12-16T17:00:" + second}) {
            // The morning row is punch type 3 and has coordinates. The evening row is type 4 with
            // NA, and assertBothPosted expects it posted with street address NA.
            JSONObject punch = new JSONObject().put("utc_timestamp", timestamp).put("timezone_offset", "0:0")
                    .put("punch_type", timestamp.contains("T09") ? 3 : 4).put("isPostFailed", false)
                    .put("sessionKey", sessionKey).put("note", "")
                    .put("location_coordinates", timestamp.contains("T09") ? "40.7484, -73.9857" : "NA");
            // All eight tracking-level ids are written as 0, so no tracking-level key is missing
            // from the saved object.
            for (int level = 1; level <= 8; level++) {
                punch.put("tracking_level_" + level + "_item_id", 0);
            }
            db.saveRecords("PunchPost", punch);
        }
        db.close();
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "350 Fifth Avenue");
        address.setLocality("New York");
        address.setPostalCode("10118");
        address.setCountryName("United States");
        // The shadow geocoder answers every lookup with this list, which gives the row with
        // coordinates its street address when the sync resolves it.
        TestApp.DeviceGeocoder.addresses.add(address);
    }

    /** Runs the punches that the sync started; returns every post, so a punch posted twice is there twice. */
    private List<JSONObject> postStartedPunches() throws Exception {
        List<JSONObject> posted = new ArrayList<>();
        // Each request's content is read before its service runs, so a punch started twice is
        // counted twice.
        for (Intent intent : TestApp.startedServices()) {
            posted.add(new JSONObject(intent.getStringExtra("content")));
            TestApp.run(intent);
        }
        // Then runs whatever those services' results started, until nothing is left.
        TestApp.runServices();
        return posted;
    }

    /** One post for each of the two kept rows, with its street address, and nothing kept afterwards. */
    private void assertBothPosted(List<JSONObject> posted, String second) throws Exception {
        // Exactly two posts; a third would mean a kept row was sent twice.
        assertEquals(2, posted.size());
        Map<String, String> addresses = new HashMap<>();
        for (JSONObject punch : posted) {
            addresses.put(punch.getString("utc_timestamp"), punch.getString("street_address"));
        }
        // The expected text fixes how the address is joined: the first address line and a comma,
        // then locality, postal code and country with no separator.
        assertEquals("350 Fifth Avenue,New York10118United States", addresses.get("2026-12-16T09:00:" + second));
        assertEquals("NA", addresses.get("2026-12-16T17:00:" + second));
        // Every successfully posted row must be gone from PunchPost.
        assertEquals(0, TestApp.keptPunches().getCount());
    }

    @Test
    public void offlinePunchIsKeptAndTheUserTold() throws Exception {
        home = TestApp.openHome("dave", "twilight4").get();
        offline();
        // With no network, the In punch is kept rather than posted.
        TestApp.button(home, "In").performClick();
        TestApp.runServices();
        assertEquals("Your device does not have internet connectivity. Your data will be synced once device comes online",
                TestApp.latestDialogMessage());
        Cursor row = TestApp.keptPunches();
        assertEquals(1, row.getCount());
        // Column 2 is punch_type in the PunchPost schema, and In is stored as type 3.
        assertEquals("3", row.getString(2));
    }

    @Test
    public void refusedPunchIsKeptForARetryAndTheErrorShown() throws Exception {
        home = TestApp.openHome("dave", "twilight4").get();
        PunchTypesDataModel notAllowed = new PunchTypesDataModel();
        // A type that carries only a name, so the punch it makes is one the server refuses.
        notAllowed.setPunchTypeName("Auto");
        home.setPunchTypeSection(new ArrayList<>(Arrays.asList(notAllowed)));
        TestApp.button(home, "Auto").performClick();
        TestApp.runServices();
        assertEquals("Unable to connect!! ", TestApp.latestDialogMessage());
        Cursor row = TestApp.keptPunches();
        assertEquals(1, row.getCount());
        // Column 14 is isPostFailed, stored as text, so true reads back as a string.
        assertEquals("true", row.getString(14));

        // After the network-back signal and every service it leads to, the failed row is still
        // kept.
        app.sendBroadcast(new Intent("INTERNET_AVAILABLE"));
        TestApp.runServices();
        assertEquals(1, TestApp.keptPunches().getCount());
    }

    @Test
    public void networkBackWithHomeInFrontSyncsThroughHome() throws Exception {
        home = TestApp.openHome("dave", "twilight4").get();
        keepTwoPunches(home.getIntent().getStringExtra("sessionKey"), "01");
        offline();
        // Going offline and back leaves the active network as it was, so only the broadcasts
        // differ.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The same broadcast is sent twice, and the receiver must relay only one
        // INTERNET_AVAILABLE.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.idle();
        int internetAvailable = 0;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            internetAvailable += "INTERNET_AVAILABLE".equals(broadcast.getAction()) ? 1 : 0;
        }
        assertEquals(1, internetAvailable);
        assertBothPosted(postStartedPunches(), "01");
    }

    @Test
    public void networkBackWithoutHomeSyncsInTheBackground() throws Exception {
        // The user only signs in and Home is never built, so the sync must run with no activity on
        // screen. The session key comes from the intent that would start Home.
        keepTwoPunches(TestApp.signedIn("dave", "twilight4").getStringExtra("sessionKey"), "02");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertBothPosted(postStartedPunches(), "02");
    }

    @Test
    public void nothingKeptRefreshesTheConfiguration() throws Exception {
        home = TestApp.openHome("dave", "twilight4").get();
        // With PunchPost empty, this signal must start at least one request, and every started
        // request must name the config web service.
        app.sendBroadcast(new Intent("INTERNET_AVAILABLE"));
        List<Intent> started = TestApp.startedServices();
        assertFalse(started.isEmpty());
        for (Intent refresh : started) {
            assertEquals("config", refresh.getStringExtra("webserviceName"));
        }
    }
}
