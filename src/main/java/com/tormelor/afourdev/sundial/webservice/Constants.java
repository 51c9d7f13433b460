/*
 * Holds the shared keys, table names, request URIs and status codes that the database, location
 * and request code agree on. It also holds a few mutable static flags that act as process-wide
 * state. A key only works when the writing side and the reading side use the same literal. For
 * example, RECEIVER names the extra from which LocationIntentService takes its ResultReceiver.
 */
package com.tormelor.afourdev.sundial.webservice;

public class Constants {

    /**
     * Endpoints for the session, configuration, punch and status requests.
     */
    public static final String LOGIN_WS_URI = "https://api.timeclock.example/api/v1/mobile/session";
    public static final String CONFIG_WS_URI = "https://api.timeclock.example/api/v1/mobile/configuration";
    public static final String PUNCH_WS_URI = "https://api.timeclock.example/api/v1/mobile/punch";
    public static final String STATUS_WS_URI = "https://api.timeclock.example/api/v1/mobile/status";
    /**
     * These flags are not final, so any code can change them and every reader in the process sees
     * the new value.
     */
    public static boolean mIsHomeActivityInForeground =false;
    public static boolean mIsLoggedOut =false;
    public static boolean mIsFirstCall = false;

    public static final String LOCATION_COORDINATES = "location_coordinates";

    public static final String TIMEZONE_OFFSET = "timezone_offset";
    public static final String STREET_ADDRESS = "street_address";
    public static final String TIMESTAMP = "timestamp";
    public static final String UTC_TIMESTAMP = "utc_timestamp";
    public static final String LAST_PUNCH = "last_punch";
    public static final String CLOCK_STATUS = "clock_status";
    public static final String EMPLOYEE_NAME = "employeeName";

    /**
     * DBAdapter.saveRecords compares table names with its own "Login" literal, ignoring case,
     * before clearing the table, so the two must stay equal apart from case.
     */
    public static final String LOGIN_TABLE = "Login";

    public static final String LOGIN_USERNAME = "username";
    public static final String LOGIN_PASSWORD = "password";
    public static final String LOGIN_COMPANY_NUMBER = "company_number";
    public static final String LOGIN_ROLE = "role";

    public static final String PUNCH_TYPES = "punch_types";
    /**
     * Punch type name, tracking level name and tracking level item name all have the value "name".
     * They differ only by which JSON object they are read from.
     */
    public static final String PUNCH_TYPE_NAME = "name";
    public static final String PUNCH_TYPE_VALUE = "value";

    public static final String SESSION_KEY = "session_key";

    /**
     * Prefix that matches the per-level keys below: joined with 3 it equals TRACKING_LEVEL_3.
     */
    public static final String TRACKING_LEVEL = "tracking_level_";
    public static final String TRACKING_LEVEL_ITEMS =  "items";
    public static final String TRACKING_LEVEL_ITEM_ID =  "id";
    public static final String TRACKING_LEVEL_ITEM_NAME =  "name";
    public static final String TRACKING_LEVEL_DEFAULT =  "default";
    public static final String TRACKING_LEVEL_NAME = "name";


    /**
     * The table DBAdapter.deletePunchRecord deletes from, matching rows by punch_post_order.
     */
    public static final String PUNCH_POST_TABLE = "PunchPost";
    public static final String PUNCH_TYPE =  "punch_type";

    /**
     * Same values as the LOGIN_ keys above, so either set names the same field.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String COMPANY_NUMBER = "company_number";

    /**
     * Eight levels follow, each with a level key plus item id and item name keys built on the same
     * pattern.
     */
    public static final String TRACKING_LEVEL_1 =  "tracking_level_1";
    public static final String TRACKING_LEVEL_1_ITEM_ID = "tracking_level_1_item_id";
    public static final String TRACKING_LEVEL_1_ITEM_NAME = "tracking_level_1_item_name";

    public static final String TRACKING_LEVEL_2 = "tracking_level_2";
    public static final String TRACKING_LEVEL_2_ITEM_ID = "tracking_level_2_item_id";
    public static final String TRACKING_LEVEL_2_ITEM_NAME = "tracking_level_2_item_name";

    public static final String TRACKING_LEVEL_3 =  "tracking_level_3";
    public static final String TRACKING_LEVEL_3_ITEM_ID = "tracking_level_3_item_id";
    public static final String TRACKING_LEVEL_3_ITEM_NAME = "tracking_level_3_item_name";

    public static final String TRACKING_LEVEL_4 =  "tracking_level_4";
    public static final String TRACKING_LEVEL_4_ITEM_ID = "tracking_level_4_item_id";
    public static final String TRACKING_LEVEL_4_ITEM_NAME = "tracking_level_4_item_name";

    public static final String TRACKING_LEVEL_5 =  "tracking_level_5";
    public static final String TRACKING_LEVEL_5_ITEM_ID = "tracking_level_5_item_id";
    public static final String TRACKING_LEVEL_5_ITEM_NAME = "tracking_level_5_item_name";

    public static final String TRACKING_LEVEL_6 =  "tracking_level_6";
    public static final String TRACKING_LEVEL_6_ITEM_ID = "tracking_level_6_item_id";
    public static final String TRACKING_LEVEL_6_ITEM_NAME = "tracking_level_6_item_name";

    public static final String TRACKING_LEVEL_7 =  "tracking_level_7";
    public static final String TRACKING_LEVEL_7_ITEM_ID = "tracking_level_7_item_id";
    public static final String TRACKING_LEVEL_7_ITEM_NAME = "tracking_level_7_item_name";

    public static final String TRACKING_LEVEL_8 = "tracking_level_8";
    public static final String TRACKING_LEVEL_8_ITEM_ID = "tracking_level_8_item_id";
    public static final String TRACKING_LEVEL_8_ITEM_NAME = "tracking_level_8_item_name";

    public static final String IS_AUTOLOGIN_ENABLED = "isAutoLoginSelected";
    public static final String IS_COMPANY_SAVE_SELECTED = "isCompanyNumberSaveSelected";
    public static final String IS_USERNAME_SAVE_SELECTED = "isUsernameSaveSelected";
    public static final String IS_PASSWORD_SAVE_SELECTED = "isPasswordSaveSelected";

    /**
     * Debug logging tags
     */
    public static final String LOG_TAG = "com.example.timeclock.app";

    /**
     * A Boolean object rather than a primitive. It starts false and can be reassigned, including
     * to null.
     */
    public static Boolean IS_MOCK = false;

    /**
     * Result codes with the same values as the copies in LocationIntentService, which sends them
     * through a ResultReceiver: 0 is finished and -1 is error.
     */
    public static final int STATUS_NONE = 2;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_FINISHED = 0;
    public static final int STATUS_ERROR = -1;

    public static final String UPLOAD_FILE_NAME = "FileName";
    public static final String UPLOAD_ATTACHMENT = "FileAttachment";

    /**
     * The HTTP verbs a request may name.
     */
    public enum RequestMethod {
        GET, PUT, POST
    }

    /**
     * Keys for entries that describe a request; RECEIVER is the extra that LocationIntentService
     * reads its ResultReceiver from.
     */
    public static final String URI = "Uri";
    public static final String REQUEST_METHOD = "RequestMethod";
    public static final String REQUEST_PARAMETERS = "RequestParameters";
    public static final String PARAMETERS = "Parameters";
    public static final String FILES = "Files";
    public static final String HEADERS = "Headers";
    public static final String RECEIVER = "receiver";
    public static final String METHOD_NAME = "MethodName";
    public static final String PROXY = "Proxy";
    public static final String PROXY_PORT = "Port";
    public static final String AUTHORISATION_TYPE = "AuthorisationType";
    public static final String AUTHORISATION_DIGEST = "Digest";
    public static final String AUTHORISATION_BASIC = "Basic";

    /**
     * Keys for answers: LocationIntentService puts its error text under RESPONSE_MESSAGE and its
     * result JSON string under RESPONSE_STRING.
     */
    public static final String RESPONSE_MESSAGE = "ResponseMessage";
    public static final String RESPONSE_STRING = "ResponseString";
    public static final String WEB_CONTENT = "WebUrlContent";
    public static final String ERROR_CODE = "ErroCode";

}
