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

/**
 * Singleton holding error messages keyed by numeric code, UI strings and text direction, all
 * parsed from JSON kept in shared preferences.
 */
public final class ErrorOverrides {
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
        this.messages = this.errorMessages;
        this.overrides = this.errorMessages;
        this.strings = new HashMap();
        this.direction = 0;
    }

    /** Stores a UI string override under its key. */
    public final void putMessage(String key, String value) {
        this.strings.put(key, value);
    }

    /**
     * The first call passes null, so it loads only previously stored JSON, using English for the
     * dictionary.
     */
    public static synchronized ErrorOverrides getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorOverrides();
            instance.loadDictionary(context, (String) null, "en");
            instance.applyDirection(context, (String) null);
        }

        return instance;
    }

    public static synchronized ErrorOverrides peekInstance() {
        return instance;
    }

    /**
     * Falls back to str2 when the key is absent or maps to null.
     */
    public final String getString2(String str, String str2) {
        return (String) (this.strings.get(str) == null ? str2 : this.strings.get(str));
    }

    /** getString2 under the names OfflineStorageDialog and OptionSelectorDialog call. */
    public final String get(String str, String str2) {
        return getString2(str, str2);
    }

    public final String getOverride(String str, String str2) {
        return getString2(str, str2);
    }

    /** getString2 under the names the cast and caption screens call. */
    public final String getString(String str, String str2) {
        return getString2(str, str2);
    }

    public final String lookup(String str, String str2) {
        return getString2(str, str2);
    }

    /** getInstance under the name the player options menu calls. */
    public static ErrorOverrides get(Context context) {
        return getInstance(context);
    }

    /** getInstance under the name the caption search calls. */
    public static ErrorOverrides from(Context context) {
        return getInstance(context);
    }

    public final void applyDirection(Context error, String quality) {
        CastMediaLoader error2 = CastMediaLoader.getInstance(error);

        // A non-null value is stored even when empty; an empty value then falls back to the stored
        // one.
        if (quality != null) {
            error2.saveString("LANGUAGE", quality);
        }

        String json = quality;
        if (quality == null || quality.isEmpty()) {
            json = ((SharedPreferences) error2.handle).getString("LANGUAGE", null);
        }
        // With no JSON the current direction is kept; unparsable JSON resets it to ltr.
        if (json != null && !json.isEmpty()) {
            String direction;
            try {
                direction = (new JSONObject(json)).optString("DIRECTION", "ltr");
            } catch (JSONException error3) {
                Log.getStackTraceString(error3);
                char[] error4 = PlayerUtils.HEX_DIGITS;
                direction = "ltr";
            }

            // 1 for "rtl", 0 for anything else, including a missing DIRECTION.
            this.direction = "rtl".equals(direction) ? 1 : 0;
        }
    }

    /** loadDictionary under the name LoadSpecPreparer calls. */
    public final void applyOverride(Context context, String quality, String language) {
        loadDictionary(context, quality, language);
    }

    public final void loadDictionary(Context error, String quality, String language) {
        HashMap errorMessages = new HashMap();
        HashMap strings = new HashMap();
        // The preference key depends on the language, so each language has its own stored
        // dictionary.
        String errorCodes = Intrinsics.stringPlus("errors_message", language);
        CastMediaLoader errorCodeMap = CastMediaLoader.getInstance(error);

        if (quality != null) {
            errorCodeMap.saveString(errorCodes, quality);
        }
        String json = quality;
        if (quality == null || quality.isEmpty()) {
            json = ((SharedPreferences) errorCodeMap.handle).getString(errorCodes, null);
        }
        if (json != null && !json.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject playerUi = jsonObject.getJSONObject("DICTIONARY").getJSONObject("PLAYER_UI");
                JSONObject errorCodesObj = jsonObject.getJSONObject("DICTIONARY").getJSONObject("ERROR_CODES");
                JSONObject errorCodeMapObj = jsonObject.getJSONObject("ERROR_CODE_MAP");
                for (Iterator keys = errorCodeMapObj.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();
                    JSONArray codes = errorCodeMapObj.getJSONObject(key).getJSONArray("codes");
                    String msg = errorCodesObj.getString(key);
                    // Every code in the group maps to that group's message; a code listed in two
                    // groups keeps the one seen last.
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
                char[] errorCodeHex = PlayerUtils.HEX_DIGITS;
            }

            // The maps are replaced only when JSON was found; otherwise earlier entries stay.
            this.errorMessages.clear();
            this.errorMessages.putAll(errorMessages);
            this.strings.clear();
            this.strings.putAll(strings);
        }
    }
}
