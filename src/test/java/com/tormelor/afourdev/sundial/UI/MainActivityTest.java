/*
 * Drives the sign-in screen under Robolectric. Each test starts from a reset TestApp and a fully
 * set-up MainActivity, signs in through TestApp helpers, and then checks the dialog message shown
 * or the Intent started next. The saved-login test also writes SundialPrefs flags and cycles the
 * activity through pause and resume. Its results therefore depend on what the screen reads back on
 * resume and on the shared Constants.mIsLoggedOut flag.
 */
package com.tormelor.afourdev.sundial.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.tormelor.afourdev.sundial.R;
import com.tormelor.afourdev.sundial.TestApp;
import com.tormelor.afourdev.sundial.webservice.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        TestApp.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // getNextStartedActivity removes the launch it returns, so this call discards anything
        // started during setup. Later checks then see only launches caused by the test itself.
        shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns the latest dialog message TestApp recorded after the sign-in, so failure paths can
     * be asserted as plain strings.
     */
    private String loginWith(String company, String username, String password) throws Exception {
        TestApp.signIn(activity, company, username, password);
        return TestApp.latestDialogMessage();
    }

    /**
     * Reads an EditText's current contents by view id, which shows which saved values the screen
     * restored.
     */
    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void asksForFineLocationOnStart() {
        // Setup is expected to request exactly one permission, fine location.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void emptyFieldIsRefused() throws Exception {
        assertEquals("Please enter valid credentials", loginWith("1001", "", "sunrise1"));
    }

    @Test
    public void companyNumberMustBeANumber() throws Exception {
        // Letters are refused, and so is a decimal such as 1.5.
        assertEquals("Please Enter Valid Company Number", loginWith("acme", "alice", "sunrise1"));
        assertEquals("Please Enter Valid Company Number", loginWith("1.5", "alice", "sunrise1"));
    }

    @Test
    public void signInOpensHomeWithTheSessionKey() throws Exception {
        TestApp.signIn(activity, "1001", "alice", "sunrise1");
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // The session key must be exactly 32 lowercase hexadecimal characters.
        assertTrue(home.getStringExtra("sessionKey").matches("[0-9a-f]{32}"));
        assertEquals("alice", home.getStringExtra("username"));
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() throws Exception {
        assertEquals("Authorization Failed!", loginWith("1001", "alice", "wrong"));
        // A refused sign-in must not also open a screen; null means nothing was started after the
        // dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedSignInFillsAllowedFieldsAndAutoLoginSignsIn() throws Exception {
        TestApp.signIn(activity, "1001", "alice", "sunrise1");
        // Only isUsernameSaveSelected is set here. The following resume is expected to restore
        // company and username but leave the password empty.
        activity.getSharedPreferences("SundialPrefs", 0).edit().putBoolean("isUsernameSaveSelected", true).commit();
        // Pausing and resuming makes the activity read the saved values again without rebuilding
        // it.
        controller.pause().resume();
        assertEquals("1001", text(R.id.mEditTextCompanyName));
        assertEquals("alice", text(R.id.mEditTextUsername));
        assertEquals("", text(R.id.mEditTextPassword));

        activity.getSharedPreferences("SundialPrefs", 0).edit().putBoolean("isPasswordSaveSelected", true)
                .putBoolean("isAutoLoginSelected", true).commit();
        // Clears any pending launch so the null check below reflects only the resume that follows.
        shadowOf(activity).getNextStartedActivity();
        // With the logged-out flag set, auto-login must fill the password but not open Home.
        // Clearing the flag afterwards lets the same resume go on to sign in.
        Constants.mIsLoggedOut = true;
        controller.pause().resume();
        // Runs queued services so any request made on resume has finished before the assertions.
        TestApp.runServices();
        assertEquals("sunrise1", text(R.id.mEditTextPassword));
        assertNull(shadowOf(activity).getNextStartedActivity());

        Constants.mIsLoggedOut = false;
        controller.pause().resume();
        TestApp.runServices();
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
