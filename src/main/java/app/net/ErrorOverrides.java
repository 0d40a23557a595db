/*
 * Keeps per-language overrides parsed from a JSON dictionary in two maps, error code to
 * ErrorMessage and UI key to text, plus a text direction read from a separate stored language
 * JSON. Both loaders pass a non-null JSON argument to CastMediaLoader.saveString and, when given
 * null or empty text, read the stored copy from preferences instead. getInstance creates the
 * shared object once and, on that first call, loads the stored English dictionary and direction.
 * Most other methods are aliases that forward to getUiString or getInstance.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import app.cast.CastMediaLoader;
import app.text.PlayerUtils;
import player.core.ErrorMessage;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorOverrides {
    /**
     * Set only inside synchronized getInstance; volatile so other threads see the finished object.
     */
    public static volatile ErrorOverrides instance;
    public final HashMap errorMessages;
    public final HashMap strings;
    public int direction;
    /** errorMessages under the name DownloadTracker reads. */
    public final HashMap messages;
    /** errorMessages under the name BaseVdoPlayer reads. */
    public final HashMap overrides;

    public ErrorOverrides() {
        this.errorMessages = new HashMap();
        // messages and overrides are the same map object as errorMessages, so the in-place clear
        // and putAll in loadDictionary shows through all three names.
        this.messages = this.errorMessages;
        this.overrides = this.errorMessages;
        this.strings = new HashMap();
        // 0 means left-to-right and 1 right-to-left, as applyDirection sets it.
        this.direction = 0;
    }

    /** Stores a UI string override under its key. */
    public final void putMessage(String key, String value) {
        this.strings.put(key, value);
    }

    public static synchronized ErrorOverrides getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorOverrides();
            // With null JSON this reads the preference "errors_messageen", built from
            // "errors_message" plus "en".
            instance.loadDictionary(context, null, "en");
            instance.applyDirection(context, null);
        }

        return instance;
    }

    /**
     * Never creates the object, so it returns null until getInstance has run once.
     */
    public static synchronized ErrorOverrides peekInstance() {
        return instance;
    }

    /**
     * Falls back to defaultValue when the key is absent or maps to null.
     */
    public final String getUiString(String key, String defaultValue) {
        return (String) (this.strings.get(key) == null ? defaultValue : this.strings.get(key));
    }

    /** getUiString under the names OfflineStorageDialog and OptionSelectorDialog call. */
    public final String get(String key, String defaultValue) {
        return getUiString(key, defaultValue);
    }

    public final String getOverride(String key, String defaultValue) {
        return getUiString(key, defaultValue);
    }

    /** getUiString under the names the cast and caption screens call. */
    public final String getString(String key, String defaultValue) {
        return getUiString(key, defaultValue);
    }

    public final String lookup(String key, String defaultValue) {
        return getUiString(key, defaultValue);
    }

    /** getInstance under the name the player options menu calls. */
    public static ErrorOverrides get(Context context) {
        return getInstance(context);
    }

    /** getInstance under the name the caption search calls. */
    public static ErrorOverrides from(Context context) {
        return getInstance(context);
    }

    public final void applyDirection(Context context, String givenJson) {
        CastMediaLoader loader = CastMediaLoader.getInstance(context);

        // An empty string is also handed to saveString; it then falls through to the stored
        // preference below.
        if (givenJson != null) {
            loader.saveString("LANGUAGE", givenJson);
        }

        String json = givenJson;
        if (givenJson == null || givenJson.isEmpty()) {
            json = ((SharedPreferences) loader.handle).getString("LANGUAGE", null);
        }
        // If neither argument nor preference has text, direction keeps its earlier value; any
        // DIRECTION other than "rtl", or unparsable JSON, gives 0.
        if (json != null && !json.isEmpty()) {
            String direction;
            try {
                direction = (new JSONObject(json)).optString("DIRECTION", "ltr");
            } catch (JSONException e) {
                Log.getStackTraceString(e);
                direction = "ltr";
            }

            this.direction = "rtl".equals(direction) ? 1 : 0;
        }
    }

    /** loadDictionary under the name LoadSpecPreparer calls. */
    public final void applyOverride(Context context, String givenJson, String language) {
        loadDictionary(context, givenJson, language);
    }

    public final void loadDictionary(Context context, String givenJson, String language) {
        HashMap errorMessages = new HashMap();
        HashMap strings = new HashMap();
        String prefKey = Intrinsics.stringPlus("errors_message", language);
        CastMediaLoader loader = CastMediaLoader.getInstance(context);

        if (givenJson != null) {
            loader.saveString(prefKey, givenJson);
        }
        String json = givenJson;
        if (givenJson == null || givenJson.isEmpty()) {
            json = ((SharedPreferences) loader.handle).getString(prefKey, null);
        }
        if (json != null && !json.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // All three objects are required; a missing one throws JSONException, caught
                // below, before anything is collected.
                JSONObject playerUi = jsonObject.getJSONObject("DICTIONARY").getJSONObject("PLAYER_UI");
                JSONObject errorCodesObj = jsonObject.getJSONObject("DICTIONARY").getJSONObject("ERROR_CODES");
                JSONObject errorCodeMapObj = jsonObject.getJSONObject("ERROR_CODE_MAP");
                // Example: ERROR_CODE_MAP {"NET":{"codes":[1001,1002]}} with ERROR_CODES
                // {"NET":"No connection"} maps both 1001 and 1002 to ErrorMessage("No
                // connection"); a code listed under two keys keeps the later one.
                for (Iterator keys = errorCodeMapObj.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();
                    JSONArray codes = errorCodeMapObj.getJSONObject(key).getJSONArray("codes");
                    String msg = errorCodesObj.getString(key);
                    for (int i = 0; i < codes.length(); i++) {
                        errorMessages.put(codes.getInt(i), new ErrorMessage(msg));
                    }
                }
                for (Iterator keys = playerUi.keys(); keys.hasNext(); ) {
                    String key2 = (String) keys.next();
                    strings.put(key2, playerUi.optString(key2));
                }
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }

            // Runs whenever JSON text was found, even after a parse failure, so the live maps are
            // replaced by whatever was collected, possibly nothing.
            this.errorMessages.clear();
            this.errorMessages.putAll(errorMessages);
            this.strings.clear();
            this.strings.putAll(strings);
        }
    }
}
