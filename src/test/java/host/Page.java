package host;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;

import org.json.JSONException;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/** What the web page does through Capacitor's bridge, for the start (AppHost) and the tests. */
public final class Page {
    /**
     * Callback ids increase across all calls, so an answer can be matched to its call.
     */
    private static int callbackIds;
    /**
     * Each surface holder is reported only once; weak keys let the holders of destroyed screens
     * go.
     */
    private static final Set<Object> surfaced = Collections.newSetFromMap(new WeakHashMap<>());

    private Page() {
    }

    /** Robolectric's WebView has no provider package, and the Bridge reads it at start. */
    public static void giveWebView() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    /** Reports each SurfaceView's surface, as the system does once a screen is laid out (Robolectric never does). */
    public static void giveSurfaces(Activity activity) {
        giveSurfaces(activity.getWindow().getDecorView());
    }

    private static void giveSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder =
                    shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            if (surfaced.add(holder)) {
                // The callbacks are copied first, so a callback that adds or removes callbacks
                // does not break the loop.
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                    // Every surface is reported as 1280×720 RGBA_8888.
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 720);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                giveSurfaces(group.getChildAt(i));
            }
        }
    }

    /** Posts a plugin call as the page's JavaScript does, and returns the answer the page gets. */
    public static JSObject call(BridgeActivity activity, String pluginId, String method, String options)
            throws JSONException {
        return answer(activity, post(activity, pluginId, method, options));
    }

    /** Posts a plugin call as the page's JavaScript does; returns its callback id. */
    public static String post(BridgeActivity activity, String pluginId, String method, String options)
            throws JSONException {
        WebView webView = activity.getBridge().getWebView();
        String callbackId = String.valueOf(++callbackIds);
        JSObject message = new JSObject();
        message.put("type", "message");
        message.put("callbackId", callbackId);
        message.put("pluginId", pluginId);
        message.put("methodName", method);
        // Null or empty options are sent as {}.
        message.put("options", new JSObject(options == null || options.isEmpty() ? "{}" : options));
        // The bridge registers its message handler on the WebView under the name "androidBridge".
        Object handler = shadowOf(webView).getJavascriptInterface("androidBridge");
        ((com.getcapacitor.MessageHandler) handler).postMessage(message.toString());
        return callbackId;
    }

    /** The answer the page gets for a call, or null if none comes within two seconds. */
    public static JSObject answer(BridgeActivity activity, String callbackId) throws JSONException {
        WebView webView = activity.getBridge().getWebView();
        String prefix = "window.Capacitor.fromNative(";
        // 100 rounds of 20 ms sleeps gives about 2 s before this gives up with null.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // Each round checks only the latest evaluated script.
            if (js != null && js.startsWith(prefix)) {
                // The prefix and the trailing ")" are stripped, which leaves the JSON argument.
                JSObject answer = new JSObject(js.substring(prefix.length(), js.length() - 1));
                if (callbackId.equals(answer.getString("callbackId"))) {
                    return answer;
                }
            }
            sleep();
        }
        return null;
    }

    /** Lets the plugin thread and the main looper run what they were handed. */
    public static void settle() {
        // 5 rounds of 20 ms is about 100 ms for the plugin thread to hand work to the main looper.
        for (int i = 0; i < 5; i++) {
            sleep();
            ShadowLooper.idleMainLooper();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
