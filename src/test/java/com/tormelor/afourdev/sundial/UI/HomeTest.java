/*
 * Checks Home's screen under Robolectric after a real sign-in through TestApp. It covers the
 * labels, buttons and tracking rows Home shows; how a tracking choice and the device's fix reach a
 * recorded punch; fence and GPS refusals; logout and back-press confirmation; and the button
 * layout. Each test starts from reset static state. openHome signs in, builds Home and runs the
 * services it starts, keeping the controller so a test can drive the lifecycle. Punches are taken
 * by clicking buttons found by title, after which TestApp runs the started services until none is
 * left.
 */
package com.tormelor.afourdev.sundial.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelor.afourdev.sundial.R;
import com.tormelor.afourdev.sundial.TestApp;
import com.tormelor.afourdev.sundial.datamodels.PunchTypesDataModel;
import com.tormelor.afourdev.sundial.datamodels.TrackingLevelDataModel;
import com.tormelor.afourdev.sundial.webservice.Constants;
import com.tormelor.afourdev.sundial.webservice.LocationIntentService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The tests treat this point as inside a kept fence. An offset of 0.0005 degrees of latitude
     * (about 55 m) is expected to stay inside it, and 0.01 degrees (about 1.1 km) to fall outside.
     */
    private static final double FENCE_LATITUDE = 40.7484, FENCE_LONGITUDE = -73.9857;

    /**
     * Kept so a test can step Home through pause, stop and destroy.
     */
    private ActivityController<Home> screen;
    private Home home;

    @Before
    public void reset() throws Exception {
        TestApp.reset();
    }

    private void openHome(String username, String password) throws Exception {
        screen = TestApp.openHome(username, password);
        home = screen.get();
    }

    private LocationManager locationManager() {
        return (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private List<String> buttons() {
        ViewGroup layout = home.findViewById(R.id.mLayoutButtons);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            titles.add(((Button) layout.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private Button button(String title) {
        return TestApp.button(home, title);
    }

    /**
     * A ListView creates its child rows only when measured and laid out, and the 1000 by 1000 box
     * leaves room for the first two rows the tests read. getChildAt counts on-screen children,
     * which match adapter positions here because the list is never scrolled.
     */
    private View row(int position) {
        ListView list = home.findViewById(R.id.mTrackingLevelList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.getChildAt(position);
    }

    /**
     * The status starts Off Clock in red (#ff0000) with an empty punch time. The buttons are
     * compared as a list, so the order Home lays them out in is part of the check.
     */
    @Test
    public void homeShowsTheEmployeesStatusButtonsAndTrackingRows() throws Exception {
        openHome("bob", "dusk22");
        assertEquals("Bob Achebe", text(R.id.mLabelEmployeeName));
        assertEquals("Off Clock", text(R.id.mLabelPunchStatus));
        assertEquals(Color.parseColor("#ff0000"), ((TextView) home.findViewById(R.id.mLabelPunchStatus)).getCurrentTextColor());
        assertEquals("", text(R.id.mLabelPunchTime));
        assertEquals(Arrays.asList("Auto", "Switch", "In", "Out", "Lunch Leave", "Notes"), buttons());
        assertEquals("Department", ((TextView) row(0).findViewById(R.id.mLabelDeptText)).getText().toString());
        assertEquals("Front Desk", ((CustomSpinner) row(0).findViewById(R.id.mSpinLevelItems)).getSelectedItem());
        assertEquals("Task", ((TextView) row(1).findViewById(R.id.mLabelDeptText)).getText().toString());
    }

    @Test
    public void settingsButtonOpensSettings() throws Exception {
        openHome("bob", "dusk22");
        ArrayList<View> settings = new ArrayList<>();
        // Found by visible text rather than by id, so relabelling the control breaks this lookup.
        home.getWindow().getDecorView().findViewsWithText(settings, "Settings", View.FIND_VIEWS_WITH_TEXT);
        settings.get(0).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void spinnerChoiceReachesTheRecordedPunch() throws Exception {
        openHome("alice", "sunrise1");
        // The fix is placed after sign-in, right on the fence point, so the punch passes the fence
        // check.
        TestApp.placeDevice(FENCE_LATITUDE, FENCE_LONGITUDE);
        CustomSpinner spinner = row(0).findViewById(R.id.mSpinLevelItems);
        // Position 2 is the third item. After the punch and the reload, the row's current-level
        // label must show that item's name.
        spinner.setSelection(2);
        // Lets the main looper deliver anything the selection queued before the punch reads the
        // spinner.
        TestApp.idle();
        button("In").performClick();
        TestApp.runServices();
        assertEquals("On Clock", text(R.id.mLabelPunchStatus));
        assertEquals("Storage", ((TextView) row(0).findViewById(R.id.mLabelCurrLevelName)).getText().toString());
    }

    @Test
    public void itemWithoutANameKeepsTheLaterItemsIds() throws Exception {
        openHome("alice", "sunrise1");
        TestApp.placeDevice(FENCE_LATITUDE, FENCE_LONGITUDE);
        TrackingLevelDataModel level = new TrackingLevelDataModel();
        level.setmCurrentLevelName("tracking_level_1");
        // The middle item has an id but no name.
        level.setmTrackingLevelItemDetails(new ArrayList<>(Arrays.asList(new JSONObject("{id:11, name:'Kitchen'}"),
                new JSONObject("{id:14}"), new JSONObject("{id:13, name:'Storage'}"))));
        ((ListView) home.findViewById(R.id.mTrackingLevelList)).setAdapter(new TrackingListAdapter(home, new ArrayList<>(Arrays.asList(level)), home.getResources()));
        CustomSpinner spinner = row(0).findViewById(R.id.mSpinLevelItems);
        // Looked up by name rather than index, so the test holds whether or not the nameless item
        // gets a spinner entry. The punch must carry the chosen item's id 13, not the id at a
        // shifted index such as 14.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition("Storage"));
        TestApp.idle();
        button("In").performClick();
        TestApp.runServices();
        assertEquals("Storage", ((TextView) row(0).findViewById(R.id.mLabelCurrLevelName)).getText().toString());
    }

    @Test
    public void punchInsideAFenceIsRecordedAndHomeReloads() throws Exception {
        openHome("carol", "noon33");
        // About 55 m north of the fence point, still inside it.
        TestApp.placeDevice(FENCE_LATITUDE + 0.0005, FENCE_LONGITUDE);
        button("Lunch Leave").performClick();
        TestApp.runServices();
        assertEquals("At Lunch", text(R.id.mLabelPunchStatus));
        assertFalse(text(R.id.mLabelPunchTime).isEmpty());
        // After the punch, no LocationIntentService may remain registered for location updates.
        for (LocationListener listener : shadowOf(locationManager()).getLocationUpdateListeners()) {
            assertFalse(listener instanceof LocationIntentService);
        }
        // Destroying Home must remove every listener registered with the location manager.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    @Config(shadows = TestApp.DeviceGeocoder.class)
    public void withOnlyGpsOnThePunchTakesGpsCurrentFix() throws Exception {
        openHome("carol", "noon33");
        TestApp.placeDevice(FENCE_LATITUDE, FENCE_LONGITUDE);
        button("Lunch Leave").performClick();
        TestApp.runServices();
        // Lunch Leave came first so that Lunch Return is offered. The network provider is now off
        // while its fix still sits on the fence point. The first Lunch Return is therefore refused
        // only if the punch takes the GPS fix, which is 0.01 degrees out.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(FENCE_LATITUDE + 0.01);
        gps.setLongitude(FENCE_LONGITUDE);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        button("Lunch Return").performClick();
        assertEquals("Punching is not allowed at this Location", TestApp.latestDialogMessage());

        // The GPS fix moves to 0.0005 degrees in, and the shadow is given it again.
        gps.setLatitude(FENCE_LATITUDE + 0.0005);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "350 Fifth Avenue");
        // Gives the geocoder an answer for this fix.
        TestApp.DeviceGeocoder.addresses.add(address);
        button("Lunch Return").performClick();
        // Runs the first started request; its result starts the punch post whose content is read
        // next.
        TestApp.run(TestApp.startedServices().get(0));
        JSONObject punch = new JSONObject(TestApp.startedServices().get(0).getStringExtra("content"));
        // Built from the same double sum as the fix, so the expected text matches however Java
        // prints it. The format is latitude, a comma and a space, then longitude.
        assertEquals((FENCE_LATITUDE + 0.0005) + ", " + FENCE_LONGITUDE, punch.getString("location_coordinates"));
    }

    @Test
    public void punchOutsideEveryFenceIsRefused() throws Exception {
        openHome("carol", "noon33");
        // 0.01 degrees (about 1.1 km) north of the fence point.
        TestApp.placeDevice(FENCE_LATITUDE + 0.01, FENCE_LONGITUDE);
        button("In").performClick();
        assertEquals("Punching is not allowed at this Location", TestApp.latestDialogMessage());
        // A refused punch starts no service at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void punchNeedsAFixAndKeptFencesButNotesDoesNot() throws Exception {
        openHome("carol", "noon33");
        // No fix has been placed yet, so the punch stops at the GPS prompt.
        button("In").performClick();
        assertEquals("Enable GPS in your phone", TestApp.latestDialogMessage());
        TestApp.placeDevice(FENCE_LATITUDE, FENCE_LONGITUDE);
        // Removes the kept fences stored under geofence in user_details. commit writes
        // synchronously, so the next click sees them gone.
        home.getSharedPreferences("user_details", 0).edit().remove("geofence").commit();
        button("In").performClick();
        assertEquals("Not available to checkin this place", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.startedServices().isEmpty());
        // Notes skips the fence check and still starts a location lookup with GPSStatus set.
        button("Notes").performClick();
        Intent location = TestApp.startedServices().get(0);
        assertEquals(LocationIntentService.class.getName(), location.getComponent().getClassName());
        assertTrue(location.getBooleanExtra("GPSStatus", false));
    }

    @Test
    public void logoutAsksAndYesClosesHome() throws Exception {
        openHome("bob", "dusk22");
        // Called directly with a null view, so the method must not dereference its argument.
        home.logoutBtnClicked(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout?", TestApp.latestDialogMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertFalse(home.isFinishing());
        assertFalse(Constants.mIsLoggedOut);
        // Timer threads already alive, to subtract from the later snapshot.
        Set<Thread> timers = syncTimers();
        // Each back press asks the logout question, and both are declined.
        for (int press = 0; press < 2; press++) {
            home.onBackPressed();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        Set<Thread> started = syncTimers();
        started.removeAll(timers);
        // Each new timer gets up to 500 ms to end, so only timers still running are counted.
        for (Thread timer : started) {
            timer.join(500);
        }
        started.removeIf(timer -> !timer.isAlive());
        // Two declined back presses must leave exactly one new sync timer running; a second would
        // mean two syncs scheduled side by side.
        assertEquals(1, started.size());
        home.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(home.isFinishing());
        assertTrue(Constants.mIsLoggedOut);
    }

    /** The sync timers' threads that are running. */
    private static Set<Thread> syncTimers() {
        // java.util.Timer names its threads Timer- plus a number unless given a name. Unrelated
        // timers match too, which is why the test compares snapshots taken before and after.
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    /** Places the buttons for the punch types named; returns "title@y" for each button. */
    private List<String> place(String... names) {
        ArrayList<PunchTypesDataModel> types = new ArrayList<>();
        for (String name : names) {
            PunchTypesDataModel type = new PunchTypesDataModel();
            type.setPunchTypeName(name);
            types.add(type);
        }
        home.setPunchTypeSection(types);
        ViewGroup layout = home.findViewById(R.id.mLayoutButtons);
        List<String> placed = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            placed.add(((Button) layout.getChildAt(i)).getText() + "@" + (int) layout.getChildAt(i).getY());
        }
        return placed;
    }

    @Test
    public void setButtonViewPlacesRowsByPunchTypes() {
        // Built straight from an intent carrying only a session key, with no sign-in, so place
        // alone decides the buttons.
        home = Robolectric.buildActivity(Home.class, new Intent().putExtra("sessionKey", "k")).setup().get();
        // One row is a fifth of the screen height. Within it the first row sits at a tenth, the
        // second at half, the third at nine tenths and the fourth at 1.3 rows. For example, an
        // 800-pixel screen gives a row of 160 and y values 16, 80, 144 and 208.
        int row = home.getResources().getDisplayMetrics().heightPixels / 5;
        // Input order does not matter: Auto comes before Switch, and In, Out, Switch come in that
        // order.
        assertEquals(Arrays.asList("Auto@" + row / 10, "Switch@" + row / 10), place("Switch", "Auto"));
        assertEquals(Arrays.asList("In@" + row / 10, "Out@" + row / 10, "Switch@" + row / 10), place("Out", "Switch", "In"));
        // Notes drops to the second row when In and Out hold the first.
        assertEquals(Arrays.asList("In@" + row / 10, "Out@" + row / 10, "Notes@" + row / 2), place("Notes", "In", "Out"));
        assertEquals(Arrays.asList("In@" + row / 10, "Out@" + row / 10, "Auto@" + row / 10, "Lunch Leave@" + row / 2, "Notes@" + row / 2),
                place("In", "Out", "Auto", "Lunch Leave", "Notes"));
        // With all the leave and return types, Notes moves alone to the first row and each pair
        // gets its own row below. row / 10 * 9 divides first, so a row of 94 gives 81, not 84.
        assertEquals(Arrays.asList("Notes@" + row / 10, "In@" + row / 2, "Out@" + row / 2, "Lunch Leave@" + row / 10 * 9,
                "Lunch Return@" + row / 10 * 9, "Break Leave@" + (int) (row * 1.3), "Break Return@" + (int) (row * 1.3)),
                place("In", "Out", "Lunch Leave", "Lunch Return", "Break Leave", "Break Return", "Notes"));
        // Nine names are expected to produce eight buttons.
        assertEquals(8, place("Auto", "Switch", "In", "Out", "Lunch Leave", "Lunch Return", "Break Leave", "Break Return", "Notes").size());
    }
}
