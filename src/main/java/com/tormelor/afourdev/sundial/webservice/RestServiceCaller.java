/*
 * Builds the intent that RestIntentService reads and starts that service, through one lazily
 * created shared instance. createIntentAndStartService fills the extras the service expects:
 * receiver, base Uri, webserviceName, an optional JSON content string and the RequestMethod
 * ordinal. The status call also gets a timeZoneOffset query parameter. The isFromBg flag, set
 * beforehand through setFromBg, decides whether a call is counted and given a progress dialog.
 */
package com.tormelor.afourdev.sundial.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RestServiceCaller {

	private static RestServiceCaller instance = null;
	/**
	 * Number of foreground calls started; this class only increments it.
	 */
	public static int count = 0;
	private boolean isFromBg;
	public ProgressDialog mProgressDialog;

	public boolean isFromBg() {
		return isFromBg;
	}

	public void setFromBg(boolean isFromBg) {
		this.isFromBg = isFromBg;
	}

	private RestServiceCaller() {
	}

	public static RestServiceCaller getInstance() {
		if (instance == null) {
			instance = new RestServiceCaller();
		}
		return instance;
	}

	public void createIntentAndStartService(String webserviceName,
			String requestType, Context context, ResultReceiver resultReceiver,
			String webServiceUrl, JSONObject jsonobject) {

		Intent webServiceIntent = new Intent(context, RestIntentService.class);
		webServiceIntent.putExtra("receiver", resultReceiver);
		webServiceIntent.putExtra("Uri", webServiceUrl);

		if(webserviceName.equals("status")){
			// Offset of the default time zone from UTC at this moment, in milliseconds, with
			// daylight saving included.
			long offSetMilliSec = TimeZone.getDefault().getOffset(new Date().getTime());

			// Formatted as hours:minutes without padding. For +5:30, 19800000 ms gives 5 hours and
			// 330 - 300 = 30 minutes, so "5:30"; +1:00 gives "1:0", and -3:30 gives "-3:-30"
			// because both parts keep the sign.
			String timezoneOffset = String.format("%d:%d",
					TimeUnit.MILLISECONDS.toHours(offSetMilliSec),
					TimeUnit.MILLISECONDS.toMinutes(offSetMilliSec) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(offSetMilliSec)));

			CustomNameValuePair namevalue = new CustomNameValuePair("timeZoneOffset", timezoneOffset);

			Log.d("com.example.afour.sundial", "Status timezoneoffset "+timezoneOffset);

			List<CustomNameValuePair> Parameters = new ArrayList<CustomNameValuePair>();
			Parameters.add(namevalue);

			// The service reads this list with getParcelableArrayListExtra and appends it to the
			// GET URL.
			webServiceIntent.putExtra("Parameters", (ArrayList< ? extends Parcelable>) Parameters);

		}

		webServiceIntent.putExtra("MethodName", "");//method url

		webServiceIntent.putExtra("isMock", Constants.IS_MOCK);

		webServiceIntent.putExtra("webserviceName", webserviceName);

		// content is left out for a null object; the service always parses it for POST and,
		// outside mock mode, for GET, where it must hold sessionKey.
		if(jsonobject != null && !jsonobject.toString().isEmpty())
			webServiceIntent.putExtra("content", jsonobject.toString());

		// "get" in any letter case selects GET, and any other value selects POST.
		if (requestType.equalsIgnoreCase("get")) {
			webServiceIntent.putExtra("RequestMethod",
					Constants.RequestMethod.GET.ordinal());
		} else {
			webServiceIntent.putExtra("RequestMethod",
					Constants.RequestMethod.POST.ordinal());
		}

		Log.d("com.example.afour.sundial", "RestServiceCaller " + webserviceName);
		context.startService(webServiceIntent);

		// Foreground calls are counted and get a dialog titled with the service name in
		// mProgressDialog; this method does not show it.
		if(!isFromBg) {
			count++;

			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setTitle(webserviceName);
			mProgressDialog.setMessage("Please wait while loading...");

		}
	}

}
