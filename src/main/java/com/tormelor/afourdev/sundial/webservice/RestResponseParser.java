/*
 * Turns the configuration and status JSON strings into a ConfiguraionResponseDataModel that holds
 * tracking levels, punch types, employee name, clock status and the last punch timestamp. One
 * lazily created instance is reached through getInstance. On each call, parseConfigurationResponse
 * rebuilds the list fields and the last-punch object before handing them to the returned model. A
 * JSONException anywhere yields null rather than a partial model.
 */
package com.tormelor.afourdev.sundial.webservice;

import android.util.Log;

import com.tormelor.afourdev.sundial.datamodels.ConfiguraionResponseDataModel;
import com.tormelor.afourdev.sundial.datamodels.PunchTypesDataModel;
import com.tormelor.afourdev.sundial.datamodels.TrackingLevelDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestResponseParser {
	private static RestResponseParser instance = null;
	private ArrayList<PunchTypesDataModel> mArrPunchTypes;
	private ArrayList<TrackingLevelDataModel> mTrackingLevelArr;
	private HashMap<String, String> mMapStatusLastPunch;
	private String mStatusClockStatus;
	private String mStatusTimestamp;
	/**
	 * lJsonObj holds the status's optional last_punch object, or null when it is absent, and
	 * statusObj holds the parsed status; both are overwritten on every parse.
	 */
	private JSONObject lJsonObj,statusObj;

	
	private RestResponseParser() {
		
	}
	
	public static RestResponseParser getInstance()
	{
		// Created on the first call and reused after that.
		if(instance == null) {
			instance = new RestResponseParser();
		}
		return instance;
	}

	
	
	/**
	 * Both arguments must be JSON text; the configuration needs punch_types and employeeName, and
	 * the status needs clock_status. A missing key or malformed text throws JSONException, which
	 * is caught and makes the result null; a non-numeric default or value throws
	 * NumberFormatException, which is not caught here.
	 */
	public ConfiguraionResponseDataModel parseConfigurationResponse(String configresponse,String statusResponse)
	{
		ConfiguraionResponseDataModel mConfiguraionResponseDataModel=null;
		try
		{

			mTrackingLevelArr = new ArrayList<TrackingLevelDataModel>();
			mArrPunchTypes= new ArrayList<PunchTypesDataModel>();
			JSONObject configurationJson = new JSONObject(configresponse);
			statusObj=new JSONObject(statusResponse);
			if(statusObj!=null)
			{

					try {
						// last_punch is optional; without it no level gets a last item name and no
						// timestamp is set.
						if(statusObj.optJSONObject("last_punch")!=null) {

							lJsonObj = statusObj.getJSONObject("last_punch");

						}else
						{
							lJsonObj=null;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

			}

			// Checks the fixed keys tracking_level_1 to tracking_level_8 and skips absent ones, so
			// the levels found need not be contiguous.
			for (int i = 1; i < 9; i++) {
				if(configurationJson.has("tracking_level_" + i))
				{
					JSONObject lTrackingLevelObj = configurationJson.getJSONObject("tracking_level_" + i);
					TrackingLevelDataModel lTrackingLevelModelObj = new TrackingLevelDataModel();
					// A level with an empty name keeps its name, key and default unset but is
					// still added if it has items; "default" arrives as a string and is parsed to
					// int.
					if(lTrackingLevelObj.getString("name") != null && !lTrackingLevelObj.getString("name").isEmpty())
					{
						lTrackingLevelModelObj.setmLevelName(lTrackingLevelObj.getString("name"));
						lTrackingLevelModelObj.setmCurrentLevelName("tracking_level_"+i);
						lTrackingLevelModelObj.setmDefault(Integer.parseInt(lTrackingLevelObj.getString("default")));
							if(lJsonObj != null && lJsonObj.getString("tracking_level_" + i + "_item_name") != null
									&& !lJsonObj.getString("tracking_level_" + i + "_item_name").isEmpty())
							{
								lTrackingLevelModelObj.setmLastPunchItemName(lJsonObj.getString("tracking_level_" + i + "_item_name"));
							}

					}

					// getJSONArray throws if "items" is missing, which fails the whole parse; a
					// level whose items array is empty is left out of the result.
					if(lTrackingLevelObj.getJSONArray("items") != null && lTrackingLevelObj.getJSONArray("items").length() != 0)
					{
						ArrayList<JSONObject> trackingLevelJsonArrList = new ArrayList<JSONObject>();
						if(lTrackingLevelObj.getJSONArray("items") != null)
						{
							for (int j = 0; j < lTrackingLevelObj.getJSONArray("items").length(); j++) {
								trackingLevelJsonArrList.add(lTrackingLevelObj.getJSONArray("items").getJSONObject(j));
							}
						}
						// move the level's default item (a non-zero id) to the front of the list
						if(trackingLevelJsonArrList.size()>0)
						for (int j = 0; j < lTrackingLevelObj.getJSONArray("items").length(); j++) {
							JSONObject lTrackingLevelObjItems = lTrackingLevelObj.getJSONArray("items").getJSONObject(j);
							// Example: items with ids 3, 7, 9 and default 7 end up in the order 7,
							// 3, 9; a default of 0 leaves the order as received.
							if(lTrackingLevelObjItems.getString("id").equals(Integer.toString(lTrackingLevelModelObj.getmDefault())) && !lTrackingLevelObjItems.getString("id").equals("0"))
								Collections.swap(trackingLevelJsonArrList,j,0);
						}
						lTrackingLevelModelObj.setmTrackingLevelItemDetails(trackingLevelJsonArrList);
						mTrackingLevelArr.add(lTrackingLevelModelObj);
					}
				}

			}

			// punch_types is required; each entry's value is parsed to int, and its name is set
			// only when non-empty.
			JSONArray punchTypes = configurationJson.getJSONArray("punch_types");
			if(punchTypes != null)
			{
				mArrPunchTypes.clear();
				for (int j = 0; j < punchTypes.length(); j++) {
					PunchTypesDataModel punchTypeModelObj = new PunchTypesDataModel();
					JSONObject punchTypeObj = punchTypes.getJSONObject(j);
					if(punchTypeObj.getString("name") != null && !punchTypeObj.getString("name").isEmpty())
					{
						punchTypeModelObj.setPunchTypeName(punchTypeObj.getString("name"));
					}
					punchTypeModelObj.setPunchTypeValue(Integer.parseInt(punchTypeObj.getString("value")));
					mArrPunchTypes.add(punchTypeModelObj);
				}
			}

			mConfiguraionResponseDataModel = new ConfiguraionResponseDataModel();

			mConfiguraionResponseDataModel.setmPunchTypeData(mArrPunchTypes);

			mConfiguraionResponseDataModel.setmTrackingLevelData(mTrackingLevelArr);

			mConfiguraionResponseDataModel.setmEmployeeName(configurationJson.getString("employeeName"));

			if(statusObj!=null)
				mConfiguraionResponseDataModel.setmClockStatus(statusObj.getString("clock_status"));

			// The timestamp comes from last_punch, so it stays unset when the status has none.
			if(lJsonObj!=null) {
				mConfiguraionResponseDataModel.setmLastPunchTimeStamp(lJsonObj.getString("timestamp"));
				Log.d("com.example.afour.sundial","TIMESTAMP"+lJsonObj.getString("timestamp"));
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mConfiguraionResponseDataModel;
	}

	public void parseResponse(String result)
	{
		
	}

}
