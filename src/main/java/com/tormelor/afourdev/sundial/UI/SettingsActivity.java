/*
 * Shows four save-option checkboxes (company number, username, password, auto login) and keeps
 * their states as booleans in the private "SundialPrefs" preferences file. onCreate binds the
 * views, sets the shared RestServiceCaller's background flag to false, opens the preferences and
 * then loads the stored flags into both the fields and the checkboxes. Each click goes through
 * checkBoxClicked, which flips one flag and then forces the others along a chain: auto login needs
 * password, password needs username, and username needs company number. Each click branch commits
 * its changes at once, so the stored keys it touches match the boxes afterwards.
 */
package com.tormelor.afourdev.sundial.UI;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.tormelor.afourdev.sundial.R;
import com.tormelor.afourdev.sundial.webservice.RestServiceCaller;

public class SettingsActivity extends Activity {

    /**
     * These flags mirror the checkbox states and are what checkBoxClicked toggles. They must be
     * loaded from preferences before any click, or the first toggle would start from false
     * whatever the box shows.
     */
    private boolean isCompanyNumberSaveSelected,isUsernameSaveSelected,isPasswordSaveSelected,isAutoLoginSelected;
    private CheckBox mChkCompany, mChkUsername, mChkPassword, mChkAutoLogin;
    private RestServiceCaller serviceCaller;
    private SharedPreferences pref;
    /**
     * One editor is kept for the activity's life and reused by every click; each branch commits
     * it, so no write is left pending between clicks.
     */
    private SharedPreferences.Editor edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mChkCompany = findViewById(R.id.chkCompany);
        mChkUsername = findViewById(R.id.chkUsername);
        mChkPassword = findViewById(R.id.chkPassword);
        mChkAutoLogin = findViewById(R.id.chkAutoLogin);

        serviceCaller = RestServiceCaller.getInstance();
        // Sets the shared caller's background flag to false, the opposite of what
        // NetworkChangeReceiver sets before it posts queued punches.
        serviceCaller.setFromBg(false);

        // Any other reader of these flags must use the same file name.
        pref = getSharedPreferences("SundialPrefs", Context.MODE_PRIVATE);
        edit = pref.edit();

        // Must run after the views are found and pref is set, since it reads the one and updates
        // the other.
        checkPreferncesAndUpdateValues();
    }

    /**
     * Copies each stored flag into its field and checkbox. A missing key reads as false, so with
     * no saved settings all four boxes start unchecked.
     */
    public void checkPreferncesAndUpdateValues(){
        //Check for Company shared preference
        if (pref.getBoolean("isCompanyNumberSaveSelected",false)) {
            isCompanyNumberSaveSelected = true;
            mChkCompany.setChecked(true);
        } else {
            isCompanyNumberSaveSelected = false;
            mChkCompany.setChecked(false);
        }
        //Check for Username shared preference
        if (pref.getBoolean("isUsernameSaveSelected",false)) {
            isUsernameSaveSelected = true;
            mChkUsername.setChecked(true);
        } else {
            isUsernameSaveSelected = false;
            mChkUsername.setChecked(false);
        }
        //Check for Password shared preference
        if (pref.getBoolean("isPasswordSaveSelected",false)) {
            isPasswordSaveSelected = true;
            mChkPassword.setChecked(true);
        } else {
            isPasswordSaveSelected = false;
            mChkPassword.setChecked(false);
        }
        //Check for Auto Login shared preference
        if (pref.getBoolean("isAutoLoginSelected",false)) {
            isAutoLoginSelected = true;
            mChkAutoLogin.setChecked(true);
        } else {
            isAutoLoginSelected = false;
            mChkAutoLogin.setChecked(false);
        }

    }//End of checkPreferncesAndUpdateValues

    //Listener Methods

    public void checkBoxClicked(View v){
        // The branch is chosen by the clicked view's id, and the new state comes from flipping the
        // field rather than from reading the checkbox. Checking a box also checks every box it
        // depends on, and unchecking it clears every box that depends on it. Example: with all
        // four unchecked, a click on auto login sets and stores all four as true; a later click on
        // username clears username, password and auto login but leaves company number checked.
        switch (v.getId()){
            case R.id.chkCompany :
                // The field is flipped first, so the if below takes the "now selected" path when
                // the box was previously off.
                isCompanyNumberSaveSelected = !isCompanyNumberSaveSelected;
                if(isCompanyNumberSaveSelected){ //Company Id Selected
                    isCompanyNumberSaveSelected = true;
                    mChkCompany.setChecked(true);
                    //Check for Shared preferences and if needed to be stored
                    edit.putBoolean("isCompanyNumberSaveSelected", isCompanyNumberSaveSelected);
                    edit.commit();
                }
                else{ //Company Id Deselected
                    // Every other option depends on company number, so clearing it clears all four
                    // flags, boxes and stored keys.
                    isCompanyNumberSaveSelected = false;
                    isUsernameSaveSelected = false;
                    isPasswordSaveSelected = false;
                    isAutoLoginSelected = false;

                    mChkUsername.setChecked(false);
                    mChkPassword.setChecked(false);
                    mChkCompany.setChecked(false);
                    mChkAutoLogin.setChecked(false);

                    //Check for Shared Preferences and Clear values of all other checkboxes
                    edit.putBoolean("isCompanyNumberSaveSelected", isCompanyNumberSaveSelected);
                    edit.putBoolean("isUsernameSaveSelected", isUsernameSaveSelected);
                    edit.putBoolean("isPasswordSaveSelected", isPasswordSaveSelected);
                    edit.putBoolean("isAutoLoginSelected", isAutoLoginSelected);
                    edit.commit();
                }
            break;

            case R.id.chkUsername :
                isUsernameSaveSelected = !isUsernameSaveSelected;
                if(isUsernameSaveSelected){
                    // Saving the username also turns on company number saving; password and auto
                    // login keep their current state.
                    isCompanyNumberSaveSelected = true;
                    isUsernameSaveSelected = true;
                    mChkUsername.setChecked(true);
                    mChkCompany.setChecked(true);
                    //Check for Shared preferences and if needed to be stored
                    edit.putBoolean("isCompanyNumberSaveSelected", isCompanyNumberSaveSelected);
                    edit.putBoolean("isUsernameSaveSelected", isUsernameSaveSelected);
                    edit.commit();
                }
                else{
                    // Company number is left as it is, because it does not depend on username.
                    isUsernameSaveSelected = false;
                    isPasswordSaveSelected = false;
                    isAutoLoginSelected = false;

                    mChkUsername.setChecked(false);
                    mChkPassword.setChecked(false);
                    mChkAutoLogin.setChecked(false);

                    //Check for Shared Preferences and Clear values of all other checkboxes
                    edit.putBoolean("isUsernameSaveSelected", isUsernameSaveSelected);
                    edit.putBoolean("isPasswordSaveSelected", isPasswordSaveSelected);
                    edit.putBoolean("isAutoLoginSelected", isAutoLoginSelected);
                    edit.commit();
                }
                break;

            case R.id.chkPassword :
                isPasswordSaveSelected = !isPasswordSaveSelected;
                if(isPasswordSaveSelected){
                    isPasswordSaveSelected = true;
                    // Saving the password needs both company number and username, so both are
                    // switched on with it.
                    isCompanyNumberSaveSelected = true;
                    isUsernameSaveSelected = true;

                    mChkUsername.setChecked(true);
                    mChkCompany.setChecked(true);
                    mChkPassword.setChecked(true);
                    //Check for Shared preferences and if needed to be stored
                    edit.putBoolean("isUsernameSaveSelected", isUsernameSaveSelected);
                    edit.putBoolean("isPasswordSaveSelected", isPasswordSaveSelected);
                    edit.putBoolean("isCompanyNumberSaveSelected", isCompanyNumberSaveSelected);
                    edit.commit();
                }
                else{
                    // Dropping the password also drops auto login, but keeps company number and
                    // username.
                    isPasswordSaveSelected = false;
                    isAutoLoginSelected = false;

                    mChkPassword.setChecked(false);
                    mChkAutoLogin.setChecked(false);
                    //Check for Shared Preferences and Clear values of all other checkboxes
                    edit.putBoolean("isPasswordSaveSelected", isPasswordSaveSelected);
                    edit.putBoolean("isAutoLoginSelected", isAutoLoginSelected);
                    edit.commit();
                }
                break;

            case R.id.chkAutoLogin :
                isAutoLoginSelected = !isAutoLoginSelected;
                if(isAutoLoginSelected){
                    isAutoLoginSelected = true;
                    // Auto login needs all three saved values, so every box is checked and every
                    // key is stored as true.
                    isCompanyNumberSaveSelected = true;
                    isUsernameSaveSelected = true;
                    isPasswordSaveSelected = true;

                    mChkUsername.setChecked(true);
                    mChkCompany.setChecked(true);
                    mChkPassword.setChecked(true);
                    mChkAutoLogin.setChecked(true);
                    //Check for Shared preferences and if needed to be stored
                    edit.putBoolean("isCompanyNumberSaveSelected", isCompanyNumberSaveSelected);
                    edit.putBoolean("isUsernameSaveSelected", isUsernameSaveSelected);
                    edit.putBoolean("isPasswordSaveSelected", isPasswordSaveSelected);
                    edit.putBoolean("isAutoLoginSelected", isAutoLoginSelected);
                    edit.commit();
                }
                else{
                    // Nothing depends on auto login, so turning it off changes only its own flag
                    // and key.
                    isAutoLoginSelected = false;
                    mChkAutoLogin.setChecked(false);
                    edit.putBoolean("isAutoLoginSelected", isAutoLoginSelected);
                    edit.commit();
                }
                break;
        }
    }

    /**
     * Nothing is saved here, because each click has already committed its change.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
