/*
 * Wraps a SQLite database that stores app records as rows. A caller builds it with a Context, then
 * calls createDatabase and open, which both return this so they can be chained. Only after that
 * can it use getData, saveRecords or deletePunchRecord, which all run on the handle that open
 * stores. saveRecords turns one JSON object into one inserted row, and deletePunchRecord removes
 * punch rows by their order value.
 */
package com.tormelor.afourdev.sundial.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tormelor.afourdev.sundial.webservice.Constants;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DBAdapter {

    protected static final String TAG = "DataAdapter";

    private final Context mContext;
    private DataBaseHelper mDbHelper;
    /**
     * Set only by open and null until then, so each query or write method needs open to have run
     * first.
     */
    private SQLiteDatabase mDb;

    public DBAdapter(Context context) {
        this.mContext = context;
        mDbHelper = DataBaseHelper.getInstance(mContext);
    }

    /**
     * An IOException from the helper is logged and turned into an Error, so a caller's catch of
     * Exception does not stop it.
     */
    public DBAdapter createDatabase() throws SQLException {
        try {
            mDbHelper.createDataBase();
        } catch (IOException mIOException) {
            Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    /**
     * The helper is opened, closed, and then asked for a readable database. Later inserts and
     * deletes go through that same handle.
     */
    public DBAdapter open() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            mDb = mDbHelper.getReadableDatabase();
        } catch (SQLException mSQLException) {
            Log.e(TAG, "open >>" + mSQLException.toString());
            throw mSQLException;
        }
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * The SQL is joined as text: columns "name, value" and table "Login" give SELECT name, value
     * from Login. The cursor comes back already moved to its first row. On an empty result it sits
     * past the end, and the caller must close it.
     */
    public Cursor getData(String tableName, String columns) {
        try {
            String sql = "SELECT " + columns + " from " + tableName;
            Cursor mCur = mDb.rawQuery(sql, null);
            if (mCur != null) {
                mCur.moveToNext();
            }
            return mCur;
        } catch (SQLException mSQLException) {
            Log.e(TAG, "getTestData >>" + mSQLException.toString());
            throw mSQLException;
        }
    }

    /**
     * For Login, all existing rows are deleted first, so that table holds only the newest record.
     * Each JSON key is used as a column name and each value is stored as its string form, so
     * {"role":5} puts "5" in role. The result is false only when an exception is thrown.
     */
    public boolean saveRecords(String tableName, JSONObject jsonObject) {
        try {
            if (tableName.equalsIgnoreCase("Login")) {
                mDb.delete("Login", "", null);
            }
            String sql = "SELECT * from " + tableName;
            Cursor mCur = mDb.rawQuery(sql, null);
            if (mCur != null) {
                Log.d(Constants.LOG_TAG, "PunchPostColumns" + Arrays.toString(mCur.getColumnNames()));
                mCur.close();
            }
            ContentValues values = new ContentValues();
            for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                try {
                    values.put(key, jsonObject.get(key).toString());
                } catch (JSONException e) {
                }
            }
            mDb.insert(tableName, null, values);
            Log.d(Constants.LOG_TAG, tableName + "Successful");
            return true;
        } catch (Exception e) {
            Log.d("SaveEmployee", e.toString());
            return false;
        }
    }

    /**
     * A null or empty punchOrder deletes nothing and still returns true. Otherwise every PunchPost
     * row whose punch_post_order equals it is removed.
     */
    public boolean deletePunchRecord(String punchOrder) {
        try {
            if(punchOrder != null && !punchOrder.equals("")) {
                mDb.delete(Constants.PUNCH_POST_TABLE, "punch_post_order=?", new String[]{punchOrder});
            }
            return true;
        } catch (SQLException e) {
            Log.d("delete", e.toString());
            return false;
        }
    }

}
