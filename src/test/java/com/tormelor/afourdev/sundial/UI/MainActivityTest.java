package com.tormelor.afourdev.sundial.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelor.afourdev.sundial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    private String loginWith(String company, String username, String password) {
        ((EditText) activity.findViewById(R.id.mEditTextCompanyName)).setText(company);
        ((EditText) activity.findViewById(R.id.mEditTextUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.mEditTextPassword)).setText(password);
        activity.findViewById(R.id.mButtonLogin).performClick();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void asksForFineLocationOnStart() {
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void emptyFieldIsRefused() {
        assertEquals("Please enter valid credentials", loginWith("1001", "", "secret"));
    }

    @Test
    public void companyNumberMustBeANumber() {
        assertEquals("Please Enter Valid Company Number", loginWith("acme", "alice", "secret"));
    }
}
