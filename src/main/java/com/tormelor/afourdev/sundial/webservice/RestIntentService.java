/*
 * Runs REST calls on the IntentService worker thread, using the intents built by
 * RestServiceCaller, and reports results through the ResultReceiver in the intent's "receiver"
 * extra. onHandleIntent reads the extras and builds either a GET URL with encoded query parameters
 * or a POST with a JSON body. It then hands the configured connection to executeRequest or, when
 * Constants.IS_MOCK is set, answers from a bundled asset through loadJSONFromAsset. The fields
 * mIntent, receiver and mPunchOrder are set by onHandleIntent before those helpers read them.
 * Results go out as STATUS_FINISHED or STATUS_ERROR with a "webserviceName" entry, so one receiver
 * can tell calls apart.
 */
package com.tormelor.afourdev.sundial.webservice;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.tormelor.afourdev.sundial.database.DBAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class RestIntentService extends IntentService {
	/**
	 * Result codes for ResultReceiver.send; this class sends only STATUS_FINISHED and
	 * STATUS_ERROR, and STATUS_NONE is the initial value of the static mStaus.
	 */
	public static final int STATUS_FINISHED = 0;
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_NONE = 2;
	/**
	 * Process-wide value changed only through setStaus; onHandleIntent never touches it.
	 */
	public static int mStaus=STATUS_NONE;

	private static final String LOG_TAG = "RestService";
	private final String USER_AGENT = "Mozilla/5.0";
	private DBAdapter mDbHelper;
	/**
	 * Punch order taken from a POST body; it is reset to empty for each intent and returned with
	 * punch results so the receiver can match them.
	 */
	private String mPunchOrder;
	String mWebServiceUrl;
	private String webserviceName;
	ResultReceiver receiver;
	/**
	 * Intent currently being handled; executeRequest and loadJSONFromAsset read webserviceName and
	 * the receiver from it.
	 */
	Intent mIntent;

	public RestIntentService() {
		// IntentService uses this name for its worker thread.
		super("com.example.afour.sundial.MyIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(LOG_TAG, "onHandleIntent --");
		this.mIntent = intent;
		receiver = intent.getParcelableExtra("receiver");
		mDbHelper = new DBAdapter(this);


		try {
			mPunchOrder="";
			mWebServiceUrl = intent.getStringExtra("Uri");
			String methodName = intent.getStringExtra("MethodName");
			// MethodName is appended to the base Uri as is; RestServiceCaller passes an empty one,
			// so the URL is then just the Uri.
			String GetUrl = mWebServiceUrl;

			if (methodName != null && !methodName.isEmpty()) {
				GetUrl += methodName;
			}

			Log.d(LOG_TAG,"GetUrl = "+GetUrl);
			Log.d(LOG_TAG,"methodName  = "+methodName);

			Log.e("Final Web URL: ", GetUrl);
			webserviceName = intent.getStringExtra("webserviceName");
			int requestMethod = intent
					.getIntExtra("RequestMethod", -1);
			// A missing or out-of-range RequestMethod leaves this null, and switching on null
			// throws NullPointerException, which the outer catch turns into an error result.
			Constants.RequestMethod requestMethodEnum = null;
			if (requestMethod >= 0
					&& requestMethod < Constants.RequestMethod.values().length) {
				requestMethodEnum = Constants.RequestMethod.values()[requestMethod];
			}
			ArrayList<CustomNameValuePair> parameters = intent
					.getParcelableArrayListExtra("Parameters");

			String dataHolder = "";

			switch (requestMethodEnum) {
			case GET: {
				if (parameters != null && !parameters.isEmpty()) {
					// The first pair follows "?" directly and later ones get "&" because the
					// length is then over 1; only values are URL-encoded, so
					// [timeZoneOffset="5:30", a="b c"] gives "?timeZoneOffset=5%3A30&a=b+c".
					dataHolder = dataHolder + "" + "?";
					for (CustomNameValuePair nameValuePair : parameters) {
						String data = null;
						try {
							data = nameValuePair.getName()
									+ "="
									+ URLEncoder.encode(
											nameValuePair.getValue(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						if (dataHolder.length() > 1)
							dataHolder += "&" + data;
						else
							dataHolder += data;
					}
				}

				GetUrl = GetUrl + dataHolder;
				Log.e("Final Web URL after parameters: ",GetUrl);

				URL obj = null;
				try {
					obj = new URL(GetUrl);
					try {
						// In mock mode no connection is opened and the asset response is sent
						// instead.
						boolean isMock = Constants.IS_MOCK;

						if(isMock){
							loadJSONFromAsset();
						} else {

							HttpURLConnection con = (HttpURLConnection) obj.openConnection();
							con.setRequestMethod("GET");
							con.setRequestProperty("Content-type", "application/json");
							// Even for GET, the "content" extra must be JSON holding sessionKey,
							// which goes into the Authorization header; a missing extra or key
							// throws into the outer catch.
							JSONObject jsonObject = new JSONObject(intent.getStringExtra("content"));
							Log.d("RestService","session key set");
							con.setRequestProperty("Authorization", "Basic " + jsonObject.getString("sessionKey"));

							// Connect and read limits of 30 seconds, given in milliseconds.
							con.setConnectTimeout(30000);
							con.setReadTimeout(30000);
							executeRequest(con);
						}

					} catch (IOException e) {
						e.printStackTrace();
						// Rethrown so the outer catch sends STATUS_ERROR to the receiver.
						throw e;
					}

				} catch (MalformedURLException ex) {
					ex.printStackTrace();
					throw ex;
				}

			}
				break;
			case POST: {
				JSONObject jsonObject = new JSONObject(intent.getStringExtra("content"));
				URL url = new URL(GetUrl);
				HttpURLConnection con = (HttpURLConnection)url.openConnection();
				con.setDoOutput(true);

				con.setRequestProperty("Content-type", "application/json");
				con.setConnectTimeout(30 * 1000);
				con.setReadTimeout(30 * 1000);


				// Only punch posts carry the session key header.
				if(webserviceName.equals("punch")){
					con.setRequestProperty("Authorization", "Basic " + jsonObject.getString("sessionKey"));
				}

				// Client-side keys are stripped before the body is serialised: sessionKey and
				// isPostFailed are dropped, and punchOrder is moved into mPunchOrder for the
				// result and the database cleanup in executeRequest.
				if(jsonObject.has("sessionKey")){
					jsonObject.remove("sessionKey");
				}

				if(jsonObject.has("punchOrder")){
					mPunchOrder = jsonObject.getString("punchOrder");
					jsonObject.remove("punchOrder");
				}

				if(jsonObject.has("isPostFailed")){
					jsonObject.remove("isPostFailed");
				}

				// With setDoOutput(true), getting the output stream makes HttpURLConnection send a
				// POST; the body is written as UTF-8 JSON.
				OutputStream os=con.getOutputStream();
				OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
				writer.write(jsonObject.toString());
				writer.flush();
				writer.close();

				boolean isMock = Constants.IS_MOCK;

				if(isMock){
					loadJSONFromAsset();
				}else{
						executeRequest(con);
				}
			}
			break;
			default:
				break;

			}


			} catch (Exception ex) {

			Log.e("com.example.afour.sundial", "Exception");

			// Any failure above, including one rethrown from executeRequest, is reported as
			// ErroCode "123" with a generic message; receiver must be non-null here.
			Bundle bundle = new Bundle();
				bundle.putString("ErroCode", "123");
				bundle.putString("webserviceName", intent.getStringExtra("webserviceName"));

				bundle.putString("ResponseMessage", " Unable to connect!!");
				receiver.send(STATUS_ERROR, bundle);
			}
	}
	
	/**
	 * Reads the response of a connection that is already configured and sends one result: the body
	 * with STATUS_FINISHED for 200 or 201, otherwise an error bundle whose ErroCode reflects the
	 * HTTP status.
	 */
	private void executeRequest(HttpURLConnection con){
		
		int responseCode = 0;
		String firstErrorMessage = "";
		
		try {
  			// If the first call throws, its message is kept for the 401 check below and the code
  			// is read once more; if that also fails the code stays 0 and the error branch runs.
  			responseCode = con.getResponseCode();
  		
  		}
  		catch(Exception e)
  		{
  			firstErrorMessage = e.getMessage();
  			try {
				responseCode = con.getResponseCode();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
  		}
  		System.out.println("\nrequest to URL : " + con.getURL());
   		System.out.println("Response Code : " + responseCode);
  		if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED){
  			try{
	 			// Lines are joined without separators, so line breaks in the body are lost.
	 			BufferedReader in = new BufferedReader(new InputStreamReader(
	 					con.getInputStream()));
	
				String inputLine;
				StringBuffer response = new StringBuffer();
	
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				// print result, except a login's, whose body is the session key
				if(!webserviceName.equals("login"))
					System.out.println(response.toString());
		  		Bundle bundle = new Bundle();
	
				bundle.putString("ResponseString", response.toString());
				bundle.putString("webserviceName", mIntent.getStringExtra("webserviceName"));

				bundle.putString("", response.toString());
				// A successful punch is deleted from the local database by its order
				// (createDatabase, open, delete, close in that order), and the order is returned
				// with the result.
				if(webserviceName.equals("punch")) {
					bundle.putString("punchOrder", mPunchOrder);
					mDbHelper = new DBAdapter(this);
					mDbHelper.createDatabase();
					mDbHelper.open();
					mDbHelper.deletePunchRecord(mPunchOrder);
					mDbHelper.close();
				}

				receiver.send(STATUS_FINISHED, bundle);
	  			}
	  		catch(Exception ex)
	  		{
	  			Log.d("com.example.afour.sundial", "inside executeRequest" + ex.getMessage());
				ex.printStackTrace();
				// onHandleIntent's catch reports the failure to the receiver.
				throw new RuntimeException(ex);
	  		}
		}
		else{
			Bundle resultData = new Bundle();
			resultData.putString("webserviceName", mIntent.getStringExtra("webserviceName"));


			    // The kept exception message counts as a 401, so either path reports ErroCode
			    // "401".
			    if (firstErrorMessage.equals("Received authentication challenge is null") || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED){
		  			resultData.putString("ErroCode", "401");

					resultData.putString("ResponseMessage", "Authorization Failed!");
				} else{
					if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
						resultData.putString("ErroCode", Integer.toString(responseCode));
						resultData.putString("ResponseMessage", "Unable to connect!! ");
					} else {
						// A 409 conflict also deletes the stored punch record for mPunchOrder;
						// other codes, such as 404, are only reported.
						if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_CONFLICT) {
							mDbHelper = new DBAdapter(this);
							mDbHelper.createDatabase();
							mDbHelper.open();
							mDbHelper.deletePunchRecord(mPunchOrder);
							mDbHelper.close();
						}
						resultData.putString("ErroCode", Integer.toString(responseCode));
						resultData.putString("ResponseMessage", "Unable to connect!! ");
					}
				}
				// Punch failures also carry punchOrder, so the receiver knows which punch failed.
				if(webserviceName.equals("punch")) {
					resultData.putString("punchOrder", mPunchOrder);
				}
				receiver.send(STATUS_ERROR, resultData);
		}
		
	}

	/**
	 * Stores the raw value. getStaus returns it unchanged.
	 */
	public static void setStaus(int mStaus) {
		RestIntentService.mStaus = mStaus;
	}

	public static int getStaus() {
		return mStaus;
	}

	/**
	 * Mock response: chooses a bundled asset by webserviceName, where any name other than config1,
	 * status or login gets the punch status file, reads it in one read of available() bytes as
	 * UTF-8, and sends it with STATUS_FINISHED to the intent's receiver.
	 */
	public void loadJSONFromAsset() {
		String json = null;
		try {
			InputStream is = null;

			if(mIntent.getStringExtra("webserviceName").equals("config1")){
				is = getAssets().open("sundial_configuration_json.json");
			} else if(mIntent.getStringExtra("webserviceName").equals("status")){
				is = getAssets().open("sundial_status_json.json");
			} else if(mIntent.getStringExtra("webserviceName").equals("login")){
				is = getAssets().open("sundial_login_response_json.json");
			} else{
				is = getAssets().open("sundial_punch_status_json.json");
			}

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");


		} catch (IOException ex) {
			ex.printStackTrace();
		}
		ResultReceiver resultReceiver = mIntent.getParcelableExtra("receiver");
		Bundle resultData = new Bundle();
		resultData.putString("ResponseString", json.toString());
		resultData.putString("webserviceName", mIntent.getStringExtra("webserviceName"));
		resultReceiver.send(STATUS_FINISHED, resultData);
	}


}
