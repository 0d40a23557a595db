package app.text;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import app.download2.LanguageFetcher;
import app.net.ErrorOverrides;

/**
 * Listener of a DirectFetcher request, and the device status holder; kind picks the role.
 * Kind 0: the process-wide status (instance) whose getStatus() describes the device's DRM
 * support. Kind 29: the language dictionary of a LanguageFetcher, loaded into ErrorOverrides.
 */
public final class StatusListener {
    /**
     * Volatile so a reader on any thread sees the last kind-0 holder written.
     */
    public static volatile StatusListener instance;

    public final Object target;
    public final int kind;

    public StatusListener(int kind) {
        this(null, kind);
    }

    public StatusListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Returns e.g. {"securityLevel":"L1"}, or "L3" when L1 is unsupported. If the check throws,
     * the exception is dropped and "{}" is returned.
     */
    public final String getStatus() {
        JSONObject status = new JSONObject();
        try {
            status.put("securityLevel", PlayerUtils.isSecurityLevelSupported() ? "L1" : "L3");
        } catch (JSONException | RuntimeException e) {
            Log.getStackTraceString(e);
        }
        return status.toString();
    }

    /**
     * Only kind 29 uses the body. target must then be a LanguageFetcher, and the dictionary is
     * loaded for the device's current language code, e.g. "en".
     */
    public final void onResponse(String body) {
        if (kind == 29) {
            Context context = (Context) ((LanguageFetcher) target).context;
            ErrorOverrides.getInstance(context).loadDictionary(context, body, Locale.getDefault().getLanguage());
        }
    }

    public final void onRetry(int code, String url) {
        Log.w("StatusListener", "retrying " + url + " after " + code);
    }

    public final void onError(int code, String body, Exception exception) {
        Log.e("StatusListener", "request failed: " + code + " " + body, exception);
    }
}
