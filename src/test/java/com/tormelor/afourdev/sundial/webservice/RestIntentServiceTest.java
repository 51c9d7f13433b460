/*
 * Runs RestIntentService end to end through RestServiceCaller and a RestResultReceiver whose
 * callback stores the latest result code and Bundle. call builds a request from a name, an HTTP
 * method, a path under the mobile API and a JSON body, then runs the started service with
 * TestApp.runServices, so the result is ready when call returns. The tests cover an unknown
 * session, log contents, a null body, a malformed status parameter, and a duplicate punch that
 * also touches the local PunchPost table.
 */
package com.tormelor.afourdev.sundial.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tormelor.afourdev.sundial.TestApp;
import com.tormelor.afourdev.sundial.database.DBAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RestIntentServiceTest {

    private final RestServiceCaller caller = RestServiceCaller.getInstance();
    private final RestResultReceiver receiver = new RestResultReceiver(new Handler());
    /**
     * Written only by the receiver callback, so these fields always describe the most recent
     * reply.
     */
    private int code;
    private Bundle result;

    @Before
    public void listen() throws Exception {
        TestApp.reset();
        // Registered before any call so every reply lands in code and result.
        receiver.setReceiver((resultCode, resultData) -> { code = resultCode; result = resultData; });
    }

    private void call(String name, String method, String path, String content) throws Exception {
        caller.createIntentAndStartService(name, method, RuntimeEnvironment.getApplication(), receiver,
                "https://api.timeclock.example/api/v1/mobile/" + path, new JSONObject(content));
        TestApp.runServices();
    }

    private String sessionKey() throws Exception {
        // Logs in and returns the reply's ResponseString, which later tests use as the session
        // key.
        call("login", "POST", "session", "{company_number:1001, role:'employee', username:'dave', password:'twilight4'}");
        return result.getString("ResponseString");
    }

    @Test
    public void unknownSessionIsAuthorizationFailed() throws Exception {
        call("config", "GET", "configuration", "{sessionKey:'no-such-key'}");
        assertEquals(RestIntentService.STATUS_ERROR, code);
        // The error code is read as a string under the key "ErroCode".
        assertEquals("401", result.getString("ErroCode"));
        assertEquals("Authorization Failed!", result.getString("ResponseMessage"));
    }

    @Test
    public void sessionKeyAndPasswordStayOutOfTheLog() throws Exception {
        String key = sessionKey();
        call("config", "GET", "configuration", new JSONObject().put("sessionKey", key).toString());
        assertEquals(RestIntentService.STATUS_FINISHED, code);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every captured log line is checked; neither the session key nor the login password
            // may appear in any of them.
            assertFalse(item.msg, item.msg.contains(key) || item.msg.contains("twilight4"));
        }
    }

    @Test
    public void requestWithoutABodyStillRunsAndReportsItsFailure() throws Exception {
        // The body passed is null, yet the service must still run and report STATUS_ERROR with
        // code "123".
        caller.createIntentAndStartService("config", "GET", RuntimeEnvironment.getApplication(), receiver,
                "https://api.timeclock.example/api/v1/mobile/configuration", null);
        TestApp.runServices();
        assertEquals(RestIntentService.STATUS_ERROR, code);
        assertEquals("123", result.getString("ErroCode"));
    }

    @Test
    public void serverErrorIsUnableToConnect() throws Exception {
        caller.createIntentAndStartService("status", "GET", RuntimeEnvironment.getApplication(), receiver,
                "https://api.timeclock.example/api/v1/mobile/status", new JSONObject().put("sessionKey", sessionKey()));
        // Takes the started but not yet handled service Intent, so its Parameters extra can be
        // changed before the test runs it by hand.
        Intent status = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ArrayList<CustomNameValuePair> offset = new ArrayList<>();
        offset.add(new CustomNameValuePair("timeZoneOffset", "not-an-offset"));
        // The single timeZoneOffset value is not a valid offset. The expected reply is code 500
        // with "Unable to connect!! ", trailing space included.
        status.putParcelableArrayListExtra("Parameters", offset);
        Robolectric.buildIntentService(RestIntentService.class, status).create().handleIntent();
        TestApp.idle();
        assertEquals("500", result.getString("ErroCode"));
        assertEquals("Unable to connect!! ", result.getString("ResponseMessage"));
    }

    @Test
    public void duplicatePunchIs409AndDropsTheKeptRow() throws Exception {
        JSONObject punch = new JSONObject("{utc_timestamp:'2026-12-01T08:00:00', timezone_offset:'0:0', punch_type:3,"
                + " location_coordinates:'NA', street_address:'NA', note:''}").put("sessionKey", sessionKey());
        call("punch", "POST", "punch", punch.toString());
        assertEquals(RestIntentService.STATUS_FINISHED, code);

        // Saves the same punch in the local PunchPost table, so exactly one kept row exists before
        // the second post.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).createDatabase().open();
        db.saveRecords("PunchPost", punch);
        db.close();
        assertEquals(1, TestApp.keptPunches().getCount());
        // Posts the same punch again with punchOrder "1". The 409 reply is expected to leave no
        // kept punches.
        call("punch", "POST", "punch", punch.put("punchOrder", "1").toString());
        assertEquals("409", result.getString("ErroCode"));
        assertEquals(0, TestApp.keptPunches().getCount());
    }
}
