/*
 * Clicks the four save-option checkboxes on the settings screen and checks that each box and its
 * SundialPrefs boolean stay in step. The cases expect the order company, username, password,
 * auto-login. Ticking password or auto-login ticks the earlier options, and unticking company or
 * username clears the later ones.
 */
package com.tormelor.afourdev.sundial.UI;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.tormelor.afourdev.sundial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own freshly set-up
     * activity.
     */
    private SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
    private SharedPreferences prefs = activity.getSharedPreferences("SundialPrefs", 0);

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void assertOptions(boolean company, boolean username, boolean password, boolean autoLogin) {
        // The arrays are index-aligned: keys[i], boxes[i] and expected[i] describe the same
        // option, and the key doubles as the failure message.
        String[] keys = {"isCompanyNumberSaveSelected", "isUsernameSaveSelected", "isPasswordSaveSelected", "isAutoLoginSelected"};
        int[] boxes = {R.id.chkCompany, R.id.chkUsername, R.id.chkPassword, R.id.chkAutoLogin};
        boolean[] expected = {company, username, password, autoLogin};
        for (int i = 0; i < 4; i++) {
            // A key never written reads as false, so an untouched option counts as unticked.
            assertEquals(keys[i], expected[i], prefs.getBoolean(keys[i], false));
            assertEquals(keys[i], expected[i], ((CheckBox) activity.findViewById(boxes[i])).isChecked());
        }
    }

    @Test
    public void autoLoginTicksAllAndCompanyClearsAll() {
        click(R.id.chkAutoLogin);
        assertOptions(true, true, true, true);
        click(R.id.chkCompany);
        assertOptions(false, false, false, false);
    }

    @Test
    public void untickingUsernameKeepsCompany() {
        click(R.id.chkPassword);
        assertOptions(true, true, true, false);
        click(R.id.chkUsername);
        assertOptions(true, false, false, false);
    }
}
