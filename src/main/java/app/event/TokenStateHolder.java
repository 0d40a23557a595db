/*
 * A general holder whose kind, fixed at construction, decides what the untyped slots first and
 * second hold and which interface methods make sense on an instance. Each method casts the slots
 * to the types it needs, so calling one on a holder of another kind fails with ClassCastException
 * or NullPointerException. Roles here include a process-wide instance from getInstance (kind 0),
 * value and position arrays (kind 1), a PAT section reader (kind 7), a map of instance creators
 * for constructorFor (kind 13), a WebView cookie adapter (kind 15), a provider, an insets listener
 * and a download request builder.
 */
package app.event;


import androidx.core.graphics.Insets;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.download.DownloadSpec;
import app.download.MediaSpec;
import app.download.session.PlayerConfigParser;
import app.text.PlayerUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import androidx.media3.common.util.ParsableBitArray;

import androidx.media3.common.util.ParsableByteArray;

import androidx.media3.common.util.TimestampAdjuster;

import androidx.media3.extractor.ExtractorOutput;

import androidx.media3.extractor.ts.SectionPayloadReader;

import androidx.media3.extractor.ts.TsExtractor;

import androidx.media3.extractor.ts.TsPayloadReader;

import app.model.DrmConfig;
import app.reflect.typetoken.TypeToken;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;

import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.material.internal.ViewUtils;
import javax.inject.Provider;
import java.util.ArrayDeque;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.cordova.ICordovaCookieManager;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonIOException;
import com.google.gson.internal.$Gson$Types;

import com.google.gson.internal.LinkedTreeMap;

import com.google.gson.internal.ObjectConstructor;

import com.google.gson.internal.UnsafeAllocator;


public final class TokenStateHolder implements SectionPayloadReader, Provider, OnApplyWindowInsetsListener, ICordovaCookieManager {
    public static TokenStateHolder instance;
    /**
     * Role selector; toString and clone switch on it, and the other methods rely on the
     * constructor having filled the slots as they expect.
     */
    public final int kind;
    /**
     * getInstance's holder keeps its Context here, and PlayIntegrityHelper clears second on that
     * same instance after a failure.
     */
    public Object first;
    public Object second;

    public TokenStateHolder(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 15: second holds the process-wide CookieManager, and file-scheme and third-party
     * cookies are accepted for the given WebView before any cookie call.
     */
    public TokenStateHolder(WebView webView) {
        this.kind = 15;
        this.first = webView;
        CookieManager cookieManager = CookieManager.getInstance();
        this.second = cookieManager;
        cookieManager.setAcceptFileSchemeCookies(true);
        ((CookieManager) this.second).setAcceptThirdPartyCookies((WebView) this.first, true);
    }

    /**
     * Kind 13: first is the map read by constructorFor, looked up by Type and by raw Class.
     */
    public TokenStateHolder(Map map) {
        this.kind = 13;
        this.first = map;
        this.second = null;
    }

    /**
     * Copies parallel lists into primitive arrays; positions must have at least as many elements
     * as colors, extra positions are ignored, and a null element throws NullPointerException on
     * unboxing.
     */
    public TokenStateHolder(ArrayList colors, ArrayList positions) {
        this.kind = 1;
        int size = colors.size();
        this.first = new int[size];
        this.second = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.first)[i] = ((Integer) colors.get(i)).intValue();
            ((float[]) this.second)[i] = ((Float) positions.get(i)).floatValue();
        }
    }

    /**
     * Two values at positions 0 and 1; the three-value form below adds a middle value at 0.5.
     */
    public TokenStateHolder(int startColor, int endColor) {
        this.kind = 1;
        this.first = new int[]{startColor, endColor};
        this.second = new float[]{0.0f, 1.0f};
    }

    public TokenStateHolder(int startColor, int centerColor, int endColor) {
        this.kind = 1;
        this.first = new int[]{startColor, centerColor, endColor};
        this.second = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * Kind 7 reads a PAT: the 4-byte ParsableBitArray is reused as scratch for one program entry at a
     * time.
     */
    public TokenStateHolder(TsExtractor extractor) {
        this.kind = 7;
        this.second = extractor;
        this.first = new ParsableBitArray(new byte[4]);
    }

    /**
     * Lazily creates one kind-0 holder storing the first Context passed; later calls return that
     * same instance whatever context they pass.
     */
    public static TokenStateHolder getInstance(Context context) {
        synchronized (TokenStateHolder.class) {
            if (instance == null) {
                instance = new TokenStateHolder(context, 0);
            }
        }
        return instance;
    }

    @Override
    public final void init(TimestampAdjuster timestampAdjuster, ExtractorOutput output, TsPayloadReader.TrackIdGenerator idGenerator) {
    }

    @Override
    public final void consume(ParsableByteArray byteReader) {
        // Table id 0 marks a PAT; any other table is ignored.
        if (byteReader.readUnsignedByte() != 0) {
            return;
        }
        // The top bit of this byte is the section syntax indicator; without it the section is
        // dropped.
        if ((byteReader.readUnsignedByte() & 128) == 0) {
            return;
        }
        // Skips the rest of the section length plus the stream id, version, section number and
        // last section number fields, leaving only program entries.
        byteReader.skipBytes(6);
        // Example: 12 bytes left give 3 entries; a trailing group of fewer than 4 bytes is never
        // read.
        int entryCount = byteReader.bytesLeft() / 4;
        for (int entry = 0; entry < entryCount; entry++) {
            // Each 4-byte entry: 16-bit number, 3 reserved bits, 13-bit PID
            byteReader.readBytes(((ParsableBitArray) this.first).data, 0, 4);
            ((ParsableBitArray) this.first).setPosition(0);
            int number = ((ParsableBitArray) this.first).readBits(16);
            ((ParsableBitArray) this.first).skipBits(3);
            // Program number 0 carries the network PID rather than a PMT, so its 13 bits are
            // skipped.
            if (number == 0) {
                ((ParsableBitArray) this.first).skipBits(13);
            } else {
                int pid = ((ParsableBitArray) this.first).readBits(13);
                // A PID already mapped keeps its reader, so duplicate entries neither replace it
                // nor raise remainingPmtCount twice.
                // The PMT reader for this PID is registered in TsExtractor's reader table (and the
                // PAT reader dropped there outside HLS mode), which
                // media3 keeps private: its own PAT reader does that part.
            }
        }
        TsExtractor tsExtractor = (TsExtractor) this.second;
    }

    /**
     * Clears both slots; methods that dereference a slot then throw NullPointerException.
     */
    public final void reset() {
        this.first = null;
        this.second = null;
    }

    /**
     * Chooses how to instantiate a type: a no-arg constructor if the raw class declares one,
     * private ones included, otherwise a default implementation for map and collection types,
     * otherwise allocation without any constructor. Failures inside the returned constructors
     * surface only when they are invoked, wrapped in RuntimeException or as JsonIOException.
     */
    public final ObjectConstructor constructorFor(TypeToken typeKey) {
        ObjectConstructor constructor;
        Type type = typeKey.type;
        // These casts throw ClassCastException if the map holds something other than an
        // InstanceCreator for the type or its raw class.
        InstanceCreator.class.cast(((Map) this.first).get(type));
        InstanceCreator.class.cast(((Map) this.first).get(typeKey.rawType));
        Class cls = typeKey.rawType;
        try {
            // Interfaces and EnumSet declare no no-arg constructor, so this throws for them and
            // the fallbacks below are tried.
            Constructor declaredConstructor = cls.getDeclaredConstructor(new Class[0]);
            // Non-public no-arg constructors are made accessible so the constructor below can
            // call them.
            if (!declaredConstructor.isAccessible()) {
                declaredConstructor.setAccessible(true);
            }
            constructor = () -> {
                try {
                    return declaredConstructor.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Failed to invoke " + declaredConstructor + " with no args", e);
                }
            };
        } catch (NoSuchMethodException e) {
            constructor = null;
        }
        if (constructor != null) {
            return constructor;
        }
        if (!Collection.class.isAssignableFrom(cls)) {
            if (!Map.class.isAssignableFrom(cls)) {
                // Any other class is allocated without running a constructor, so field
                // initializers and constructor logic are skipped.
                return () -> {
                    try {
                        return UnsafeAllocator.INSTANCE.newInstance(cls);
                    } catch (Exception e) {
                        throw new RuntimeException("Unable to create an instance of " + type, e);
                    }
                };
            }
            // Checked from most to least specific, since a ConcurrentNavigableMap is also a
            // ConcurrentMap and a SortedMap.
            if (!ConcurrentNavigableMap.class.isAssignableFrom(cls)) {
                if (!ConcurrentMap.class.isAssignableFrom(cls)) {
                    if (!SortedMap.class.isAssignableFrom(cls)) {
                        // Maps whose key type is not a String get a different factory
                        if (type instanceof ParameterizedType) {
                            Type keyType = ((ParameterizedType) type).getActualTypeArguments()[0];
                            Type canonicalize = $Gson$Types.canonicalize(keyType);
                            Class rawClass = $Gson$Types.getRawType(canonicalize);
                            canonicalize.hashCode();
                            // Example: Map<Integer, Object> gets a LinkedHashMap, while
                            // Map<String, Object> or a raw Map falls through to LinkedTreeMap.
                            if (!String.class.isAssignableFrom(rawClass)) {
                                return () -> new LinkedHashMap();
                            }
                        }
                        return () -> new LinkedTreeMap();
                    }
                    return () -> new TreeMap();
                }
                return () -> new ConcurrentHashMap();
            }
            return () -> new ConcurrentSkipListMap();
        }
        // SortedSet comes before Set for the same reason as the map order; types that are neither
        // sets nor queues end with ArrayList.
        if (SortedSet.class.isAssignableFrom(cls)) {
            return () -> new TreeSet();
        }
        if (EnumSet.class.isAssignableFrom(cls)) {
            return () -> {
                // The element type is checked when the constructor runs: a raw EnumSet or a
                // non-Class argument throws JsonIOException then, not here.
                Type elementType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : null;
                if (elementType instanceof Class) {
                    return EnumSet.noneOf((Class) elementType);
                }
                throw new JsonIOException("Invalid EnumSet type: " + type);
            };
        } else if (Set.class.isAssignableFrom(cls)) {
            return () -> new LinkedHashSet();
        } else {
            if (Queue.class.isAssignableFrom(cls)) {
                return () -> new ArrayDeque();
            }
            return () -> new ArrayList();
        }
    }


    @Override
    public final Object get() {
        // Kind-specific provider: builds a fresh MetadataBackendRegistry from the two held providers on
        // every call.
        return MetadataBackendRegistry_Factory.newInstance((Context) ((Provider) this.first).get(), ((Provider) this.second).get());
    }

    /**
     * Bottom-sheet insets: first is the callback, second the padding captured before any insets
     * were applied, so repeated calls add insets to the original values rather than stacking them.
     * (Window insets for material's ViewUtils.doOnApplyWindowInsets, whose callback applies them.)
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        ViewUtils.OnApplyWindowInsetsListener callback = (ViewUtils.OnApplyWindowInsetsListener) this.first;
        ViewUtils.RelativePadding initialPadding = (ViewUtils.RelativePadding) this.second;
        int start = initialPadding.start;
        int end = initialPadding.end;
        int bottom = initialPadding.bottom;
        // getClass() makes a missing callback fail here with NullPointerException before the view
        // is touched.
        callback.getClass();
        Insets systemInsets = windowInsets.getInsets(7);
        Insets gestureInsets = windowInsets.getInsets(32);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int leftMargin = marginLayoutParams.leftMargin;
        int left = systemInsets.left;
        boolean changed = false;
        int rightMargin = marginLayoutParams.rightMargin;
        int right = systemInsets.right;
        if (changed) {
            view.setLayoutParams(marginLayoutParams);
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        // The material callback applies the insets to padding and margins itself (the behavior's
        // inset flags are private to it, so nothing above changes them).
        return callback.onApplyWindowInsets(view, windowInsets, new ViewUtils.RelativePadding(initialPadding));
    }

    /**
     * The cookie methods need second to be a CookieManager, as the WebView constructor sets it.
     */
    @Override
    public final void setCookiesEnabled(boolean accept) {
        ((CookieManager) this.second).setAcceptCookie(accept);
    }

    @Override
    public final void setCookie(String url, String value) {
        ((CookieManager) this.second).setCookie(url, value);
    }

    @Override
    public final String getCookie(String url) {
        return ((CookieManager) this.second).getCookie(url);
    }

    /**
     * Passing null gives removeAllCookies no completion callback, so the removal is not awaited.
     */
    @Override
    public final void clearCookies() {
        ((CookieManager) this.second).removeAllCookies(null);
    }

    /**
     * flush writes the in-memory cookie store to persistent storage.
     */
    @Override
    public final void flush() {
        ((CookieManager) this.second).flush();
    }

    /**
     * getInstance uses this form with kind 0 and its Context as first; second stays null.
     */
    public TokenStateHolder(Object first, int kind) {
        this.kind = kind;
        this.first = first;
    }

    /**
     * Argument order is second before first.
     */
    public TokenStateHolder(Object second, Object first, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * Assembles a MediaSpec from the DownloadSpec in second and the id string in first;
     * JSONException is thrown when options are empty or when options, fallback servers or
     * positions are not valid JSON.
     */
    public final MediaSpec buildRequest() throws JSONException {
        String type = ((DownloadSpec) this.second).getValue("dss.type");
        String location = ((DownloadSpec) this.second).getValue("dss.loc");
        String manifest = ((DownloadSpec) this.second).getValue("dss.manf");
        String license = ((DownloadSpec) this.second).getValue("dss.lic");
        String fallbackServers = ((DownloadSpec) this.second).getValue("dss.fbservers");
        ArrayList servers = new ArrayList();
        if (fallbackServers != null) {
            JSONArray serverArray = new JSONArray(fallbackServers);
            for (int i = 0; i < serverArray.length(); i++) {
                servers.add(serverArray.getString(i));
            }
        }
        String licenseTokenParams = ((DownloadSpec) this.second).getValue("dss.lictokenparams");
        String meta = ((DownloadSpec) this.second).getValue("dss.meta");
        // Example: a manifest path ending in /v/index.mpd gives "index.mpd" and originalName
        // "index.mpd.ori"; a null manifest makes Uri.parse throw NullPointerException.
        String lastPathSegment = Uri.parse(manifest).getLastPathSegment();
        String originalName = lastPathSegment + ".ori";
        PlayerConfigParser playerConfigParser = new PlayerConfigParser(meta);
        String title = playerConfigParser.getTitle();
        String description = playerConfigParser.getDescription();
        long durationMs = playerConfigParser.getDurationMs();
        // Null unless the metadata JSON has the key, so an absent id stays distinct from an empty
        // one.
        String integrityCloudId = ((JSONObject) playerConfigParser.json).has("integrityCloudId") ? ((JSONObject) playerConfigParser.json).optString("integrityCloudId") : null;
        DrmConfig drmConfig = new DrmConfig(3, (String) this.first, title, description, durationMs);
        String options = ((DownloadSpec) this.second).getValue("dss.dlopts");
        // Options are required and must hold an integer array under "tids", copied in order into
        // tids.
        if (PlayerUtils.isNullOrEmpty(options)) {
            throw new JSONException("empty options");
        }
        JSONObject optionsObject = new JSONObject(options);
        JSONArray trackIds = optionsObject.getJSONArray("tids");
        int[] tids = new int[trackIds.length()];
        for (int i = 0; i < trackIds.length(); i++) {
            tids[i] = trackIds.getInt(i);
        }
        String positions = ((DownloadSpec) this.second).getValue("dss.pos");
        String latestPosition = null;
        if (!PlayerUtils.isNullOrEmpty(positions)) {
            // Keys end in "_<index>"; the entry with the highest index wins
            JSONObject positionObject = new JSONObject(positions);
            Iterator keys = positionObject.keys();
            int highestIndex = -1;
            String latestKey = null;
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Example: keys p_0, p_3 and p_1 give indexes 0, 3 and 1, so p_3's value is
                // chosen; a later key with an equal index does not replace an earlier one, and a
                // key without an underscore or with a non-number after it throws.
                int index = Integer.parseInt(key.split("_")[1]);
                if (index > highestIndex) {
                    highestIndex = index;
                    latestKey = key;
                }
            }
            if (latestKey != null) {
                latestPosition = positionObject.getString(latestKey);
            }
        }
        // Last path segment of the chosen position, or null when no position was stored.
        String positionName = latestPosition != null ? Uri.parse(latestPosition).getLastPathSegment() : null;
        return new MediaSpec((String) this.first, type, meta, manifest, license, servers, licenseTokenParams, latestPosition, location, positionName, lastPathSegment, originalName, drmConfig, tids, integrityCloudId);
    }

    @Override
    public final String toString() {
        // Kind 4 prints both slots as strings and kind 13 prints its map; other kinds use
        // Object.toString.
        switch (this.kind) {
            case 4:
                return ((String) this.first) + ", " + ((String) this.second);
            case 13:
                return ((Map) this.first).toString();
            default:
                return super.toString();
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // The kind-0 instance from getInstance always refuses cloning; other kinds defer to
        // Object.clone.
        switch (this.kind) {
            case 0:
                throw new CloneNotSupportedException();
            default:
                return super.clone();
        }
    }

    public TokenStateHolder(int kind, Object value) {
        this.kind = kind;
    }

    public TokenStateHolder(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
