/*
 * Feeds a list of tracking levels, binding each row's level name, last punch item and a
 * CustomSpinner filled from that level's item details. getView reuses rows through ViewHolder,
 * tags each spinner with its row position and restores the remembered choice from selectedItems.
 * When the user picks an item, spinnerOnClickListener finds the row again from that tag, records
 * the choice and hands the item's "id" and the level's current name to Home.spinnerValueChanged,
 * so the activity passed in must be a Home. An empty data list still gives one "No Data" row.
 */
package com.tormelor.afourdev.sundial.UI;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelor.afourdev.sundial.R;
import com.tormelor.afourdev.sundial.datamodels.TrackingLevelDataModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter with one row per tracking level. Each row shows a label, the last punch item and a
 * spinner of item names. The adapter remembers each row's spinner choice.
 */
public class TrackingListAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    /**
     * Raw list whose entries getView and the spinner listener cast to TrackingLevelDataModel.
     */
    private ArrayList data;
    /**
     * Static, so each new adapter replaces the inflater used by every instance.
     */
    private static LayoutInflater inflater = null;
    public Resources res;
    TrackingLevelDataModel tempValues = null;
    int i = 0;
    /**
     * Maps a row position to the spinner index last picked in that row, so a reused row gets its
     * choice back when it scrolls into view. A position with no entry leaves the spinner on its
     * first item.
     */
    private HashMap<Integer, Integer> selectedItems;

    /*************  TrackingListAdapter Constructor *****************/
    public TrackingListAdapter(Activity a, ArrayList d, Resources resLocal) {
        activity = a;
        data = d;
        res = resLocal;
        selectedItems = new HashMap<Integer, Integer>();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty list still reports one row, which getView fills as the "No Data" placeholder.
        if (data.size() <= 0) {
            return 1;
        }
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the model at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_activity_home, parent, false);
            holder = new ViewHolder();
            holder.lDeptNameLbl = convertView.findViewById(R.id.mLabelDeptText);
            holder.lDeptNameTxt = convertView.findViewById(R.id.mLabelCurrLevelName);
            holder.lSpinner = convertView.findViewById(R.id.mSpinLevelItems);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For the placeholder row the first label is set, and a recycled row's spinner is emptied.
        if (data.size() <= 0) {
            holder.lDeptNameLbl.setText("No Data");
            holder.lSpinner.setOnItemSelectedListener(null);
            holder.lSpinner.setAdapter(null);
        } else {
            tempValues = (TrackingLevelDataModel) data.get(position);

            holder.lDeptNameLbl.setText(tempValues.getmLevelName());

            // A level without a last punch item shows "None".
            if(tempValues.getmLastPunchItemName() != null && !tempValues.getmLastPunchItemName().equals("")){
                holder.lDeptNameTxt.setText(tempValues.getmLastPunchItemName());
            }
            else{
                holder.lDeptNameTxt.setText("None");
            }

            Integer pos = new Integer(position);
            // The tag carries the row position to the listener, which has no other way to tell
            // which level a reused spinner belongs to.
            holder.lSpinner.setTag(pos);

            holder.lDefaultVal = tempValues.getmDefault();

            ArrayList<JSONObject> idDetails = tempValues.getmTrackingLevelItemDetails();
            ArrayList<String> items = new ArrayList<String>();
            // An entry without "name" is logged and shown empty, so spinner positions stay those
            // of the item details.
            for (int i = 0; i < idDetails.size(); i++) {
                try {
                    items.add(idDetails.get(i).getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    items.add("");
                }
            }

            // Built fresh on every bind, so the spinner always shows the names of the level now in
            // this row.
            ArrayAdapter levelItemsAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, items);
            holder.lSpinner.setAdapter(levelItemsAdapter);
            // The saved index is applied after the new adapter is set, because setting an adapter
            // resets the selection.
            if (selectedItems.get(position) != null) {
                holder.lSpinner.setSelection(selectedItems.get(Integer.valueOf(position)));
            }
            // The listener is attached last, replacing whichever one the reused row had before.
            holder.lSpinner.setOnItemSelectedListener(new spinnerOnClickListener());

        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Log.v("CustomAdapter", "=====Row button clicked=====");
    }

    /********* Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder {

        public TextView lDeptNameLbl;
        public TextView lDeptNameTxt;
        public CustomSpinner lSpinner;
        public int lDefaultVal;
    }

    /* *********
     * Click listener for a row item
     * ***************/
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {

        }
    }

    public class spinnerOnClickListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View spinnerView, int selectedItemPosition, long id) {

            // The position comes from the tag set in getView, so it is the row this spinner was
            // last bound to.
            Integer pos = (Integer) parent.getTag();
            TrackingLevelDataModel tempVal = (TrackingLevelDataModel) data.get(pos);
            ArrayList<JSONObject> idDetails = tempVal.getmTrackingLevelItemDetails();
            String id1 = "";

            try {
                // The spinner index is also an index into the item details, because getView added
                // exactly one name per detail. If an entry has no "id", the exception is caught:
                // the choice is not recorded and Home is not told.
                id1 = idDetails.get(selectedItemPosition).getString("id");
                // The choice is stored only after its id is read successfully.
                selectedItems.put(pos, selectedItemPosition);
                Log.d("com.example.afour.sundial", "ID " + id1);
                ((Home) activity).spinnerValueChanged(id1, tempVal.getmCurrentLevelName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
