/*
 * Keeps one process-wide SQLiteOpenHelper for sundial.db and creates its two tables the first time
 * the file is opened. The helper is built lazily from the application context. createDataBase and
 * openDataBase both only force a writable open, which runs onCreate when the file is new.
 */
package com.tormelor.afourdev.sundial.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's one database: the last sign-in (Login) and the punches waiting to be posted
 * (PunchPost). Callers read both tables by column position, so the column order is fixed.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static DataBaseHelper instance;

    /**
     * synchronized so two threads cannot both see null and build two helpers. Taking the
     * application context keeps the singleton from holding on to an activity.
     */
    public static synchronized DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DataBaseHelper(Context context) {
        super(context, "sundial.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Login (company_number TEXT, role TEXT, username TEXT, password TEXT)");
        // punch_post_order is the autoincrement key, so each kept punch gets a rising number in
        // the order it was saved. Counting from zero, punch_type is column 2 and isPostFailed is
        // column 14, the positions PunchQueueTest reads.
        db.execSQL("CREATE TABLE PunchPost (utc_timestamp TEXT, timezone_offset TEXT, punch_type TEXT,"
                + " tracking_level_1_item_id TEXT, tracking_level_2_item_id TEXT, tracking_level_3_item_id TEXT,"
                + " tracking_level_4_item_id TEXT, tracking_level_5_item_id TEXT, tracking_level_6_item_id TEXT,"
                + " tracking_level_7_item_id TEXT, tracking_level_8_item_id TEXT, location_coordinates TEXT,"
                + " street_address TEXT, punch_post_order INTEGER PRIMARY KEY AUTOINCREMENT, isPostFailed TEXT,"
                + " sessionKey TEXT, note TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createDataBase() throws IOException {
        getWritableDatabase();
    }

    public void openDataBase() throws SQLException {
        getWritableDatabase();
    }
}
