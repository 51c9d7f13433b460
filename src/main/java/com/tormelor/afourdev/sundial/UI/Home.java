/*
 * Runs the time-clock home screen: it loads configuration and then status from the REST service,
 * draws the punch-type buttons and the tracking-level list from the parsed result, and turns a
 * button press into a punch post. A press first checks the geofences kept in shared preferences
 * against the current GPS fix, then asks LocationIntentService for a location.
 * onReceiveLocationResult folds that location into the punch JSON and either posts it or, with no
 * connection, stores it in the PunchPost table. onReceiveResult drives the request chains config →
 * status → render and punch → config, and keeps any non-empty geofence list it sees.
 * RemoteDataTask, started by the INTERNET_AVAILABLE broadcast or the one-minute timer, reposts
 * stored punches, or reloads configuration when none are stored.
 */
package com.tormelor.afourdev.sundial.UI;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.tormelor.afourdev.sundial.ConnectionUtils;
import com.tormelor.afourdev.sundial.CustomLocationManager;
import com.tormelor.afourdev.sundial.R;
import com.tormelor.afourdev.sundial.database.DBAdapter;
import com.tormelor.afourdev.sundial.datamodels.ConfiguraionResponseDataModel;
import com.tormelor.afourdev.sundial.datamodels.PunchTypesDataModel;
import com.tormelor.afourdev.sundial.datamodels.TrackingLevelDataModel;
import com.tormelor.afourdev.sundial.webservice.Constants;
import com.tormelor.afourdev.sundial.webservice.LocationIntentService;
import com.tormelor.afourdev.sundial.webservice.LocationResultReceiver;
import com.tormelor.afourdev.sundial.webservice.RestResponseParser;
import com.tormelor.afourdev.sundial.webservice.RestResultReceiver;
import com.tormelor.afourdev.sundial.webservice.RestServiceCaller;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives both REST results and location results. Both receivers are built in onCreate with a
 * Handler created on the main thread, so the callbacks that update views run on the UI thread.
 */
public class Home extends Activity implements LocationResultReceiver.Receiver, RestResultReceiver.Receiver

{
    /**
     * Request code for the fine-location request; onRequestPermissionsResult acts only on this
     * code.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;
    /**
     * Base sizes that onCreate rescales against the display: the height is per 1000 pixels of
     * screen height and the widths are per 480 pixels of screen width. After onCreate they are the
     * pixel sizes that every button helper uses.
     */
    int FULL_BUTTON_HEIGHT = 60;
    int FULL_BUTTON_WIDTH = 200;
    int HALF_BUTTON_WIDTH = 100;
    /**
     * Replaced by the parsed status response and handed to TrackingListAdapter to fill the
     * tracking-level list.
     */
    private ArrayList<TrackingLevelDataModel> mTrackingLevelArr;
    /**
     * Punch types from the last status response; the click listener matches button text against
     * their names to find the numeric punch value.
     */
    private ArrayList<PunchTypesDataModel> mPunchTypes;
    private TextView mEmployeeName;
    private TextView mClockStatus;
    private TextView mLastPunchTimeStamp;
    private TextView notesValue;
    private TextView mTxtSyncLabel;
    private LocationResultReceiver mLocResultReceiver;
    /**
     * Request body for the config and status calls; it holds only the sessionKey taken from the
     * launching intent.
     */
    private JSONObject content;
    /**
     * Body of the most recent punch built by createJsonObjectForPunchPost. The "Failed" path adds
     * to this same object instead of building a new one, so it has to still describe the punch
     * whose post failed.
     */
    private JSONObject mPunchcontent;
    /**
     * One dialog shared by the config load, the punch save and the offline sync; each path sets
     * its own message before it shows the dialog.
     */
    private ProgressDialog mProgressDialog;
    /*Timer thread variables*/
    private Timer mTimer;
    /**
     * Numeric punch type as a string, set on each button press. It keeps the previous press's
     * value when the text matches no punch type, and it stays null until the first match, which
     * makes punch_type 0.
     */
    private String mPunchTypeCurrentValue;
    private String mSessionKey;
    private int screenWidth;
    ListView mTrackingLevelListView;
    TrackingListAdapter adapter;
    Resources res;
    /**
     * Selected item id for each tracking level, "0" until spinnerValueChanged sets it.
     * createJsonObjectForPunchPost passes every one of them to Integer.parseInt, so any value
     * stored here must be an integer string.
     */
    private String mTrackingLevel1ItemId = "0";
    private String mTrackingLevel2ItemId = "0";
    private String mTrackingLevel3ItemId = "0";
    private String mTrackingLevel4ItemId = "0";
    private String mTrackingLevel5ItemId = "0";
    private String mTrackingLevel6ItemId = "0";
    private String mTrackingLevel7ItemId = "0";
    private String mTrackingLevel8ItemId = "0";
    /**
     * Body of the config response, kept until the status response arrives, because the parser
     * needs both bodies at once.
     */
    private String lConfigResponse;
    private DBAdapter mDbHelper;
    private RelativeLayout mBtnLayout;
    /**
     * True once fine location is granted. It is passed to LocationIntentService as the GPSStatus
     * extra.
     */
    private boolean isGPSEnabled;
    /* Flags for Punch type */
    int mFlagAuto;
    /**
     * Like the other punch flags, this is 1 when the sorted button list holds the matching punch
     * name and 0 otherwise. setPunchTypeSection clears all nine before setFlags sets them, and
     * setButtonView picks a layout from them.
     */
    int mFlagSwitch;
    int mFlagIn;
    int mFlagOut;
    int mFlagLL;
    int mFlagLR;
    int mFlagBL;
    int mFlagBR;
    int mFlagnotes;
    /**
     * Text of the per-fence distance check, rebuilt from empty on each punch press.
     */
    private StringBuilder mDistanceReport;
    Bundle extras;
    GPSTracker gps;
    /**
     * Button titles. After sortArrays they use the fixed spelling and order that setButtonView and
     * setDrawable expect.
     */
    ArrayList<String> mArrayOfButtonNames = new ArrayList<String>();
    /**
     * Note text read from the note field at each press. It goes into the punch body, and
     * RemoteDataTask also puts it into every stored record it reposts.
     */
    String notes;

    private int screenHeight;

    /**
     * mIsFirstConfigCall is true only during the call made from onCreate, so only that call shows
     * the progress dialog. mIsOfflinePunch records whether there was no connection when the button
     * was pressed.
     */
    private boolean mIsFirstConfigCall, mIsOfflinePunch;
    private RestResultReceiver mResultReceiver;
    /**
     * Obtained in startConfigurationService. onReceiveResult, onReceiveLocationResult and
     * RemoteDataTask use it without fetching it again, so startConfigurationService has to have
     * run first, as it does from onCreate.
     */
    private RestServiceCaller serviceCaller;
    private AlertDialog.Builder mLogoutBuilder;
    private DialogInterface.OnClickListener mDialogClickListener;

    private AlarmManager mAlarmManager;

    private Intent mReceiverIntent;

    private PendingIntent mAlarmPendingIntent;

    private Date mLastRemoteTaskTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The same preferences file holds the geofence JSON that onReceiveResult writes and the
        // click listener reads.
        pref = getSharedPreferences("user_details",Context.MODE_PRIVATE);

       /*Ask permission for Location API 23 and above*/
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // The request is asynchronous. isGPSEnabled stays false until
            // onRequestPermissionsResult reports a grant, unless the permission was already
            // granted.
            checkLocationPermissions();
        }

        // The display size in pixels sets the button sizes, the list height and the button rows,
        // so it has to be read before setListViewLayout and before any buttons are drawn.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth  = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // The height is 6% of the screen height. For example, 1920 pixels gives 1920*60/1000 =
        // 115. A result under 30, such as 400 pixels giving 24, is replaced by 40.
        FULL_BUTTON_HEIGHT=(screenHeight*FULL_BUTTON_HEIGHT)/1000;
        if(FULL_BUTTON_HEIGHT<30)
            FULL_BUTTON_HEIGHT=40;
        // Widths keep the ratios of a 480-pixel-wide layout. A 1080-pixel screen gives a full
        // width of 1080*200/480 = 450 and a half width of 1080*90/480 = 202.
        FULL_BUTTON_WIDTH=(screenWidth*FULL_BUTTON_WIDTH)/480;
        HALF_BUTTON_WIDTH=(screenWidth*90)/480;

        mDbHelper = new DBAdapter(this);
        // Must run after screenHeight is set above. Otherwise the list would get a height of 0.
        setListViewLayout();
        res = this.getResources();
        mTrackingLevelArr = new ArrayList<TrackingLevelDataModel>();
        mPunchTypes = new ArrayList<PunchTypesDataModel>();
        // The rest receiver takes config, status and punch results. The location receiver takes
        // the reply from LocationIntentService. Both call back into this activity.
        mResultReceiver = new RestResultReceiver(new Handler());
        mResultReceiver.setReceiver(this);
        mLocResultReceiver = new LocationResultReceiver(new Handler());
        mLocResultReceiver.setReceiver(this);


        // One builder, reused by the logout button and by onBackPressed, both with
        // mDialogClickListener.
        mLogoutBuilder = new AlertDialog.Builder(this);

        mDialogClickListener = new DialogInterface.OnClickListener() {
            /**
             * Handles the Yes/No buttons of the logout dialog.
             *
             * @param dialog The dialog that received the click.
             * @param which  The button that was clicked.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Records the logout in the shared Constants flag before the dialog closes
                        // and this screen finishes.
                        Constants.mIsLoggedOut = true;
                        dialog.dismiss();

                        finish();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;

                }
            }
        };

        //  getting references to various layout items
        mBtnLayout            = findViewById(R.id.mLayoutButtons);
        mClockStatus          = findViewById(R.id.mLabelPunchStatus);
        mLastPunchTimeStamp   = findViewById(R.id.mLabelPunchTime);
        mEmployeeName         = findViewById(R.id.mLabelEmployeeName);
        mTxtSyncLabel         = findViewById(R.id.mLabelSyncing);
        notesValue            = findViewById(R.id.notetext);
        // The sync label and both status texts stay blank until the status response is processed.
        mTxtSyncLabel.setVisibility(View.INVISIBLE);
        mClockStatus.setText("");
        mLastPunchTimeStamp.setText("");

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Sundial");
        mProgressDialog.setMessage("Getting Data..Please wait..");

        // The launching intent has to carry a sessionKey and a username. A missing extras bundle
        // is not caught, because only JSONException is caught here.
        extras = getIntent().getExtras();
        content = new JSONObject();
        try {
            // sessionKey is both the config and status request body and the value stamped into
            // each punch.
            content.put("sessionKey",extras.getString("sessionKey"));
            mSessionKey = extras.getString("sessionKey");
            mEmployeeName.setText(extras.getString("username"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The flag is raised only around this first call, so a later startConfigurationService
        // from RemoteDataTask shows just the sync label, without the progress dialog.
        mIsFirstConfigCall = true;
        startConfigurationService();
        mIsFirstConfigCall = false;

    }

   /*New Permission method for API 23 and above*/
    String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Sets isGPSEnabled at once when fine location is already granted. Otherwise it starts a
     * request: through an explanation dialog if the system says a rationale should be shown, and
     * directly if not.
     */
    private void checkLocationPermissions()
    {
        try {
            // Only fine location is checked. The coarse-location checks in the listener and in
            // onReceiveResult do not use their result.
            if ((ActivityCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED)) {

                // Check Permissions Now
                if (ActivityCompat.shouldShowRequestPermissionRationale(Home.this,
                        mPermission)) {

                    // display an AlertDialog showing a message for the USER and then request the permission again
                    new AlertDialog.Builder(this)
                            .setTitle("Allow Permission")
                            .setMessage("GPS permission allows us to access location data. Do you want to allow this permission for additional functionality.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(Home.this,
                                            new String[]{mPermission},
                                            REQUEST_CODE_PERMISSION);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                    // This toast appears together with the rationale dialog, not after the user's
                    // choice.
                    Toast.makeText(this,"GPS permission allows us to access location data. Please allow in App Settings for additional functionality.",Toast.LENGTH_LONG).show();
                } else {
                    ActivityCompat.requestPermissions(Home.this,
                            new String[]{mPermission},
                            REQUEST_CODE_PERMISSION);
                }

            } else {
                isGPSEnabled = true;
            }
        }
        catch (Exception ex)
        {

            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        // Only this screen's request code changes isGPSEnabled. An empty grant array, which the
        // platform gives for a cancelled request, counts as a denial.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission granted
                    isGPSEnabled = true;

                } else {

                    // permission denied
                    isGPSEnabled = false;
                }
            }
        }
    }

    /**
     * Gives the tracking-level list a fixed third of the screen height; a 1920-pixel screen gives
     * 640.
     */
    private void setListViewLayout()
    {
        mTrackingLevelListView = findViewById(R.id.mTrackingLevelList);
        ViewGroup.LayoutParams lp = mTrackingLevelListView.getLayoutParams();
        lp.height = screenHeight/3;
        mTrackingLevelListView.requestLayout();
    }


    // Broadcast receiver to sync data when Internet Connection available.
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast starts a separate RemoteDataTask. Two broadcasts close together
            // therefore read and post the same stored punches twice.
            new RemoteDataTask().execute();
        }
    };

    /**
     * Restarts the one-minute sync. Cancelling the old Timer first means at most one timer from
     * this activity keeps firing; onPause cancels it and nulls it.
     */
    private void setTimer()
    {//set a new Timer
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();

        //schedule the timer, the TimerTask runs immediately and then every minute
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // start the sync task on the UI thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        // AsyncTask.execute has to be called from the main thread, which is why
                        // the Timer thread hands the task start to runOnUiThread.
                        new RemoteDataTask().execute();
                    }
                });
            }
        };
        // A delay of 0 starts the first sync at once; after that it repeats every 60000 ms.
        mTimer.schedule(timerTask, 0, 60000);//60000= 1minute



    }

    /**
     * Great-circle distance in statute miles by the spherical law of cosines. Two points one
     * degree of latitude apart on the same meridian give cos(1°), which acos and rad2deg turn back
     * into 1 degree, times 60 × 1.1515 = 69.09 miles.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2)
    {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // acos returns the central angle in radians, between 0 and π.
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Degrees times 60 gives nautical miles, and times 1.1515 converts those to statute miles,
        // which matches radius_mile in the listener.
        dist = dist * 60 * 1.1515;
        return (dist);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Starts the config request, whose result starts the status request in onReceiveResult. The
     * screen is drawn only when both have arrived. With no connection, nothing is sent and an
     * alert is shown instead.
     */
    private void startConfigurationService(){

        // The label is hidden again when the status result is processed or when any REST error
        // arrives.
        mTxtSyncLabel.setVisibility(View.VISIBLE);
        serviceCaller = RestServiceCaller.getInstance();
        serviceCaller.setFromBg(false);
        if(ConnectionUtils.isConnected(this))
        {
            serviceCaller.createIntentAndStartService("config","GET",
                    this,mResultReceiver,"https://api.timeclock.example/api/v1/mobile/configuration",content);

            // Only the call made from onCreate shows the progress dialog; onReceiveResult
            // dismisses it after the status response.
            if(mIsFirstConfigCall)
                mProgressDialog.show();
        }
        else
        {
            // The sync label was already made visible above and stays visible on this path.
            showAlertDialog("No Network Connection");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the screen is in the foreground, matching the
        // unregisterReceiver in onPause.
        registerReceiver(broadcastReceiver, new IntentFilter("INTERNET_AVAILABLE"));
        // Shared foreground flag, cleared again in onPause.
        Constants.mIsHomeActivityInForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Constants.mIsHomeActivityInForeground = false;
        // Unregistering and cancelling the timer here means no sync runs while the screen is
        // paused. The timer is not restarted in onResume; only onBackPressed starts it.
        unregisterReceiver(broadcastReceiver);
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }

    /**
     * The location updates that GPSTracker's fix requests start end with this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(CustomLocationManager.getInstance());
    }



    /**
     * Rebuilds the button panel from the given punch types. A null or empty list leaves no names,
     * so setButtonView clears the panel and matches no branch. The order clear flags → setFlags →
     * sortArrays → setButtonView matters, because setFlags only ever raises flags and
     * setButtonView reads both flags and sorted names.
     */
    public void setPunchTypeSection(ArrayList<PunchTypesDataModel> aPunchTypes)
    {
        if (mArrayOfButtonNames!=null)
        {
            mArrayOfButtonNames.clear();
        }
        if (aPunchTypes!=null && !aPunchTypes.isEmpty())
        {
            for (int i=0;i<aPunchTypes.size();i++)

            {
                PunchTypesDataModel punchTypesDataModel = aPunchTypes.get(i);
                mArrayOfButtonNames.add(punchTypesDataModel.getPunchTypeName());
            }

        }
        // Every flag is cleared so that types missing from this response do not keep a 1 from an
        // earlier render.
        mFlagnotes=0;
        mFlagAuto=0;
        mFlagSwitch=0;
        mFlagIn=0;
        mFlagOut=0;
        mFlagLL=0;
        mFlagLR=0;
        mFlagBL=0;
        mFlagBR=0;
        setFlags();
        sortArrays();

        setButtonView();

    }

    /**
     * Puts the names into a fixed order and spelling by mapping each known name, ignoring case, to
     * a digit 1–9, sorting the digits and mapping them back. For example, ["out","Auto","In"]
     * gives ["4","1","3"], then ["1","3","4"], then ["Auto","In","Out"]. Unknown names are dropped
     * and duplicates are kept.
     */
    void sortArrays()
    {
        ArrayList<String> mSortedArray = new ArrayList<>();
        for(int i=0;i<mArrayOfButtonNames.size();i++)
        {
            if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Auto")){
                mSortedArray.add("1");
            }
            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Switch")){
                mSortedArray.add("2");
            }

            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("In")){
                mSortedArray.add("3");
            }
            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Out")){
                mSortedArray.add("4");
            }

            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Lunch Leave")){
                mSortedArray.add("5");
            }
            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Lunch Return")){
                mSortedArray.add("6");
            }
            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Break Leave")){
                mSortedArray.add("7");
            }
            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Break Return")){
                mSortedArray.add("8");
            }
            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Notes")){
                mSortedArray.add("9");
            }
        }
        // Each code is a single digit, so string order equals numeric order.
        Collections.sort(mSortedArray);

        // The list is rebuilt with canonical spellings. The exact-case equals checks in the click
        // listener and in setDrawable depend on them.
        mArrayOfButtonNames.clear();
        for (int i = 0; i < mSortedArray.size(); i++)
        {
            String mString = mSortedArray.get(i);
            if (mString.equalsIgnoreCase("1")){
                mArrayOfButtonNames.add("Auto");
            }
            else if (mString.equalsIgnoreCase("2")){
                mArrayOfButtonNames.add("Switch");
            }
            else if (mString.equalsIgnoreCase("3")){
                mArrayOfButtonNames.add("In");
            }
            else if (mString.equalsIgnoreCase("4")){
                mArrayOfButtonNames.add("Out");
            }
            else if (mString.equalsIgnoreCase("5")){
                mArrayOfButtonNames.add("Lunch Leave");
            }
            else if (mString.equalsIgnoreCase("6")){
                mArrayOfButtonNames.add("Lunch Return");
            }
            else if (mString.equalsIgnoreCase("7")){
                mArrayOfButtonNames.add("Break Leave");
            }
            else if (mString.equalsIgnoreCase("8")){
                mArrayOfButtonNames.add("Break Return");
            }
            else if (mString.equalsIgnoreCase("9")){
                mArrayOfButtonNames.add("Notes");
            }

        }


    }

    /**
     * Raises a flag for each name present. Names are already canonical after sortArrays, but the
     * match ignores case either way.
     */
    void setFlags()
    {
        for(int i=0;i<mArrayOfButtonNames.size();i++)
        {
            if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Auto"))
                mFlagAuto=1;
            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Switch"))
                mFlagSwitch=1;
            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("In"))
                mFlagIn=1;
            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Out"))
                mFlagOut=1;
            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Lunch Leave"))
                mFlagLL=1;
            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Lunch Return"))
                mFlagLR=1;
            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Break Leave"))
                mFlagBL=1;
            else if (mArrayOfButtonNames.get(i).equalsIgnoreCase("Break Return"))
                mFlagBR=1;
            else if(mArrayOfButtonNames.get(i).equalsIgnoreCase("Notes"))
                mFlagnotes=1;
        }
    }

    /**
     * Draws the buttons into a panel one fifth of the screen height tall, in rows at y = pad/10,
     * pad/2, 9·pad/10 and 1.3·pad. For example, screenHeight 1000 gives pad 200, rows at 20, 100,
     * 180 and 260, and a panel of 200, 220, 300 or 380 pixels for one to four rows. Exact flag
     * combinations are tried first, then layouts by button count.
     */
    void setButtonView()
    {
        int mOneRowPadding = screenHeight/5;
        ViewGroup.LayoutParams lp = mBtnLayout.getLayoutParams();
        lp.height = screenHeight/5;
        mBtnLayout.requestLayout();

        // Removes the buttons of the previous render so that a refresh after each punch does not
        // stack duplicates.
        mBtnLayout.removeAllViewsInLayout();


        // The exact-combination branches test only the eight punch flags. mFlagnotes plays no part
        // in choosing among them.
        if(mFlagAuto==1 && mFlagSwitch==1 && mFlagIn==0 && mFlagOut==0 && mFlagLL==0 && mFlagLR==0 && mFlagBL==0 && mFlagBR==0)
        {
            setTwoButtons(mOneRowPadding/10,"Auto","Switch");
        }
        else if(mFlagAuto==1 && mFlagSwitch==1 && mFlagIn==1 && mFlagOut==1 && mFlagLL==0 && mFlagLR==0 && mFlagBL==0 && mFlagBR==0)
        {
            // Two Rows
            lp.height = lp.height+mOneRowPadding/10;
            mBtnLayout.requestLayout();
            setTwoButtons(mOneRowPadding/10,"Auto","Switch");
            setTwoButtons(mOneRowPadding/2,"In","Out");
        }
        else if(mFlagAuto==0 && mFlagSwitch==1 && mFlagIn==1 && mFlagOut==1 && mFlagLL==0 && mFlagLR==0 && mFlagBL==0 && mFlagBR==0)
        {
            setThreeButtons(mOneRowPadding/10,"Switch");
        }
        else if(mFlagAuto==1 && mFlagSwitch==0 && mFlagIn==1 && mFlagOut==1 && mFlagLL==0 && mFlagLR==0 && mFlagBL==0 && mFlagBR==0)
        {
            setThreeButtonsWithAuto(mOneRowPadding/10,"Auto");
        }
        else if(mFlagAuto==0 && mFlagSwitch==0 && mFlagIn==0 && mFlagOut==0 && mFlagLL==1 && mFlagLR==1 && mFlagBL==0 && mFlagBR==0)
        {
            setTwoButtons(mOneRowPadding/10,"Lunch Leave","Lunch Return");
        }
        else if(mFlagAuto==0 && mFlagSwitch==0 && mFlagIn==0 && mFlagOut==0 && mFlagLL==0 && mFlagLR==0 && mFlagBL==1 && mFlagBR==1)
        {
            setTwoButtons(mOneRowPadding/10,"Break Leave","Break Return");
        }
        else if(mFlagAuto==1 && mFlagSwitch==1 && mFlagIn==0 && mFlagOut==0 && mFlagLL==1 && mFlagLR==1 && mFlagBL==0 && mFlagBR==0)
        {
            // Two Rows
            lp.height = lp.height+mOneRowPadding/10;
            mBtnLayout.requestLayout();
            setTwoButtons(mOneRowPadding/10,"Auto","Switch");
            setTwoButtons(mOneRowPadding/2,"Lunch Leave","Lunch Return");
        }
        else if(mFlagAuto==1 && mFlagSwitch==1 && mFlagIn==0 && mFlagOut==0 && mFlagLL==0 && mFlagLR==0 && mFlagBL==1 && mFlagBR==1)
        {
            // Two Rows
            lp.height = lp.height+mOneRowPadding/10;
            mBtnLayout.requestLayout();
            setTwoButtons(mOneRowPadding/10,"Auto","Switch");
            setTwoButtons(mOneRowPadding/2,"Break Leave","Break Return");
        }
        else if(mFlagAuto==1 && mFlagSwitch==1 && mFlagIn==0 && mFlagOut==0 && mFlagLL==1 && mFlagLR==1 && mFlagBL==1 && mFlagBR==1)
        {
            // Three Rows
            lp.height = lp.height+mOneRowPadding/2;
            mBtnLayout.requestLayout();
            setTwoButtons(mOneRowPadding/10,"Auto","Switch");
            setTwoButtons(mOneRowPadding/2,"Lunch Leave","Lunch Return");
            // The third row sits at (pad/10)*9. The integer division comes first, so pad 205 gives
            // 20*9 = 180, not 184.
            setTwoButtons((mOneRowPadding/10)*9,"Break Leave","Break Return");
        }
        else if(mFlagAuto==1 && mFlagSwitch==1 && mFlagIn==1 && mFlagOut==1 && mFlagLL==1 && mFlagLR==1 && mFlagBL==0 && mFlagBR==0)
        {
            // Three Rows
            lp.height = lp.height + mOneRowPadding / 2;
            mBtnLayout.requestLayout();
            setTwoButtons(mOneRowPadding / 10, "Auto", "Switch");
            setTwoButtons(mOneRowPadding / 2, "In", "Out");
            setTwoButtons((mOneRowPadding / 10) * 9, "Lunch Leave", "Lunch Return");
        }
        else if(mFlagAuto==1 && mFlagSwitch==1 && mFlagIn==1 && mFlagOut==1 && mFlagLL==0 && mFlagLR==0 && mFlagBL==1 && mFlagBR==1)
        {
            // Three Rows
            lp.height = lp.height+mOneRowPadding/2;
            mBtnLayout.requestLayout();
            setTwoButtons(mOneRowPadding/10,"Auto","Switch");
            setTwoButtons(mOneRowPadding/2,"In","Out");
            setTwoButtons((mOneRowPadding/10)*9,"Break Leave","Break Return");
        }
        else if(mFlagAuto==1 && mFlagSwitch==1 && mFlagIn==1 && mFlagOut==1 && mFlagLL==1 && mFlagLR==1 && mFlagBL==1 && mFlagBR==1)
        {
            // Four Rows
            lp.height = lp.height+(mOneRowPadding/10)*9;
            mBtnLayout.requestLayout();
            setTwoButtons(mOneRowPadding/10,"Auto","Switch");
            setTwoButtons(mOneRowPadding/2,"In","Out");
            setTwoButtons((mOneRowPadding/10)*9,"Lunch Leave","Lunch Return");
            // The fourth row at 1.3·pad is truncated to an int, for example 1.3 × 205 = 266.5 →
            // 266.
            setTwoButtons((int)(mOneRowPadding*1.3),"Break Leave","Break Return");
        }
        else if(mFlagAuto==0 && mFlagSwitch==1 && mFlagIn==1 && mFlagOut==1 && mFlagLL==1 && mFlagLR==1 && mFlagBL==0 && mFlagBR==0)
        {
            // Two Rows
            lp.height = lp.height+mOneRowPadding/10;
            mBtnLayout.requestLayout();
            setThreeButtons(mOneRowPadding/10,"Switch");
            setTwoButtons(mOneRowPadding/2,"Lunch Leave","Lunch Return");
        }
        else if(mFlagAuto==0 && mFlagSwitch==1 && mFlagIn==1 && mFlagOut==1 && mFlagLL==0 && mFlagLR==0 && mFlagBL==1 && mFlagBR==1)
        {
            // Two Rows
            lp.height = lp.height+mOneRowPadding/10;
            mBtnLayout.requestLayout();
            setThreeButtons(mOneRowPadding/10,"Switch");
            setTwoButtons(mOneRowPadding/2,"Break Leave","Break Return");
        }
        else if(mFlagAuto==0 && mFlagSwitch==1 && mFlagIn==1 && mFlagOut==1 && mFlagLL==1 && mFlagLR==1 && mFlagBL==1 && mFlagBR==1)
        {
            // Three Rows
            lp.height = lp.height+mOneRowPadding/2;
            mBtnLayout.requestLayout();
            setThreeButtons(mOneRowPadding/10,"Switch");
            setTwoButtons(mOneRowPadding/2,"Lunch Leave","Lunch Return");
            setTwoButtons((mOneRowPadding/10)*9,"Break Leave","Break Return");
        }

        else if(mFlagAuto==1 && mFlagSwitch==0 && mFlagIn==1 && mFlagOut==1 && mFlagLL==1 && mFlagLR==1 && mFlagBL==0 && mFlagBR==0)
        {
            // Two Rows
            lp.height = lp.height+mOneRowPadding/10;
            mBtnLayout.requestLayout();
            setThreeButtonsWithAuto(mOneRowPadding/10,"Auto");
            setTwoButtons(mOneRowPadding/2,"Lunch Leave","Lunch Return");
        }
        else if(mFlagAuto==1 && mFlagSwitch==0 && mFlagIn==1 && mFlagOut==1 && mFlagLL==0 && mFlagLR==0 && mFlagBL==1 && mFlagBR==1)
        {
            // Two Rows
            lp.height = lp.height+mOneRowPadding/10;
            mBtnLayout.requestLayout();
            setThreeButtonsWithAuto(mOneRowPadding/10,"Auto");
            setTwoButtons(mOneRowPadding/2,"Break Leave","Break Return");
        }
        else if(mFlagAuto==1 && mFlagSwitch==0 && mFlagIn==1 && mFlagOut==1 && mFlagLL==1 && mFlagLR==1 && mFlagBL==1 && mFlagBR==1)
        {
            // Three Rows
            lp.height = lp.height+mOneRowPadding/2;
            mBtnLayout.requestLayout();
            setThreeButtonsWithAuto(mOneRowPadding/10,"Auto");
            setTwoButtons(mOneRowPadding/2,"Lunch Leave","Lunch Return");
            setTwoButtons((mOneRowPadding/10)*9,"Break Leave","Break Return");
        }

        // For 1 Buttons
        else if (mArrayOfButtonNames.size()==1)
        {
            setOneButton(mOneRowPadding/10,mArrayOfButtonNames.get(0));
        }
        // For 2 Buttons
        else if (mArrayOfButtonNames.size()== 2)
        {
            // The two-button pairs are tested in order; a pair such as Auto and Notes reaches the
            // last branch and shows in sorted order.
            if (mFlagLL==1 && mFlagBL==1)
                setTwoButtons(mOneRowPadding/10,"Lunch Leave","Break Leave");
            else if (mFlagLL==1 && mFlagBR==1)
                setTwoButtons(mOneRowPadding/10,"Lunch Leave","Break Return");
            else if (mFlagLR==1 && mFlagBL==1)
                setTwoButtons(mOneRowPadding/10,"Lunch Return","Break Leave");
            else if (mFlagLR==1 && mFlagBR==1)
                setTwoButtons(mOneRowPadding/10,"Lunch Return","Break Return");
            else if(mFlagIn==1 && mFlagOut==1)
                setTwoButtons(mOneRowPadding/10,"In","Out");
            else
                setTwoButtons(mOneRowPadding/10,mArrayOfButtonNames.get(0),mArrayOfButtonNames.get(1));
        }

        // For 3 Buttons
        else if (mArrayOfButtonNames.size()==3)
        {
            // In sorted order, Switch or Auto together with In and Out are the first three names.
            // Index 2 is therefore Out, and the helper draws it as the full-width button beside
            // the fixed In and Out.
            if (mFlagIn==1 && mFlagOut==1 && mFlagSwitch==1)
                setThreeButtons(mOneRowPadding/10,mArrayOfButtonNames.get(2));
            else if(mFlagIn == 1 && mFlagOut == 1 && mFlagAuto == 1)
                setThreeButtonsWithAuto(mOneRowPadding/10,mArrayOfButtonNames.get(2));


            else {
                // Two Rows
                lp.height = lp.height+mOneRowPadding/10;
                mBtnLayout.requestLayout();
                setTwoButtons(mOneRowPadding/10,mArrayOfButtonNames.get(0),mArrayOfButtonNames.get(1));
                setOneButton(mOneRowPadding/2,mArrayOfButtonNames.get(2));
            }
        }

        // For 4 Buttons
        else if (mArrayOfButtonNames.size()==4)
        {
            // Two Rows
            lp.height = lp.height+mOneRowPadding/10;
            mBtnLayout.requestLayout();
            setTwoButtons(mOneRowPadding/10,mArrayOfButtonNames.get(0),mArrayOfButtonNames.get(1));
            setTwoButtons(mOneRowPadding/2,mArrayOfButtonNames.get(2),mArrayOfButtonNames.get(3));
        }

        // For 5 Buttons
        else if (mArrayOfButtonNames.size()==5)
        {
            // With Auto, Switch, In and Out present, those four fill two rows and the fifth name
            // is centred on a third row.
            if (mFlagIn==1 && mFlagOut==1 && mFlagAuto==1 && mFlagSwitch==1)
            {
                // Three Rows
                lp.height = lp.height + mOneRowPadding / 2;
                mBtnLayout.requestLayout();
                setTwoButtons(mOneRowPadding / 10, mArrayOfButtonNames.get(0), mArrayOfButtonNames.get(1));
                setTwoButtons(mOneRowPadding / 2, mArrayOfButtonNames.get(2), mArrayOfButtonNames.get(3));
                setOneButton((mOneRowPadding / 10) * 9, mArrayOfButtonNames.get(4));
            }
            else if (mFlagIn==1 && mFlagOut==1 && mFlagSwitch==1)
            {
                lp.height = lp.height + mOneRowPadding / 10;
                mBtnLayout.requestLayout();
                // Switch, In and Out occupy sorted indices 0–2, so the second row starts at index
                // 3.
                setThreeButtons(mOneRowPadding / 10, "Switch");
                setTwoButtons(mOneRowPadding / 2,   mArrayOfButtonNames.get(3), mArrayOfButtonNames.get(4));}
            else if(mFlagIn == 1 && mFlagOut == 1 && mFlagAuto == 1) {

                lp.height = lp.height + mOneRowPadding / 10;
                mBtnLayout.requestLayout();
                setThreeButtonsWithAuto(mOneRowPadding / 10, "Auto");
                setTwoButtons(mOneRowPadding / 2,   mArrayOfButtonNames.get(3), mArrayOfButtonNames.get(4));}


            else
            {
                // Three Rows
                lp.height = lp.height+mOneRowPadding/10;
                mBtnLayout.requestLayout();
                setTwoButtons(mOneRowPadding/10,mArrayOfButtonNames.get(0),mArrayOfButtonNames.get(1));
                setTwoButtons(mOneRowPadding/2,mArrayOfButtonNames.get(2),mArrayOfButtonNames.get(3));
                setOneButton((mOneRowPadding/10)*9,mArrayOfButtonNames.get(4));
            }
        }

        // For 6 Buttons
        else if (mArrayOfButtonNames.size()==6)
        {
            // Six names become three rows of two unless In and Out share a row with Switch or
            // Auto. In that case the three-button row takes indices 0–2 and the rest follow.
            if (mFlagIn == 1 && mFlagOut == 1 && mFlagAuto == 1 && mFlagSwitch == 1) {
                // Three Rows
                lp.height = lp.height + mOneRowPadding / 2;
                mBtnLayout.requestLayout();
                setTwoButtons(mOneRowPadding / 10,mArrayOfButtonNames.get(0),mArrayOfButtonNames.get(1));
                setTwoButtons(mOneRowPadding / 2,mArrayOfButtonNames.get(2),mArrayOfButtonNames.get(3));
                setTwoButtons((mOneRowPadding / 10) * 9,mArrayOfButtonNames.get(4),mArrayOfButtonNames.get(5));
            }
            else if (mFlagIn == 1 && mFlagOut == 1 && mFlagSwitch == 1) {
                // Three Rows
                lp.height = lp.height + mOneRowPadding / 2;
                mBtnLayout.requestLayout();
                setThreeButtons(mOneRowPadding / 10,"Switch");
                setTwoButtons(mOneRowPadding / 2,mArrayOfButtonNames.get(3),mArrayOfButtonNames.get(4));
                setOneButton((mOneRowPadding / 10) * 9,mArrayOfButtonNames.get(5));
            }

            else if(mFlagIn == 1 && mFlagOut == 1 && mFlagAuto == 1){
                // Three Rows
                lp.height = lp.height + mOneRowPadding / 2;
                mBtnLayout.requestLayout();
                setThreeButtons(mOneRowPadding / 10,"Auto");
                setTwoButtons(mOneRowPadding / 2,mArrayOfButtonNames.get(3),mArrayOfButtonNames.get(4));
                setOneButton((mOneRowPadding / 10) * 9,mArrayOfButtonNames.get(5));

            }

            else
            {
                // Three Rows
                lp.height = lp.height+mOneRowPadding/2;
                mBtnLayout.requestLayout();
                setTwoButtons(mOneRowPadding/10,mArrayOfButtonNames.get(0),mArrayOfButtonNames.get(1));
                setTwoButtons(mOneRowPadding/2,mArrayOfButtonNames.get(2),mArrayOfButtonNames.get(3));
                setTwoButtons((mOneRowPadding/10)*9,mArrayOfButtonNames.get(4),mArrayOfButtonNames.get(5));
            }
        }

        else  if (mArrayOfButtonNames.size()==7)
        {
            // With seven names, the first two branches cover the case of every punch type except
            // Switch or except Auto, drawing the three-button row and two rows of pairs.
            if (mFlagIn == 1 && mFlagOut == 1 && mFlagBL == 1 && mFlagBR == 1 && mFlagLR == 1 && mFlagLL == 1 && mFlagAuto == 1)
            {
                lp.height = lp.height + (mOneRowPadding / 10)*9;
                mBtnLayout.requestLayout();
                setThreeButtonsWithAuto(mOneRowPadding / 10,"Auto");
                setTwoButtons(mOneRowPadding / 2,mArrayOfButtonNames.get(3),mArrayOfButtonNames.get(4));
                setTwoButtons((mOneRowPadding / 10) * 9,mArrayOfButtonNames.get(5),mArrayOfButtonNames.get(6));
            }
            else if (mFlagIn == 1 && mFlagOut == 1 && mFlagBL == 1 && mFlagBR == 1 && mFlagLR == 1 && mFlagLL == 1 && mFlagSwitch == 1)
            {
                lp.height = lp.height + (mOneRowPadding / 10)*9;
                mBtnLayout.requestLayout();
                setThreeButtons(mOneRowPadding / 10,"Switch");
                setTwoButtons(mOneRowPadding / 2,mArrayOfButtonNames.get(3),mArrayOfButtonNames.get(4));
                setTwoButtons((mOneRowPadding / 10) * 9,mArrayOfButtonNames.get(5),mArrayOfButtonNames.get(6));


            }
            else if(mFlagIn == 1 && mFlagOut == 1 && mFlagAuto == 1 && mFlagSwitch == 1){
                lp.height = lp.height + (mOneRowPadding / 10)*9;
                mBtnLayout.requestLayout();
                setTwoButtons(mOneRowPadding / 10, mArrayOfButtonNames.get(0), mArrayOfButtonNames.get(1));
                setTwoButtons(mOneRowPadding / 2, mArrayOfButtonNames.get(2), mArrayOfButtonNames.get(3));
                setTwoButtons((mOneRowPadding / 10) * 9, mArrayOfButtonNames.get(4), mArrayOfButtonNames.get(5));
                setOneButton((int) (mOneRowPadding * 1.3), mArrayOfButtonNames.get(6));
            }
            else if (mFlagIn==1 && mFlagOut==1 && mFlagSwitch==1)
            {
                // Three Rows
                lp.height = lp.height+(mOneRowPadding/10)*9;
                mBtnLayout.requestLayout();
                setThreeButtons(mOneRowPadding/10,"Switch");
                setTwoButtons(mOneRowPadding/2,mArrayOfButtonNames.get(3),mArrayOfButtonNames.get(4));
                setTwoButtons((mOneRowPadding/10)*9,mArrayOfButtonNames.get(5),mArrayOfButtonNames.get(6));
            }
            else if(mFlagIn == 1 && mFlagOut == 1 && mFlagAuto == 1){
                // Three Rows
                lp.height = lp.height+(mOneRowPadding/10)*9;
                mBtnLayout.requestLayout();
                setThreeButtonsWithAuto(mOneRowPadding/10,"Auto");
                setTwoButtons(mOneRowPadding/2,mArrayOfButtonNames.get(3),mArrayOfButtonNames.get(4));
                setTwoButtons((mOneRowPadding/10)*9,mArrayOfButtonNames.get(5),mArrayOfButtonNames.get(6));
            }
            else if (mFlagIn==1)
            {
                // When In is present without the other groupings above, the last name in sorted
                // order goes alone on the top row and the other six fill three rows below it.
                lp.height = lp.height + (mOneRowPadding / 10)*9;
                mBtnLayout.requestLayout();
                setOneButton(mOneRowPadding / 10,mArrayOfButtonNames.get(6));
                setTwoButtons(mOneRowPadding / 2, mArrayOfButtonNames.get(0), mArrayOfButtonNames.get(1));
                setTwoButtons((mOneRowPadding / 10) * 9, mArrayOfButtonNames.get(2), mArrayOfButtonNames.get(3));
                setTwoButtons((int) (mOneRowPadding * 1.3), mArrayOfButtonNames.get(4), mArrayOfButtonNames.get(5));
            }
            else {
                // Four Rows
                lp.height = lp.height + (mOneRowPadding / 10)*9;
                mBtnLayout.requestLayout();
                setTwoButtons(mOneRowPadding / 10, mArrayOfButtonNames.get(0), mArrayOfButtonNames.get(1));
                setTwoButtons(mOneRowPadding / 2, mArrayOfButtonNames.get(2), mArrayOfButtonNames.get(3));
                setTwoButtons((mOneRowPadding / 10) * 9, mArrayOfButtonNames.get(4), mArrayOfButtonNames.get(5));
                setOneButton((int) (mOneRowPadding * 1.3), mArrayOfButtonNames.get(6));
            }
        }

    }

    /**
     * Adds one full-size button centred horizontally at height y; on a 480-pixel screen it sits at
     * x = 240 − 100 = 140.
     */
    public void setOneButton(int y, String aTitle){

        Button aButton = new Button(this);
        aButton.setLayoutParams(new RelativeLayout.LayoutParams(FULL_BUTTON_WIDTH, FULL_BUTTON_HEIGHT));
        aButton.setX(screenWidth / 2 - FULL_BUTTON_WIDTH/2);
        aButton.setY(y);
        aButton.setText(aTitle);
        aButton.setBackgroundResource(setDrawable(aTitle));
        mBtnLayout.addView(aButton);
        aButton.setOnClickListener(listener);

    }
    /**
     * Finds the background drawable for a title. "Switch" maps to switch1, since a resource cannot
     * be named after the Java keyword switch. Other titles are lower-cased with whitespace
     * removed, so "Lunch Leave" looks up lunchleave. getIdentifier returns 0 for a name it cannot
     * find, and setBackgroundResource(0) removes the background.
     */
    public int setDrawable(String name)
    {
        if(name.equals("Switch")){

            return getResources().getIdentifier("switch1", "drawable", getPackageName());
        }
        else{

            name = name.toLowerCase();
            String name1 = name.replaceAll("\\s+", "");
            return getResources().getIdentifier(name1, "drawable", getPackageName());}

    }
    /**
     * Adds two full-size buttons centred on the quarter and three-quarter lines. On a 480-pixel
     * screen the full width is 200, so x = 120 − 100 = 20 and x = 360 − 100 = 260.
     */
    public void setTwoButtons(int y, String aTitle1, String aTitle2){

        Button aButton = new Button(this);
        aButton.setLayoutParams(new RelativeLayout.LayoutParams(FULL_BUTTON_WIDTH, FULL_BUTTON_HEIGHT));
        aButton.setX(screenWidth / 4 - FULL_BUTTON_WIDTH/2);
        aButton.setY(y);
        aButton.setText(aTitle1);
        aButton.setBackgroundResource(setDrawable(aTitle1));
        aButton.setOnClickListener(listener);
        mBtnLayout.addView(aButton);

        aButton = new Button(this);
        aButton.setLayoutParams(new RelativeLayout.LayoutParams(FULL_BUTTON_WIDTH, FULL_BUTTON_HEIGHT));
        aButton.setX(3 * screenWidth / 4 - FULL_BUTTON_WIDTH/2);
        aButton.setY(y);
        aButton.setText(aTitle2);
        aButton.setBackgroundResource(setDrawable(aTitle2));
        aButton.setOnClickListener(listener);
        mBtnLayout.addView(aButton);

    }
    /**
     * Draws In on the left and Out on the right as half-width buttons, with the given title as a
     * full-width button centred between them. On a 480-pixel screen (full 200, half 90), In spans
     * 20–110, the title spans 140–340 and Out spans 370–460.
     */
    public void setThreeButtonsWithAuto(int y, String aTitle1){
        Button aButton1 = new Button(this);
        Button aButton2 = new Button(this);
        Button aButton3 = new Button(this);

        aButton1.setLayoutParams(new RelativeLayout.LayoutParams(HALF_BUTTON_WIDTH, FULL_BUTTON_HEIGHT));
        aButton1.setX(screenWidth / 4 - FULL_BUTTON_WIDTH /2);
        aButton1.setY(y);
        aButton1.setText("In");
        aButton1.setBackgroundResource(setDrawable("In"));
        aButton1.setOnClickListener(listener);
        mBtnLayout.addView(aButton1);

        aButton2.setLayoutParams(new RelativeLayout.LayoutParams(HALF_BUTTON_WIDTH, FULL_BUTTON_HEIGHT));
        // The shift by the difference between the full and half widths right-aligns Out with a
        // full button at the three-quarter position.
        aButton2.setX(3 * screenWidth / 4 - FULL_BUTTON_WIDTH /2 + (FULL_BUTTON_WIDTH  - HALF_BUTTON_WIDTH));
        aButton2.setY(y);
        aButton2.setText("Out");
        aButton2.setBackgroundResource(setDrawable("Out"));
        aButton2.setOnClickListener(listener);
        mBtnLayout.addView(aButton2);



        aButton3.setLayoutParams(new RelativeLayout.LayoutParams(FULL_BUTTON_WIDTH, FULL_BUTTON_HEIGHT));
        aButton3.setX(screenWidth/2 - FULL_BUTTON_WIDTH /2);
        aButton3.setY(y);
        aButton3.setText(aTitle1);
        aButton3.setBackgroundResource(setDrawable(aTitle1));
        aButton3.setOnClickListener(listener);
        mBtnLayout.addView(aButton3);

    }
    /**
     * Puts half-width In and Out buttons side by side where a single full button would sit on the
     * left, and the given title as a full button on the right. On a 480-pixel screen, In spans
     * 20–110, Out spans 130–220 and the title spans 260–460.
     */
    public void setThreeButtons(int y, String aTitle){
        Button aButton = new Button(this);
        aButton.setLayoutParams(new RelativeLayout.LayoutParams(HALF_BUTTON_WIDTH, FULL_BUTTON_HEIGHT));
        aButton.setX(screenWidth / 4 - FULL_BUTTON_WIDTH /2);
        aButton.setY(y);
        aButton.setText("In");
        aButton.setBackgroundResource(setDrawable("In"));
        aButton.setOnClickListener(listener);
        mBtnLayout.addView(aButton);

        aButton = new Button(this);
        aButton.setLayoutParams(new RelativeLayout.LayoutParams(HALF_BUTTON_WIDTH, FULL_BUTTON_HEIGHT));
        aButton.setX(screenWidth/4 - FULL_BUTTON_WIDTH /2 + (FULL_BUTTON_WIDTH  - HALF_BUTTON_WIDTH));
        aButton.setY(y);
        aButton.setText("Out");
        aButton.setBackgroundResource(setDrawable("Out"));
        aButton.setOnClickListener(listener);
        mBtnLayout.addView(aButton);

        aButton = new Button(this);
        aButton.setLayoutParams(new RelativeLayout.LayoutParams(FULL_BUTTON_WIDTH, FULL_BUTTON_HEIGHT));
        aButton.setX(3 * screenWidth/4 - FULL_BUTTON_WIDTH /2);
        aButton.setY(y);
        aButton.setText(aTitle);
        aButton.setBackgroundResource(setDrawable(aTitle));
        aButton.setOnClickListener(listener);
        mBtnLayout.addView(aButton);

    }





    /**
     * Opens SettingsActivity on top of this screen, which stays in the back stack.
     */
    public void settingsBtnClicked(View view){
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Asks for confirmation; only Yes in mDialogClickListener finishes the screen.
     */
    public void logoutBtnClicked(View v) {
        mLogoutBuilder.setMessage("Are you sure you want to logout?").setPositiveButton("Yes", mDialogClickListener)
                .setNegativeButton("No", mDialogClickListener).show();
    }



    /**
     * Shared by every punch button. It resolves the punch value and the note, then either checks
     * geofences before asking LocationIntentService for a location, or asks for the location
     * directly. The punch itself is built and posted later, in onReceiveLocationResult.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            Button tempBtn = (Button)v;
            Log.d("com.example.afour.sundial", "button"+tempBtn.getText().toString());
            if (mPunchTypes!=null && mPunchTypes.size()>0)
            {
                for (int j=0;j<mPunchTypes.size();j++)
                {
                    PunchTypesDataModel tempPunchType = mPunchTypes.get(j);
                    // Every punch type is compared and none stops the loop, so with duplicate
                    // names the last match sets the value.
                    if (tempBtn.getText().toString().equalsIgnoreCase(tempPunchType.getPunchTypeName()))
                    {
                        mPunchTypeCurrentValue = Integer.toString(tempPunchType.getPunchTypeValue());
                    }
                }
            }
            // The note is read at the press; later edits to the field do not change this punch.
            notes =notesValue.getText().toString();

            // With no connectivity at the press, onReceiveLocationResult tells the user that the
            // punch was stored, if there is still none then.
            if(ConnectionUtils.isConnected(Home.this))
            {
                mIsOfflinePunch = false;
            }
            else
            {
                mIsOfflinePunch = true;
            }

            // The dialog is hidden again in the geofence branch as soon as the check ends, whether
            // or not the location service was started.
            mProgressDialog.setMessage("Saving Data..Please wait");
            mProgressDialog.show();
                    pref=getSharedPreferences("user_details",Context.MODE_PRIVATE);

                    // Written by onReceiveResult only when a response carried a non-empty geofence
                    // list. With none stored, the punch types below are refused.
                    String geofence_json=pref.getString("geofence",null);
                    String btntext=tempBtn.getText().toString();
                // These exact-case titles are the ones the geofence check applies to. Any other
                // title, such as Notes, goes straight to the location service in the final else.
                if(btntext.equals("In") || btntext.equals("Out") || btntext.equals("Auto") || btntext.equals("Switch") || btntext.equals("Lunch Leave") || btntext.equals("Lunch Return") || btntext.equals("Break Leave") || btntext.equals("Break Return") ){

                    mDistanceReport = new StringBuilder();
               if(geofence_json!=null)
               {

                    try {
                        JSONObject obj = new JSONObject(geofence_json);
                        JSONArray geofences = obj.getJSONArray("geofences");
                        // Set to 1 when the fix lies inside at least one fence; a single fence is
                        // enough.
                        Integer insideFence = 0;

                        ActivityCompat.checkSelfPermission(Home.this, Manifest.permission.ACCESS_COARSE_LOCATION);

                        // A new tracker is created for each press, and its fix is read twice: once
                        // into latitude and longitude, and again for the report text.
                        gps = new GPSTracker(Home.this);

                        // check if GPS enabled
                        if(gps.canGetLocation()){

                            double latitude = gps.getLatitude();
                            double longitude = gps.getLongitude();
                            Log.d("com.example.afour.sundial", "C-Lat,Lng "+String.valueOf(latitude)+","+String.valueOf(longitude));

                        JSONObject geofenced;

                        mDistanceReport.append("Current Lat,Lng   "+gps.getLatitude()+","+gps.getLongitude()+"\n\n");
                        mDistanceReport.append("Condition  IF (distance <= mile) 'INSIDE' Else 'OUTSIDE'  \n\n");

                        // Each fence gives its centre and a radius in metres, all as strings that
                        // Double.parseDouble reads. A missing key or a non-numeric value ends the
                        // loop: JSONException is caught below, but a NumberFormatException is not.
                        for (int i = 0; i < geofences.length(); i++) {
                            geofenced = geofences.getJSONObject(i);
                            double lat = Double.parseDouble(geofenced.getString("circular_region_latitude"));
                            double lng = Double.parseDouble(geofenced.getString("circular_region_longtitude"));
                            double radius = Double.parseDouble(geofenced.getString("circular_region_radius"));
                            double distance = distance(latitude, longitude, lat , lng );
                            // Metres times 0.000621371192 gives miles, for comparison with
                            // distance(); a 100 m radius is 0.0621 miles, about 328 feet.
                            double radius_mile = radius*0.000621371192;


                            Log.d("com.example.afour.sundial", "Lat,Lng "+geofenced.getString("circular_region_latitude")+","+geofenced.getString("circular_region_longtitude")+" = radius(m) "+geofenced.getString("circular_region_radius")+" => "+distance+"="+radius_mile);
                            mDistanceReport.append("Lat,Lng "+geofenced.getString("circular_region_latitude")+","+geofenced.getString("circular_region_longtitude")+"\n"+"radius(m) "+geofenced.getString("circular_region_radius")+"\n" + "radius(mile) " + radius_mile +  "\n" + "distance="+distance+"\n"+notes+"\n");
                            // The fence boundary counts as inside.
                            if(distance<=radius_mile){
                                insideFence = 1;
                                mDistanceReport.append("Output : "+"INSIDE "+"\n\n");
                            }

                            else{
                                mDistanceReport.append("Output : "+"Outside "+"\n\n");
                            }
                        }


                                // The location service is started only when a fence matched;
                                // otherwise the user sees the refusal and no punch is built.
                                if(insideFence==1)
                                {
                                    Intent intent = new Intent(Home.this, LocationIntentService.class);
                                    intent.putExtra("receiver", mLocResultReceiver);
                                    intent.putExtra("GPSStatus",isGPSEnabled);
                                    startService(intent);
                                }
                                else
                                {
                                    showAlertDialog("Punching is not allowed at this Location");

                                }



                                AlertDialog alertDialog = new AlertDialog.Builder(Home.this).create();
                                alertDialog.setTitle("Distance");
                                alertDialog.setMessage(mDistanceReport.toString());
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Close",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });

                        }else{
                            // can't get location
                            // GPS or Network is not enabled
                            // Ask user to enable GPS/network in settings
                            showAlertDialog("Enable GPS in your phone");
                        }

                    }
                    catch (JSONException e) {

                        // JSON error
                        Log.d("com.example.afour.sundial", "Json parsing error: " + e.getMessage());
                    }
                    // Reached after both the inside and the outside outcomes, and after a JSON
                    // error.
                    mProgressDialog.hide();

               }

               else{
                   // No stored geofence list means this punch type cannot be used until a response
                   // with geofences has arrived.
                   Toast.makeText(getApplicationContext(),"Not available to checkin this place", Toast.LENGTH_LONG).show();
                   mProgressDialog.hide();
               }


            }






            else
            {

                // Buttons outside the eight geofenced titles skip the fence check and ask for a
                // location at once.
                Intent intent = new Intent(Home.this, LocationIntentService.class);
                intent.putExtra("receiver", mLocResultReceiver);
                intent.putExtra("GPSStatus",isGPSEnabled);
                startService(intent);
            }



        }
    };

    @Override
    public void onBackPressed() {

        {
            // The dialog only asks; the screen finishes only through its Yes button.
            mLogoutBuilder.setMessage("Are you sure you want to logout?").setPositiveButton("Yes", mDialogClickListener)
                    .setNegativeButton("No", mDialogClickListener).show();
        }


        // The sync timer starts only here. setTimer cancels a timer started earlier.
        setTimer();


    }

    /**
     * Handles every REST reply. It first stores any geofence list found in the body, then acts on
     * the web service name: config starts status, status draws the screen, and a finished punch
     * reloads config. An error result dismisses the dialogs and may keep a failed punch for a
     * later retry.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        ActivityCompat.checkSelfPermission(Home.this,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // The tracker here only logs the current position; nothing below uses it.
        gps = new GPSTracker(Home.this);

        // check if GPS enabled
        if(gps.canGetLocation()) {

            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            Log.d("com.example.afour.sundial", "C-Lat,Lng " + String.valueOf(latitude) + "," + String.valueOf(longitude));
        }

        Log.d("com.example.afour.sundial", "resultCode "+resultCode+" result Data "+resultData.toString());

        try {

            // A missing body becomes "", which makes new JSONObject throw, and the catch below
            // skips the geofence step.
            String response = resultData.getString("ResponseString", "");
            JSONObject obj = new JSONObject(response);
            // getJSONArray throws when the key is absent, so responses without geofences leave the
            // stored list alone.
            JSONArray geofences = obj.getJSONArray("geofences");
            JSONObject geofenced;
            Integer hasGeofences = 0;

            for (int i = 0; i < geofences.length(); i++) {
                geofenced = geofences.getJSONObject(i);
                Log.d("com.example.afour.sundial", "Lat,Lng " + geofenced.getString("circular_region_latitude"));
                hasGeofences = 1;
            }

            // Only a non-empty list replaces the stored one; an empty array keeps the previous
            // fences.
            if (hasGeofences == 1) {
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("geofence", response);
                edit.commit();
            }
        }        catch (JSONException e) {
            Log.d("com.example.afour.sundial", "Json parsing error: " + e.getMessage());
        }
        switch(resultCode)
        {
            case Constants.STATUS_FINISHED:

                String responseString = resultData.getString("ResponseString");
                Log.d("test-2",responseString);
                // Config and status are always requested in this order. The config body is kept so
                // that the status handler can parse both together.
                if (Objects.requireNonNull(resultData.getString("webserviceName")).equalsIgnoreCase("config"))
                {
                    lConfigResponse = responseString;
                    serviceCaller.setFromBg(false);
                    serviceCaller.createIntentAndStartService("status","GET",
                            this,mResultReceiver,"https://api.timeclock.example/api/v1/mobile/status",content);
                }
                else if (Objects.requireNonNull(resultData.getString("webserviceName")).equalsIgnoreCase("status"))
                {
                    // The parser receives the saved config body and this status body, and returns
                    // null when it cannot build the model. In that case only the dialog and the
                    // sync label are cleared below.
                    ConfiguraionResponseDataModel configResponse = RestResponseParser.getInstance().parseConfigurationResponse(lConfigResponse,responseString);
                    if (configResponse != null)
                    {
                        mTrackingLevelArr = configResponse.getmTrackingLevelData();
                        mPunchTypes = configResponse.getmPunchTypeData();
                        mClockStatus.setText(configResponse.getmClockStatus());

                        // Known statuses, compared ignoring case, get green, red, orange or blue
                        // text; any other status keeps its previous colour.
                        if(configResponse.getmClockStatus()!=null && ! configResponse.getmClockStatus().equals("")){
                        if(configResponse.getmClockStatus().equalsIgnoreCase("On Clock")){
                            mClockStatus.setTextColor(Color.parseColor("#44C553"));

                        }
                        if(configResponse.getmClockStatus().equalsIgnoreCase("Off Clock")){
                            mClockStatus.setTextColor(Color.parseColor("#ff0000"));

                        }
                        if(configResponse.getmClockStatus().equalsIgnoreCase("At Lunch")){
                            mClockStatus.setTextColor(Color.parseColor("#ffa500"));

                        }
                        if(configResponse.getmClockStatus().equalsIgnoreCase("On Break")){
                            mClockStatus.setTextColor(Color.parseColor("#1E90FF"));

                        }

                    }

                        mEmployeeName.setText(configResponse.getmEmployeeName());

                        String dateInString;

                        // Both formatters use the default time zone, so the displayed clock time
                        // equals the server's: a value ending T14:05:00 is shown as 02:05 PM. A
                        // string that does not parse leaves the previous text, since the exception
                        // is only printed.
                        SimpleDateFormat sdfinner = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        try {

                            if(configResponse.getmLastPunchTimeStamp() != null && !configResponse.getmLastPunchTimeStamp().isEmpty()) {
                                Date date = sdfinner.parse(configResponse.getmLastPunchTimeStamp());
                                SimpleDateFormat objsdf = new SimpleDateFormat("MM-dd-yyyy hh:mm aa");
                                objsdf.setTimeZone(TimeZone.getDefault());
                                dateInString = objsdf.format(date);
                                mLastPunchTimeStamp.setText(dateInString);
                            }
                            else
                            {
                                mLastPunchTimeStamp.setText("");
                            }


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }



                        // The buttons are rebuilt first and then the tracking list gets a new
                        // adapter with the new levels, so both reflect the same status response.
                        setPunchTypeSection(mPunchTypes);
                        adapter  = new TrackingListAdapter(this,
                                mTrackingLevelArr, res);
                        mTrackingLevelListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    // This is where the progress dialog from the first config call or from a punch
                    // save is closed.
                    mProgressDialog.dismiss();
                    mTxtSyncLabel.setVisibility(View.INVISIBLE);
                }

                else if (resultData.getString("webserviceName").equals("punch"))
                {

                    // A successful punch triggers a fresh config → status round, so the clock
                    // status and last punch time are refreshed; that round's status handling
                    // dismisses the dialog.
                    mProgressDialog.setMessage("Punch Successful");
                    serviceCaller.setFromBg(false);
                    serviceCaller.createIntentAndStartService("config","GET",
                           this,mResultReceiver,"https://api.timeclock.example/api/v1/mobile/configuration",content);

                    mProgressDialog.setMessage("Syncing..Please wait");
                    mProgressDialog.show();
                }
                break;
            case Constants.STATUS_ERROR:
                Log.d("com.example.afour.sundial", "offline punch" + resultData.toString());

                // The error code arrives under the key "ErroCode". Integer.valueOf below expects
                // it to be numeric whenever the failed service was punch.
                String ErrorCode = resultData.getString("ErroCode");
                mTxtSyncLabel.setVisibility(View.INVISIBLE);
                mProgressDialog.dismiss();

                if (resultData.containsKey("webserviceName") && resultData.getString("webserviceName").equals("punch"))
                {
                    int errorCodeNumber = Integer.valueOf(ErrorCode);
                    // Only HTTP 400 and above count as a rejected punch that is kept for a later
                    // retry.
                    if (errorCodeNumber >= HttpURLConnection.HTTP_BAD_REQUEST)
                    {
                        {   Log.d("com.example.afour.sundial", ErrorCode+resultData.toString());
                            // A kept punch (one with a punchOrder) is still in PunchPost; only a
                            // punch made on this screen is kept now.
                            if (resultData.getString("punchOrder", "").isEmpty())
                                createJsonObjectForPunchPost("Failed",this);
                            // This alert shows the code and the raw result bundle, and the
                            // ResponseMessage alert below may appear after it.
                            showAlertDialog(ErrorCode+resultData.toString());
                        }


                    }

                }

                String lErrorMessage = resultData.getString("ResponseMessage");
                // A 409 response shows no message alert; every other code shows ResponseMessage.
                if(!ErrorCode.equals("409"))
                    showAlertDialog(lErrorMessage);
                break;
        }
    }

    @Override
    public void onReceiveLocationResult(int resultCode, Bundle bundle) {

        switch(resultCode)
        {
            case Constants.STATUS_FINISHED:
                String responseString = bundle.getString("ResponseString");
                // Builds mPunchcontent from the location JSON; with no connection this call also
                // stores the punch in PunchPost.
                createJsonObjectForPunchPost(responseString,this);

                // A connection now posts the punch, which createJsonObjectForPunchPost has not
                // stored, even if there was none at the button press.
                if (ConnectionUtils.isConnected(this))
                {
                    serviceCaller.setFromBg(false);
                    serviceCaller.createIntentAndStartService("punch","POST",
                            this,mResultReceiver,"https://api.timeclock.example/api/v1/mobile/punch",mPunchcontent);
                }

                // The notice needs both an offline press and no connection now; a punch that was
                // offline at the press but posted here shows no notice.
                if (mIsOfflinePunch && !ConnectionUtils.isConnected(this))
                {
                    mProgressDialog.dismiss();
                    showAlertDialog("Your device does not have internet connectivity. Your data will be synced once device comes online");
                }
                break;
            case Constants.STATUS_ERROR:
                // A failed location lookup still produces a punch, with location_coordinates and
                // street_address set to NA.
                createJsonObjectForPunchPost("",this);

                if (ConnectionUtils.isConnected(this))
                {
                    serviceCaller.setFromBg(false);
                    serviceCaller.createIntentAndStartService("punch","POST",
                            this,mResultReceiver,"https://api.timeclock.example/api/v1/mobile/punch",mPunchcontent);
                }

                if (mIsOfflinePunch && !ConnectionUtils.isConnected(this))
                {
                    mProgressDialog.dismiss();
                    showAlertDialog("Your device does not have internet connectivity. Your data will be synced once device comes online");
                }
                break;
        }
    }

    /**
     * One-button alert titled "Sundial", used for network, geofence and server messages; OK only
     * closes it.
     */
    public void showAlertDialog(String aMessage){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sundial");

        //Setting message manually and performing action on button click
        builder.setMessage(aMessage)
                .setCancelable(true)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'OK' Button
                        dialog.cancel();
                    }
                });


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds the punch body in mPunchcontent, or marks the existing one as failed and stores it.
     * aLocationStr is either "Failed", "" or a JSON string with optional locCord and address keys.
     * It must not be null, because equals is called on it first.
     */
    public void createJsonObjectForPunchPost(String aLocationStr,Context aContext )
    {
        try
        {

            // The "Failed" path adds to the body built for the last punch. It relies on
            // mPunchcontent having been built earlier; the error handler calls it only when the
            // result has no punchOrder.
            if (aLocationStr.equals("Failed"))
            {
                mPunchcontent.put("isPostFailed",true);
                mPunchcontent.put("sessionKey",mSessionKey);
                savePunchPostWhileOffline(mPunchcontent);
            }
            else
            {
                mPunchcontent = new JSONObject();
                Date date = new Date();
                // The timestamp is written in UTC in ISO form without a zone suffix; the local
                // offset goes in a separate field.
                SimpleDateFormat objsdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                objsdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                mPunchcontent.put("utc_timestamp",objsdf.format(date));
                // The offset is written as hours:minutes with no padding. UTC+5:30 gives 19800000
                // ms → 5 hours and 330 − 300 = 30 minutes, so "5:30"; UTC−5 gives "-5:0".
                long offset = TimeZone.getDefault().getOffset(date.getTime());
                String hms = String.format("%d:%d",
                        TimeUnit.MILLISECONDS.toHours(offset),
                        TimeUnit.MILLISECONDS.toMinutes(offset) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(offset))
                );
                Log.d("com.example.afour.sundial", "HMS"+hms);
                mPunchcontent.put("timezone_offset", hms);
                // With no punch type chosen yet, 0 is sent.
                if (mPunchTypeCurrentValue!=null)
                    mPunchcontent.put("punch_type",Integer.parseInt(mPunchTypeCurrentValue));
                else
                    mPunchcontent.put("punch_type", 0);
                // Each level id is parsed at build time, so a non-integer id throws
                // NumberFormatException, which the JSONException catch does not handle.
                mPunchcontent.put("tracking_level_1_item_id", Integer.parseInt(mTrackingLevel1ItemId));
                mPunchcontent.put("tracking_level_2_item_id", Integer.parseInt(mTrackingLevel2ItemId));
                mPunchcontent.put("tracking_level_3_item_id", Integer.parseInt(mTrackingLevel3ItemId));
                mPunchcontent.put("tracking_level_4_item_id", Integer.parseInt(mTrackingLevel4ItemId));
                mPunchcontent.put("tracking_level_5_item_id", Integer.parseInt(mTrackingLevel5ItemId));
                mPunchcontent.put("tracking_level_6_item_id", Integer.parseInt(mTrackingLevel6ItemId));
                mPunchcontent.put("tracking_level_7_item_id", Integer.parseInt(mTrackingLevel7ItemId));
                mPunchcontent.put("tracking_level_8_item_id", Integer.parseInt(mTrackingLevel8ItemId));

                // Keys missing from the location JSON, or an empty location string, give NA for
                // both fields, which RemoteDataTask treats as no coordinates.
                if (aLocationStr!=null && !aLocationStr.equals(""))
                {
                    JSONObject lJsonObject = new JSONObject(aLocationStr);


                    if (lJsonObject.has("locCord"))
                        mPunchcontent.put("location_coordinates",lJsonObject.getString("locCord"));
                    else
                        mPunchcontent.put("location_coordinates","NA");

                    if (lJsonObject.has("address"))
                        mPunchcontent.put("street_address",lJsonObject.getString("address"));
                    else
                        mPunchcontent.put("street_address","NA");
                }
                else
                {
                    mPunchcontent.put("location_coordinates","NA");
                    mPunchcontent.put("street_address","NA");
                }
                // isPostFailed separates a punch stored while offline (false) from one stored
                // after the server rejected it (true).
                mPunchcontent.put("isPostFailed",false);
                mPunchcontent.put("sessionKey",mSessionKey);
                mPunchcontent.put("note",notes);
                // The connection is checked again here, not the flag from the press. A punch is
                // stored only if there is still no connection at the time it is built.
                if (!ConnectionUtils.isConnected(this))
                    savePunchPostWhileOffline(mPunchcontent);

                // log a copy without the session key
                JSONObject lLoggedContent = new JSONObject(mPunchcontent.toString());
                // The logged copy is built from a serialised copy of the body, so removing the
                // session key does not touch the body that is posted.
                lLoggedContent.remove("sessionKey");
                Log.d("com.example.afour.sundial", "mPunchcontent "+lLoggedContent.toString());
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes one record to the PunchPost table. The database is created if needed, opened and
     * closed around each save, so no connection stays open between punches. A failed save is only
     * missing from the log.
     */
    public void savePunchPostWhileOffline(JSONObject aPunchContent)
    {
        mDbHelper.createDatabase();
        mDbHelper.open();
        if(mDbHelper.saveRecords("PunchPost", aPunchContent)) {

            Log.d("com.example.afour.sundial", "Punch Post saved");

        }
        mDbHelper.close();
    }

    /**
     * Stores the selected item id for the named tracking level. Names outside tracking_level_1 to
     * tracking_level_8 change nothing. The value is later parsed as an integer when the punch is
     * built.
     */
    public void spinnerValueChanged(String aItemValue, String aTempLevel)
    {
        if (aTempLevel.equals("tracking_level_1"))
            mTrackingLevel1ItemId = aItemValue;
        if (aTempLevel.equals("tracking_level_2"))
            mTrackingLevel2ItemId = aItemValue;
        if (aTempLevel.equals("tracking_level_3"))
            mTrackingLevel3ItemId = aItemValue;
        if (aTempLevel.equals("tracking_level_4"))
            mTrackingLevel4ItemId = aItemValue;
        if (aTempLevel.equals("tracking_level_5"))
            mTrackingLevel5ItemId = aItemValue;
        if (aTempLevel.equals("tracking_level_6"))
            mTrackingLevel6ItemId = aItemValue;
        if (aTempLevel.equals("tracking_level_7"))
            mTrackingLevel7ItemId = aItemValue;
        if (aTempLevel.equals("tracking_level_8"))
            mTrackingLevel8ItemId = aItemValue;

        Log.d("com.example.afour.sundial", "ID "+ aItemValue+"And current Level is "+aTempLevel);

    }
    /**
     * Assigned in onCreate; the click listener opens the same file again before it reads the
     * geofences.
     */
    SharedPreferences pref;
    /**
     * Reads every stored punch on a background thread, turns each row into a post body with a
     * street address looked up by Geocoder, and then posts them all on the main thread. When no
     * rows are stored, it reloads configuration instead.
     */
    private class RemoteDataTask extends AsyncTask<Void, Void, Void> {

        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask makes the list written on
         * the worker thread visible to the main thread.
         */
        private ArrayList<JSONObject> lCursorRecordsList;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            lCursorRecordsList = new ArrayList<JSONObject>();
            // Replaces the activity's database helper with a new one, so savePunchPostWhileOffline
            // uses this instance afterwards.
            mDbHelper = new DBAdapter(Home.this);
            mDbHelper.createDatabase();
            mDbHelper.open();

            // Reads all columns of every stored row. The code below reads them by position: 0–10
            // for time and ids, 11 for coordinates, 13 for the order and 15 for the session key.
            Cursor c = mDbHelper.getData("PunchPost", "*");
            Log.d("com.example.afour.sundial", "result RemoteDataTask");
            if(c!=null && c.getCount() > 0) {
                c.moveToFirst();

                while(!c.isAfterLast()) {
                    JSONObject content = new JSONObject();
                    try {
                        content.put("utc_timestamp",c.getString(0));
                        content.put("timezone_offset", c.getString(1));
                        // Punch type and level ids are stored as text and parsed back to integers;
                        // a row with a non-numeric value there throws past the JSONException
                        // catch.
                        content.put("punch_type", Integer.parseInt(c.getString(2)));
                        content.put("tracking_level_1_item_id", Integer.parseInt(c.getString(3)));
                        content.put("tracking_level_2_item_id", Integer.parseInt(c.getString(4)));
                        content.put("tracking_level_3_item_id", Integer.parseInt(c.getString(5)));
                        content.put("tracking_level_4_item_id", Integer.parseInt(c.getString(6)));
                        content.put("tracking_level_5_item_id", Integer.parseInt(c.getString(7)));
                        content.put("tracking_level_6_item_id", Integer.parseInt(c.getString(8)));
                        content.put("tracking_level_7_item_id", Integer.parseInt(c.getString(9)));
                        content.put("tracking_level_8_item_id", Integer.parseInt(c.getString(10)));
                        content.put("location_coordinates", c.getString(11));


                        String mLatLngStr = c.getString(11);
                        if (mLatLngStr!=null && mLatLngStr.length()!=0 && !mLatLngStr.equals("NA"))
                        {
                            // The coordinates are expected as "lat,lng". A value without a comma
                            // fails on latLng[1].
                            String[] latLng = mLatLngStr.split(",");
                            String lat = latLng[0];
                            String lng = latLng[1];

                            Geocoder geocoder = new Geocoder(Home.this, Locale.getDefault());

                            try
                            {
                                // The reverse geocoding asks for at most one result. An
                                // IOException gives NA below, while an empty result leaves
                                // street_address out of the body.
                                List<Address> listAddresses = geocoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);
                                if(null!=listAddresses&&listAddresses.size()>0){
                                    Address address = listAddresses.get(0);
                                    StringBuilder mString = new StringBuilder();
                                    // Address lines are joined with commas, and locality, postal
                                    // code and country are then appended with no separators
                                    // between them.
                                    for(int i=0; i<=address.getMaxAddressLineIndex();i++) {
                                        mString.append(address.getAddressLine(i)).append(",");
                                    }
                                    mString.append(address.getLocality()).append("");
                                    mString.append(address.getPostalCode()).append("");
                                    mString.append(address.getCountryName());
                                    String   mAddress   = mString.toString();
                                    Log.d("com.example.afour.sundial", "result "+mAddress);
                                    // Toasts must be shown from the main thread, and this code
                                    // runs on the AsyncTask worker, so the toast is posted to the
                                    // UI thread.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(getApplicationContext(),"Your Location is - \nLat: "
                                                    + lat + "\nLong: " + lng, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    content.put("street_address",mAddress);
                                }


                            }
                            catch(IOException e)
                            {
                                content.put("street_address", "NA");
                                Log.e("com.example.afour.sundial", "Unable connect to Geocoder", e);
                            }
                        }
                        else
                        {
                            content.put("street_address", "NA");
                        }

                        // The stored order number goes out as punchOrder. On a rejected post,
                        // onReceiveResult uses its presence to avoid storing the record again.
                        content.put("punchOrder", Integer.toString(c.getInt(13)));
                        content.put("sessionKey",c.getString(15));
                        // The note comes from the current field value, not from the stored row.
                        content.put("note",notes);
                        lCursorRecordsList.add(content);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    c.moveToNext();
                }
            }
            // The cursor and the database are closed on every path, including when no rows were
            // found.
            if (c != null)
                c.close();
            mDbHelper.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void result) {

            // All stored rows are posted one by one through the same receiver. Nothing here
            // removes them from PunchPost, and each result arrives separately in onReceiveResult.
            if (lCursorRecordsList!=null && lCursorRecordsList.size()>0)
            {
                if (ConnectionUtils.isConnected(Home.this)) {
                    Toast.makeText(getApplicationContext(), "hgg", Toast.LENGTH_LONG).show();


                    mProgressDialog.setMessage("Syncing..Please wait lcursor");
                    mProgressDialog.show();
                    for (int i = 0; i < lCursorRecordsList.size(); i++) {
                        Toast.makeText(getApplicationContext(), lCursorRecordsList+"", Toast.LENGTH_LONG).show();

                        Log.d("com.example.afour.sundial", " onPostExecute count " + lCursorRecordsList.size());
                        serviceCaller.createIntentAndStartService("punch", "POST",
                                Home.this, mResultReceiver, "https://api.timeclock.example/api/v1/mobile/punch", lCursorRecordsList.get(i));
                    }
                }
            }
            else
            {
                // With nothing stored and a connection present, the screen reloads configuration;
                // offline it does nothing.
                if (ConnectionUtils.isConnected(Home.this))
                    startConfigurationService();
            }

        }
    }

}
