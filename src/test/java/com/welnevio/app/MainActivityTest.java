/*
 * Starts MainActivity under Robolectric and checks what its start leaves in place, then makes
 * push-plugin calls the way the page's JavaScript would through the Capacitor bridge. Each test
 * first gives Robolectric a WebView provider package, because the bridge reads it at start. It
 * then sets up the activity inside try-with-resources, so the controller is closed when the test
 * ends.
 */
package com.welnevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.getcapacitor.JSObject;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.Page;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheWebShell() {
        Page.giveWebView();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            assertNotNull(activity.getBridge());
            assertEquals("https://localhost", activity.getBridge().getWebView().getUrl());
            // The window's flag bits are masked with FLAG_SECURE, and a nonzero result means the
            // flag is set.
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
            assertFalse(FirebaseApp.getApps(activity).isEmpty());
        }
    }

    @Test
    public void loadsThePushPluginThatThePageCalls() throws Exception {
        Page.giveWebView();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // Page.call posts the call, then polls the evaluated JavaScript until an answer
            // carries the same callback id; the permission state sits under data.receive.
            JSObject permissions = Page.call(activity, "PushNotifications", "checkPermissions", "{}");
            assertEquals("prompt", permissions.getJSObject("data").getString("receive"));
            // Only posted, not awaited: the listener's callback id is kept so the later event sent
            // to that listener can be picked out by id.
            String listener = Page.post(activity, "PushNotifications", "addListener", "{\"eventName\":\"registrationError\"}");
            // Register answers success at once; the failure only arrives afterwards, as the event
            // checked below.
            assertTrue(Page.call(activity, "PushNotifications", "register", "{}").getBool("success"));
            // no Play services here: the token request fails into the plugin's registrationError event
            JSObject error = Page.answer(activity, listener);
            assertTrue(error.getJSObject("data").getString("error").contains("MISSING_INSTANCEID_SERVICE"));
        }
    }
}
