/*
 * Capacitor plugin that answers calls from the web layer and either resolves them with data or
 * starts a native screen. The two echo-style methods return their input under the key value, the
 * device methods read the Android ID and build info, and the launch methods copy call parameters
 * into a package-restricted Intent before starting it. The only thing calls share is one echo
 * helper.
 */
package com.welnevio.app;

import android.content.Intent;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "bridgePlugin")
public class bridgePluginPlugin extends Plugin {

    /**
     * One helper per plugin instance; it has no fields, so every call can share it.
     */
    private bridgePlugin implementation = new bridgePlugin();

    @PluginMethod
    public void bridgePluginMethod(PluginCall call) {
        // Unlike echo, this returns msg under the key value without going through the helper or
        // logging it.
        String msg = call.getString("msg");

        JSObject ret = new JSObject();
        ret.put("value", msg);
        call.resolve(ret);
    }

    @PluginMethod
    public void echo(PluginCall call) {
        String value = call.getString("value");

        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }

    @PluginMethod
    public void getDeviceId(PluginCall call) {
        // ANDROID_ID is read fresh on each call, and getDeviceInfo reads the same setting, so both
        // methods report the same id.
        String deviceId = android.provider.Settings.Secure.getString(
                getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        JSObject ret = new JSObject();
        ret.put("deviceId", deviceId);
        call.resolve(ret);
    }

    @PluginMethod
    public void getDeviceInfo(PluginCall call) {
        String deviceId = android.provider.Settings.Secure.getString(
                getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // Maker and model are joined by a single space; for example, maker M and model N give "M
        // N".
        String deviceName = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;

        JSObject ret = new JSObject();
        ret.put("deviceId", deviceId);
        ret.put("deviceName", deviceName);
        call.resolve(ret);
    }

    @PluginMethod
    public void launchVideoActivity(PluginCall call) {
        // The call keys are case-sensitive and are reused as the extra names below, so Id,
        // videourl and the rest must match what the receiving activity reads.
        String id = call.getString("Id");
        String videoUrl = call.getString("videourl");
        // A missing bookmark status counts as not bookmarked.
        boolean videoBookmarkStatus = call.getBoolean("videobookmarkstatus", false);
        String videoTitle = call.getString("video_title");
        String currentuserId = call.getString("currentuserid");
        String name = call.getString("name");
        String token = call.getString("token");
        String email = call.getString("email");
        String mobile = call.getString("mobile");
        int videoattempted = call.getInt("video_attempted", 0); // Default to 0 if not found
        String launchedfrom = call.getString("launchedfrom");

        Log.e("VideoActivityPlugin", "Id: " + id + ", URL: " + videoUrl + ", Bookmark: " + videoBookmarkStatus + ", Title: " + videoTitle + "====" + videoattempted);

        // The action names the screen; the package keeps it, and the user's details, inside this app.
        Intent intent = new Intent("com.welnevio.app.action.VIDEO_ACTIVITY");
        intent.setPackage(getContext().getPackageName());

        intent.putExtra("Id", id);
        intent.putExtra("videourl", videoUrl);
        intent.putExtra("videobookmarkstatus", videoBookmarkStatus);
        intent.putExtra("video_title", videoTitle);
        intent.putExtra("name", name);
        intent.putExtra("currentuserid", currentuserId);
        intent.putExtra("email", email);
        intent.putExtra("mobile", mobile);
        intent.putExtra("video_attempted", videoattempted);
        intent.putExtra("launchedfrom", launchedfrom);
        intent.putExtra("token", token);

        // If no activity in this package declares the action, startActivity throws
        // ActivityNotFoundException and the resolve below is skipped.
        getContext().startActivity(intent);
        // Resolves with no data once the activity start has been requested; it does not wait for
        // the video screen to close.
        call.resolve();
    }

    @PluginMethod
    public void launchDownloadActivity(PluginCall call) {
        String currentuserId = call.getString("currentuserid");
        String name = call.getString("name");
        String email = call.getString("email");
        String mobile = call.getString("mobile");
        String launchedfrom = call.getString("launchedfrom");
        String token = call.getString("token");

        // Intent actions are matched exactly, so the mixed-case Download_ACTIVITY must appear the
        // same way in the receiving activity's filter.
        Intent intent = new Intent("com.welnevio.app.action.Download_ACTIVITY");
        intent.setPackage(getContext().getPackageName());

        // Carries the same user extras as launchVideoActivity but no video fields.
        intent.putExtra("name", name);
        intent.putExtra("currentuserid", currentuserId);
        intent.putExtra("email", email);
        intent.putExtra("mobile", mobile);
        intent.putExtra("launchedfrom", launchedfrom);
        intent.putExtra("token", token);

        getContext().startActivity(intent);
        call.resolve();
    }
}
