/*
 * Runs a time-clock login screen. On each resume it reads save and auto-login flags from the
 * "SundialPrefs" preferences and a stored Login record from DBAdapter, uses them to prefill
 * company number, username and password, and may log in at once. doLogin checks the fields, writes
 * the credentials to the Login table and, when a connection exists, hands a JSON POST to
 * RestServiceCaller with mResultReceiver as the callback target. onReceiveResult closes the
 * progress dialog and either shows the server's error or opens Home with the response as
 * "sessionKey". Fine-location permission is requested on API 23 and up, and the outcome is kept in
 * isGPSEnabled.
 */
package com.tormelor.afourdev.sundial.UI;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.tormelor.afourdev.sundial.ConnectionUtils;
import com.tormelor.afourdev.sundial.R;
import com.tormelor.afourdev.sundial.database.DBAdapter;
import com.tormelor.afourdev.sundial.webservice.Constants;
import com.tormelor.afourdev.sundial.webservice.LocationResultReceiver;
import com.tormelor.afourdev.sundial.webservice.RestIntentService;
import com.tormelor.afourdev.sundial.webservice.RestResultReceiver;
import com.tormelor.afourdev.sundial.webservice.RestServiceCaller;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements LocationResultReceiver.Receiver, RestResultReceiver.Receiver
{
    /**
     * Permission that checkLocationPermissions checks and requests, and whose result
     * onRequestPermissionsResult reads.
     */
    String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final int REQUEST_CODE_PERMISSION = 1;
    /**
     * Set true when fine location is already granted or is granted in the system dialog, and false
     * after a refusal.
     */
    private boolean isGPSEnabled;

    EditText mCompanyNumber;
    EditText mUsername;
    EditText mPassword;
    /**
     * Snapshots of the three EditTexts taken just before doLogin runs; doLogin and
     * saveLoginCredsToDB read these strings, not the views, so they must be refreshed first.
     */
    private String mCompanynametxt, mUsernametxt, mPasswordtxt;

    private ProgressDialog mProgressDialog;
    Button loginButton;
    private TextView mLblCompany;
    private TextView mLblUser;
    private TextView mLblPassword;
    private ImageView mLogo;

    private LocationResultReceiver mLocResultReceiver;

    private RestResultReceiver mResultReceiver;

    /**
     * Cursor over the Login table, opened in onResume and later read by onReceiveResult; columns
     * read here are 0 as company number, 2 as username and 3 as the Base64 password.
     */
    private Cursor mLoginRec;
    DBAdapter mDbHelper;

    private RestServiceCaller serviceCaller;
    private SharedPreferences.Editor mEdit;
    private SharedPreferences mPref;

    private float mLogoScaleFactor = 0.1625f;
    private float mMarginTopScaleFactor = 0.025f;
    private float density;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runtime permission prompts exist only from Marshmallow, so older devices skip the check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            checkLocationPermissions();
        }

        // Raw display height in pixels; density below is the dp-to-pixel factor used by
        // getDimension.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        density = getResources().getDisplayMetrics().density;

        mDbHelper = new DBAdapter(this);

        serviceCaller = RestServiceCaller.getInstance();
        // Each receiver gets a Handler created here, so it is bound to the main thread's looper,
        // the thread onCreate runs on.
        mLocResultReceiver = new LocationResultReceiver(new Handler());
        mLocResultReceiver.setReceiver(this);

        loginButton = findViewById(R.id.mButtonLogin);

        mUsername = findViewById(R.id.mEditTextUsername);
        mPassword = findViewById(R.id.mEditTextPassword);
        mCompanyNumber = findViewById(R.id.mEditTextCompanyName);
        mLogo = findViewById(R.id.imgLogo);
        mLblCompany = findViewById(R.id.mLabelCompanyNoText);
        mLblUser = findViewById(R.id.mLabelLoginText);
        mLblPassword = findViewById(R.id.mLabelPasswordText);

        // The single progress dialog that doLogin shows and onReceiveResult dismisses.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Time Clock");
        mProgressDialog.setMessage("Logging In...");

        mResultReceiver = new RestResultReceiver(new Handler());
        mResultReceiver.setReceiver(this);
    }

    /**
     * Multiplies by density and truncates, e.g. 15 dp at density 1.5 gives 22.5, returned as 22.
     */
    public int getDimension(int dimensionInDp) {
        int pixels = (int) (dimensionInDp * density);
        return pixels;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Preferences and their editor are fetched again on every resume, before any flag is read
        // below.
        mPref = getSharedPreferences("SundialPrefs", Context.MODE_PRIVATE);

        mEdit = mPref.edit();

        // The key is absent only before the first defaults are written; on that first run the else
        // branch stores them and no field is prefilled.
        if(mPref.contains("isCompanyNumberSaveSelected")) {
            mDbHelper.createDatabase();
            mDbHelper.open();
            // The earlier cursor is closed before a new one replaces it, so repeated resumes do
            // not leave cursors open.
            if (mLoginRec != null)
                mLoginRec.close();
            mLoginRec = mDbHelper.getData("Login", "*");
            mDbHelper.close();

            // A field is filled only when its save flag is on and the stored column is non-empty;
            // with the flag on and no record it is cleared, and with an empty column it is left as
            // typed.
            if (mPref.getBoolean("isCompanyNumberSaveSelected", false)) {
                if (mLoginRec != null && mLoginRec.getCount() > 0) {
                    if (mLoginRec.getString(0) != null && !mLoginRec.getString(0).isEmpty()) {
                        mCompanyNumber.setText(mLoginRec.getString(0));
                        mCompanynametxt = mCompanyNumber.getText().toString();
                    }
                } else {
                    mCompanyNumber.setText("");
                }
            } else {
                mCompanyNumber.setText("");
            }
            if (mPref.getBoolean("isUsernameSaveSelected", false)) {
                if (mLoginRec != null && mLoginRec.getCount() > 0) {
                    if (mLoginRec.getString(2) != null && !mLoginRec.getString(2).isEmpty()) {
                        mUsername.setText(mLoginRec.getString(2));
                        mUsernametxt = mUsername.getText().toString();
                    }
                } else {
                    mUsername.setText("");
                }
            } else {
                mUsername.setText("");
            }
            if (mPref.getBoolean("isPasswordSaveSelected", false)) {
                if (mLoginRec != null && mLoginRec.getCount() > 0) {
                    if (mLoginRec.getString(3) != null && !mLoginRec.getString(3).isEmpty()) {

                        // saveLoginCredsToDB stores the password as Base64 of its UTF-8 bytes, and
                        // this reverses it, e.g. "YWJj" decodes to "abc".
                        byte[] data = Base64.decode(mLoginRec.getString(3), Base64.DEFAULT);

                        try {
                            String text = new String(data, "UTF-8");
                            mPassword.setText(text);
                            mPasswordtxt = mPassword.getText().toString();
                        }catch(UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                            mPassword.setText("");
                        }
                    }
                } else {
                    mPassword.setText("");
                }
            } else {
                mPassword.setText("");
            }
            // Auto-login needs the flag on, Constants.mIsLoggedOut false and all three columns
            // non-empty. It fills the fields whatever their own save flags are, snapshots them and
            // calls doLogin without disabling the button.
            if (mPref.getBoolean("isAutoLoginSelected", false) && !Constants.mIsLoggedOut) {
                if (mLoginRec != null && mLoginRec.getCount() > 0) {
                    if (mLoginRec.getString(0) != null && !mLoginRec.getString(0).isEmpty() &&
                            mLoginRec.getString(2) != null && !mLoginRec.getString(2).isEmpty() &&
                            mLoginRec.getString(3) != null && !mLoginRec.getString(3).isEmpty()) {
                        mCompanyNumber.setText(mLoginRec.getString(0));
                        mUsername.setText(mLoginRec.getString(2));

                        byte[] data = Base64.decode(mLoginRec.getString(3), Base64.DEFAULT);

                        try {
                            String text = new String(data, "UTF-8");
                            mPassword.setText(text);
                            mPasswordtxt = mPassword.getText().toString();
                        }catch(UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                            mPassword.setText("");
                        }

                        mUsernametxt = mUsername.getText().toString();
                        mPasswordtxt = mPassword.getText().toString();
                        mCompanynametxt = mCompanyNumber.getText().toString();

                        doLogin();
                    }
                }
            }

        }
        else{
            // First-run defaults: only company-number saving is on.
            mEdit.putBoolean("isCompanyNumberSaveSelected",true);
            mEdit.putBoolean("isUsernameSaveSelected",false);
            mEdit.putBoolean("isPasswordSaveSelected",false);
            mEdit.putBoolean("isAutoLoginSelected",false);
            mEdit.apply();
        }

        // The listener is set again on every resume. It disables the button before doLogin so a
        // second tap cannot queue another request; each failure path in doLogin and
        // onReceiveResult enables it again.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mUsernametxt = mUsername.getText().toString();
                mPasswordtxt = mPassword.getText().toString();
                mCompanynametxt = mCompanyNumber.getText().toString();
                loginButton.setEnabled(false);

                doLogin();
            }
        });

    }

    /**
     * Parses with the default locale's NumberFormat and compares how far parsing got with the
     * length, e.g. "123" stops at 3 and returns true, while "12a" stops at 2 and returns false.
     */
    public boolean isNumeric(String str)
    {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        return str.length() == pos.getIndex();
    }

    public void doLogin()
    {
        // All three snapshots must be non-null and non-empty, otherwise only the credentials alert
        // is shown.
        if((mUsernametxt!=null && !mUsernametxt.isEmpty()) && (mPasswordtxt!=null && !mPasswordtxt.isEmpty()) && (mCompanynametxt!=null && !mCompanynametxt.isEmpty()))
        {
            try
            {
                JSONObject loginobj = new JSONObject();
                if (isNumeric(mCompanynametxt) == true) {
                    // The company number is sent as an int, e.g. "0042" becomes 42.
                    loginobj.put("company_number", Integer.parseInt(mCompanynametxt));
                    loginobj.put("role", "employee");
                    loginobj.put("username", mUsernametxt);
                    loginobj.put("password", mPasswordtxt);

                    // Credentials are stored before the connectivity check, so they are saved even
                    // when offline or when the server later rejects them.
                    saveLoginCredsToDB();

                    if(ConnectionUtils.isConnected(this)) {
                        serviceCaller.setFromBg(false);
                        serviceCaller.createIntentAndStartService("login", "POST", MainActivity.this, mResultReceiver, "https://api.timeclock.example/api/v1/mobile/session", loginobj);
                        // The dialog opens once the request is handed off and stays up until
                        // onReceiveResult dismisses it.
                        mProgressDialog.show();
                    }
                    else{
                        loginButton.setEnabled(true);
                        showAlertDialog("No Network Connection");
                    }
                }
                else
                {
                    loginButton.setEnabled(true);
                    showAlertDialog("Please Enter Valid Company Number");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NumberFormatException e)
            {
                // isNumeric also passes decimals, grouped digits and numbers beyond int.
                loginButton.setEnabled(true);
                showAlertDialog("Please Enter Valid Company Number");
            }
        }
        else
        {

            loginButton.setEnabled(true);
            showAlertDialog("Please enter valid credentials");
        }
    }

    /**
     * Encodes the password as Base64 of its UTF-8 bytes; Base64.DEFAULT appends a line break,
     * which the DEFAULT decode in onResume accepts. The company number is stored here as text,
     * unlike the int sent in the request.
     */
    public void saveLoginCredsToDB() {
        byte[] data = new byte[0];
        try {
             data = mPasswordtxt.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        // The database is created if needed and opened only around the single saveRecords call.
        mDbHelper.createDatabase();
        mDbHelper.open();
        JSONObject insertObj = new JSONObject();
        try {
            insertObj.put("company_number", mCompanynametxt);
            insertObj.put("role","employee");
            insertObj.put("username",mUsernametxt);
            insertObj.put("password",base64);
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        mDbHelper.saveRecords("Login", insertObj);
        mDbHelper.close();
    }

    private void createIntentAndStartService(String webserviceName)
    {
        Intent loginIntent = new Intent(MainActivity.this, RestIntentService.class);
        loginIntent.putExtra("receiver", mResultReceiver);
        loginIntent.putExtra("Uri", "http://api.timeclock.example/api/v1/mobile/session");
        loginIntent.putExtra("MethodName", "");
        loginIntent.putExtra("RequestMethod", Constants.RequestMethod.POST.ordinal());
        loginIntent.putExtra("webserviceName", "login");
        startService(loginIntent);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Loading");
        mProgressDialog.setMessage("Wait while loading...");
        mProgressDialog.show();
    }

    /**
     * Location results are only logged on success; an error code is ignored.
     */
    @Override
    public void onReceiveLocationResult(int resultCode, Bundle resultData)
    {
        switch (resultCode)
        {
            // failure
            case Constants.STATUS_ERROR:
                break;

            // success
            case Constants.STATUS_FINISHED:
                String locationData = resultData.getString("ResponseString");
                Log.d("test", locationData);
                break;

        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData)
    {
        // Dismissing first closes the dialog for both outcomes before any alert or new screen
        // appears.
        mProgressDialog.dismiss();
        switch (resultCode)
        {
            // failure
            case Constants.STATUS_ERROR:
                loginButton.setEnabled(true);
                // The error text comes from the "ResponseMessage" entry of the result bundle and
                // is shown as given.
                String errorMessage = resultData.getString("ResponseMessage");
                showAlertDialog(errorMessage);
                break;

            // success
            case Constants.STATUS_FINISHED:
                loginButton.setEnabled(true);
                // mLoginRec is the record loaded in onResume, so this compares the new username
                // with the one stored before this login. With no stored record, as on a first run,
                // the flags are left as they are.
                if (mLoginRec != null && mLoginRec.getCount() > 0) {
                    if(!mLoginRec.isNull(2)){
                        // A different user logged in: reset the saved-login options
                        if(!mUsernametxt.equals(mLoginRec.getString(2))){
                            mEdit.putBoolean("isCompanyNumberSaveSelected", true);
                            mEdit.putBoolean("isUsernameSaveSelected", false);
                            mEdit.putBoolean("isPasswordSaveSelected", false);
                            mEdit.putBoolean("isAutoLoginSelected", false);
                            // commit writes synchronously, so the reset flags are stored before
                            // Home starts.
                            mEdit.commit();
                        }
                    }
                }
                String data = resultData.getString("ResponseString");
                Log.d("test", "Login response received");
                // requireNonNull throws NullPointerException if the bundle lacks "webserviceName";
                // only a "login" result, in any letter case, opens Home.
                if(Objects.requireNonNull(resultData.getString("webserviceName")).equalsIgnoreCase("login"))
                {
                    Intent sessionIntent = new Intent(this,Home.class);
                    // The raw response string is handed on unchanged as the session key, together
                    // with the username snapshot.
                    sessionIntent.putExtra("sessionKey",data);
                    sessionIntent.putExtra("username",mUsernametxt);
                    Log.d("com.example.timeclock", "Starting home screen");
                    serviceCaller.setFromBg(false);
                    startActivity(sessionIntent);//Starting the intent
                }
                break;

        }
    }

    /**
     * Builds a dismissible dialog whose single OK button just cancels it; the back button also
     * closes it because it is cancelable.
     */
    public void showAlertDialog(String mRbMessage)
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Time Clock");
        builder1.setMessage(mRbMessage).setCancelable(true).setNegativeButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {

                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     * Has three outcomes: already granted sets isGPSEnabled, a refused-before state shows an
     * explanation, and otherwise the system prompt is requested directly.
     */
    private void checkLocationPermissions() {

        try {
            // Checks location permission is granted
            if (ActivityCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED) {

                // Rationale is true after an earlier refusal. The dialog's yes button requests the
                // permission and its no button does nothing, leaving isGPSEnabled unchanged, while
                // the toast is shown at the same time.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, mPermission)) {
                    new AlertDialog.Builder(this)
                            .setTitle("Allow Permission")
                            .setMessage("GPS permission allows us to access location data. Do you want to allow this permission for additional functionality.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{mPermission}, REQUEST_CODE_PERMISSION);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    Toast.makeText(this, "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{mPermission}, REQUEST_CODE_PERMISSION);
                }
            } else {

                isGPSEnabled = true;

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode
            , @NonNull String[] permissions
            , @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION: {
                // One permission is requested, so only the first result is checked; an empty
                // array, as when the prompt is interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    isGPSEnabled = true;

                } else {

                    isGPSEnabled = false;

                }
                return;
            }
        }
    }
}
