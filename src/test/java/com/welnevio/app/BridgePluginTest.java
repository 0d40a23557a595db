/*
 * Robolectric tests that start MainActivity, call bridgePlugin methods through the Page helper
 * with JSON argument strings, and check either the data returned or the Intent the call started.
 * The data helper asserts the answer's success flag and unwraps its data object, or gives an empty
 * one when there is none. Calls that matter only for the Intent they start therefore still fail
 * the test on an error answer.
 */
package com.welnevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.getcapacitor.JSObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.Page;

/** bridgePlugin as the page calls it through Capacitor's bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgePluginTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // This runs before the activity is built and set up.
        Page.giveWebView();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Closing the controller takes the activity through the rest of its lifecycle after each
        // test.
        controller.close();
    }

    @Test
    public void answersThePagesCalls() throws Exception {
        assertEquals("hi", data(Page.call(activity, "bridgePlugin", "echo", "{\"value\":\"hi\"}")).getString("value"));
        assertEquals("note", data(Page.call(activity, "bridgePlugin", "bridgePluginMethod", "{\"msg\":\"note\"}")).getString("value"));
        // The expected id is read from the same Settings.Secure entry the plugin is checked
        // against.
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(androidId, data(Page.call(activity, "bridgePlugin", "getDeviceId", "{}")).getString("deviceId"));
        JSObject info = data(Page.call(activity, "bridgePlugin", "getDeviceInfo", "{}"));
        // For example, manufacturer "Acme" and model "X1" would give the name "Acme X1".
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, info.getString("deviceName"));
    }

    @Test
    public void opensThePlayerWithWhatThePageSent() throws Exception {
        // JSON value types carry over to the extras: true is read as a boolean extra, 1 as an int
        // extra, and quoted values as strings.
        data(Page.call(activity, "bridgePlugin", "launchVideoActivity", "{\"Id\":\"42\",\"videourl\":\"https://v/1\","
                + "\"videobookmarkstatus\":true,\"video_title\":\"Cells\",\"currentuserid\":\"7\",\"name\":\"Ann\","
                + "\"token\":\"tok\",\"email\":\"a@b.c\",\"mobile\":\"99\",\"video_attempted\":1,\"launchedfrom\":\"home\"}"));
        // getNextStartedActivity returns the oldest started Intent and removes it from the queue.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.welnevio.app.action.VIDEO_ACTIVITY", intent.getAction());
        // The Intent uses an action but is limited to the app's own package.
        assertEquals(activity.getPackageName(), intent.getPackage());
        assertEquals("42", intent.getStringExtra("Id"));
        assertTrue(intent.getBooleanExtra("videobookmarkstatus", false));
        assertEquals(1, intent.getIntExtra("video_attempted", 0));
        assertEquals("tok", intent.getStringExtra("token"));
        assertEquals("Cells", intent.getStringExtra("video_title"));
    }

    @Test
    public void opensTheDownloadsWithTheUser() throws Exception {
        data(Page.call(activity, "bridgePlugin", "launchDownloadActivity", "{\"currentuserid\":\"7\",\"token\":\"tok\"}"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.welnevio.app.action.Download_ACTIVITY", intent.getAction());
        assertEquals(activity.getPackageName(), intent.getPackage());
        assertEquals("7", intent.getStringExtra("currentuserid"));
        assertEquals("tok", intent.getStringExtra("token"));
    }

    @Test
    public void opensThePlayerUnbookmarkedWhenThePageSendsNoStatus() throws Exception {
        data(Page.call(activity, "bridgePlugin", "launchVideoActivity", "{\"Id\":\"42\"}"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The default is true, so a false result means the extra was put and holds false, not that
        // it is absent.
        assertFalse(intent.getBooleanExtra("videobookmarkstatus", true));
    }

    private static JSObject data(JSObject answer) throws Exception {
        // The whole answer is the failure message, so a failed call shows its error.
        assertTrue(String.valueOf(answer), answer.getBool("success"));
        return answer.has("data") ? answer.getJSObject("data") : new JSObject();
    }
}
