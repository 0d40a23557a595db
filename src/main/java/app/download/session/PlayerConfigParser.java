/*
 * Instances take one of many roles, chosen by the constructor used and recorded in variant, and
 * each role keeps its working object in delegate. The methods for a role cast delegate to that
 * role's type, so calling one on an instance built for another role fails with ClassCastException.
 * The String constructor parses a JSON config, which the getters and buildPlayerConfig read to
 * produce URLs, captions, chapters, posters and a MetaData. Other roles cache playback sessions
 * keyed by name and flag, peek ID3 tags, check work constraints, query a content provider, build
 * emoji font requests and dispatch window insets. getInstance lazily shares one instance whose
 * delegate is the session map.
 */
package app.download.session;

import kotlin.collections.CollectionsKt;

import androidx.core.provider.FontRequest;

import android.content.ClipDescription;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.appcompat.widget.Language;
import player.core.CaptionStyle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.work.impl.constraints.controllers.BatteryChargingController;
import androidx.work.impl.constraints.controllers.BatteryNotLowController;

import com.google.android.material.button.MaterialButtonToggleGroup;

import androidx.work.impl.constraints.controllers.NetworkConnectedController;

import androidx.work.impl.constraints.controllers.NetworkUnmeteredController;
import config.PlayerConfig;
import config.PlayerOptions;
import config.QualityTrackLabels;

import androidx.work.impl.constraints.controllers.StorageNotLowController;

import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.controllers.NetworkMeteredController;

import androidx.work.impl.constraints.controllers.NetworkNotRoamingController;

import androidx.media3.exoplayer.dash.DashMediaSource;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.TransportRuntime;

import androidx.media3.extractor.ExtractorInput;

import androidx.core.provider.FontsContractCompat;

import androidx.media3.extractor.metadata.id3.Id3Decoder;

import androidx.core.view.inputmethod.InputContentInfoCompat;

import androidx.media3.common.C;
import androidx.media3.common.Format;

import androidx.media3.common.Metadata;

import androidx.media3.common.MimeTypes;

import androidx.media3.common.util.ParsableByteArray;

import androidx.media3.common.util.Util;

import lombok.SneakyThrows;

import androidx.media3.exoplayer.util.SntpClient;

import androidx.lifecycle.LifecycleOwner;

import app.model.MetaData;

import androidx.core.util.Pools;

import playback.Caption;
import playback.Chapter;
import playback.Poster;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.core.view.OnApplyWindowInsetsListener;

import state.StateStore;

import androidx.core.view.ViewCompat;

import androidx.core.view.WindowInsetsCompat;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.work.Logger;

import androidx.work.impl.model.WorkSpec;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kotlinx.coroutines.CoroutineDispatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerConfigParser implements androidx.viewpager.widget.ViewPager.OnPageChangeListener, OnApplyWindowInsetsListener, SntpClient.InitializationCallback, Provider {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance; that
     * instance is variant 0 and holds a ConcurrentHashMap.
     */
    public static volatile PlayerConfigParser instance;

    // Selects which role this instance plays; the delegate's type depends on it.
    public int variant;
    /**
     * Working object for the current role; every role-specific method casts it to the type its
     * constructor stored. Variant 24 leaves it null.
     */
    public Object delegate;
    // The same delegate, under the name the input-content role (variant 10) reads it by.
    public Object source;
    // The parsed config (String constructor), under the name the download request reads it by.
    public Object json;

    /**
     * Stores any delegate under any variant and mirrors it into source; the CoroutineDispatcher
     * (20), MaterialButtonToggleGroup (26) and LifecycleOwner (14) constructors all route here.
     */
    public PlayerConfigParser(Object delegate, int variant) {
        this.variant = variant;
        this.delegate = delegate;
        this.source = delegate;
    }

    /**
     * Maps a variant to its delegate: 12 gets an AudioAttributes.Builder, 16 the no-frames
     * predicate, 24 nothing, 18 a StateStore, 19 a scratch buffer, and every other value a fresh
     * ConcurrentHashMap. reserved is ignored, so getInstance's (0, 0) yields the map.
     */
    public PlayerConfigParser(int variant, int reserved) {
        this.variant = variant;
        if (variant != 12) {
            if (variant != 16) {
                if (variant != 24) {
                    if (variant != 18) {
                        if (variant != 19) {
                            delegate = new ConcurrentHashMap<>();
                            // the shared session cache, also under the name LoadSpecPreparer puts into
                            source = delegate;
                            return;
                        }
                        // Ten bytes hold exactly one ID3v2 header, which peekId3Data reads into
                        // this buffer on each pass.
                        delegate = new ParsableByteArray(10);
                        return;
                    }
                    delegate = new StateStore(0);
                    return;
                }
                // Variant 24, reached from the RendererCapabilities constructor, keeps delegate
                // null; supportsFormat reads only its Format argument.
                return;
            }
            delegate = Id3Decoder.NO_FRAMES_PREDICATE;
            return;
        }
        delegate = new AudioAttributes.Builder();
    }

    /**
     * Parses once; every config getter reads this JSONObject. A null string throws JSONException
     * like malformed JSON does, so callers catch one exception type for both.
     */
    public PlayerConfigParser(String configJSONAsString) throws JSONException {
        variant = 29;
        if (configJSONAsString == null) throw new JSONException("null not allowed");
        delegate = new JSONObject(configJSONAsString);
        source = delegate;
        json = delegate;
    }

    /**
     * owner is ignored; the pool holds at most five released instances.
     */
    public PlayerConfigParser(Object owner) {
        variant = 15;
        delegate = new Pools.SimplePool<>(5);
    }

    public PlayerConfigParser(View view) {
        variant = 9;
        // Both window-insets constructors share variant 9, with a WindowInsetsControllerCompat, or
        // whatever ViewCompat returns for the view, as delegate.
        delegate = ViewCompat.getWindowInsetsController(view);
    }

    public PlayerConfigParser(WindowInsetsController controller) {
        variant = 9;
        delegate = WindowInsetsControllerCompat.toWindowInsetsControllerCompat(controller);
    }

    /**
     * Variant 23: the list is read by areAllConstraintsMet, which casts each element to
     * ConstraintController.
     */
    public PlayerConfigParser(List controllers) {
        variant = 23;
        delegate = controllers;
    }

    public PlayerConfigParser(Trackers trackers) {
        // Seven controllers; the four network ones share one network state tracker and differ only
        // in which network condition each tests.
        this(CollectionsKt.listOf(new ConstraintController[]{
                new BatteryChargingController(trackers.getBatteryChargingTracker()),
                new BatteryNotLowController(trackers.getBatteryNotLowTracker()),
                new StorageNotLowController(trackers.getStorageNotLowTracker()),
                new NetworkConnectedController(trackers.getNetworkStateTracker()),
                new NetworkUnmeteredController(trackers.getNetworkStateTracker()),
                new NetworkNotRoamingController(trackers.getNetworkStateTracker()),
                new NetworkMeteredController(trackers.getNetworkStateTracker())}));
    }

    public PlayerConfigParser(RendererCapabilities capabilities) {
        // capabilities is ignored; the instance is variant 24 with no delegate.
        this(24, 0);
    }

    /**
     * marker is ignored; API 28 and above get the API28 helper, lower levels the API19 one, and
     * generateFontRequestFrom asks it for signing signatures.
     */
    public PlayerConfigParser(int marker) {
        variant = 11;
        delegate = Build.VERSION.SDK_INT >= 28 ? new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28() : new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API19();
    }

    public PlayerConfigParser(Uri contentUri, ClipDescription description, Uri linkUri) {
        variant = 10;
        // The same wrapper ContentCommitConnection builds, so ViewListener reads both alike.
        delegate = new app.input.InputContentInfoWrapper(contentUri, description, linkUri);
        source = delegate;
    }

    public PlayerConfigParser(Context context, Uri uri) {
        variant = 8;
        // Variant 8: the resolver returns null when no provider matches the uri, which query and
        // close both check for; the client stays held until close releases it.
        delegate = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    public PlayerConfigParser(CoroutineDispatcher dispatcher) {
        this(dispatcher, 20);
    }

    public PlayerConfigParser(MaterialButtonToggleGroup group) {
        this(group, 26);
    }

    public PlayerConfigParser(LifecycleOwner owner) {
        this(owner, 14);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a map. The result is variant 0, so clone throws for it and getCachedEntry and
     * evictEntries work on its map.
     */
    public static PlayerConfigParser getInstance() {
        if (instance == null) {
            synchronized (PlayerConfigParser.class) {
                if (instance == null) {
                    instance = new PlayerConfigParser(0, 0);
                }
            }
        }
        return instance;
    }

    public String getTitle () {
        // optString yields an empty string, not null, when title is absent.
        return ((JSONObject) delegate).optString("title");
    }

    public String getDescription() {
        return ((JSONObject) delegate).optString("description");
    }

    /**
     * getJSONArray throws when tech is missing or not an array; the result keeps the JSON order
     * and length.
     */
    public String[] getTechList() throws JSONException {
        JSONArray techList = ((JSONObject) delegate).getJSONArray("tech");
        String[] techListArray = new String[techList.length()];
        for (int i = 0; i < techList.length(); i++) {
            techListArray[i] = techList.getString(i);
        }
        return techListArray;
    }

    public String getWidevineLicenseServer() throws JSONException {
        // Each level, dash, licenseServers and the Widevine key, is required; any missing one
        // throws JSONException.
        JSONObject dash = ((JSONObject) delegate).getJSONObject("dash");
        JSONObject licenseServers = dash.getJSONObject("licenseServers");
        return licenseServers.getString("com.widevine.alpha");
    }

    /**
     * Returns the fallback array serialized back to JSON text, null when the key is absent; a
     * missing dash object throws.
     */
    public String getFallbackLicenseServers() throws JSONException {
        JSONObject dash = ((JSONObject) delegate).getJSONObject("dash");
        if (dash.has("fallbackLicenseServers")) {
            return dash.getJSONArray("fallbackLicenseServers").toString();
        }
        return null;
    }

    /** The DASH manifest URL, under the name ManifestCallback calls. */
    public String getBaseUrl() throws JSONException {
        return getManifestUrl("dash");
    }

    /** getManifestUrl under the name the offline preparation (dispatch TaskRunnable 18) calls. */
    public String urlFor(String tech) throws JSONException {
        return getManifestUrl(tech);
    }

    public String getManifestUrl(String tech) throws JSONException {
        // Only the dash and h6 keys are looked up: getManifestUrl("hls"), or a tech absent from
        // the config, returns an empty string. A present tech object without manifest throws.
        if ("dash".equals(tech) || "h6".equals(tech)) {
            if (((JSONObject) delegate).has(tech)) {
                JSONObject techObject = ((JSONObject) delegate).getJSONObject(tech);
                return techObject.getString("manifest");
            }
        }
        return "";
    }

    public long getDurationMs() {
        // Missing duration reads as 0; 1000L widens before multiplying, so 3600 seconds becomes
        // 3600000 ms without int overflow.
        return ((JSONObject) delegate).optInt("duration") * 1000L;
    }

    public String[] getPosterUrls () throws JSONException {
        // Null when there is no posters array; otherwise each entry must be an object with url, or
        // JSONException propagates.
        JSONArray posters = ((JSONObject) delegate).optJSONArray("posters");
        if(posters == null) return null;

        String[] posterArr = new String[posters.length()];
        for (int i = 0; i < posters.length(); i++) {
            posterArr[i] = posters.getJSONObject(i).getString("url");
        }
        return posterArr;
    }

    public Language getLanguage () {
        // Starts from the default Language, which is returned unchanged when the language key is
        // missing or its contents can't be read as an object.
        Language language = new Language();
        if(((JSONObject) delegate).has("language")) {
            try {
                JSONObject languageJson = ((JSONObject) delegate).getJSONObject("language");
                String languageId = languageJson.optString("id");
                String languageName = languageJson.optString("name");
                String languageCode = languageJson.optString("language");
                String languageHash = languageJson.optString("hash");
                // NOTE: Only supports rtl and ltr directions.
                String direction = languageJson.optString("direction");
                // The comparison is case-sensitive, so "RTL", an empty value or a missing
                // direction all map to LTR.
                int languageDir = "rtl".equals(direction) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;

                language = new Language(languageDir, languageId, languageName, languageCode, languageHash);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
        return language;
    }

    // addCaptions, getManifestUrl and getWidevineLicenseServer under the names DashPlaybackSource calls
    public ArrayList<Caption> parseCaptions(ArrayList<Caption> captions) throws JSONException {
        // All three wrappers pass straight through, so they share addCaptions' null returns and
        // exceptions.
        return addCaptions(captions);
    }

    public String getUrl(String tech) throws JSONException {
        return getManifestUrl(tech);
    }

    public String getLicenseUrl() throws JSONException {
        return getWidevineLicenseServer();
    }

    /** addCaptions under the name ManifestCallback calls. */
    public ArrayList<Caption> addCaptionsTo(ArrayList<Caption> captions) throws JSONException {
        return addCaptions(captions);
    }

    /**
     * Returns null either when the config has no captions or when the list passed in is null;
     * callers must handle both. Entries are appended to the list passed in, and a missing url,
     * lang or label throws JSONException.
     */
    /** addCaptions under the name the cast loader calls. */
    public ArrayList<Caption> collectCaptions(ArrayList<Caption> captions) throws JSONException {
        return addCaptions(captions);
    }

    /** addCaptions for the expanded cast controls: a captions list that can't be read leaves the list empty. */
    public void fillTracks(ArrayList captions) {
        try {
            addCaptions(captions);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    /** buildPlayerConfig for the expanded cast controls: null when the config can't be built. */
    public MetaData parse(String altTitle, HashMap<String, Object> optionsToSkip, String scrubbingPreviewUrl, Poster adsPoster) {
        try {
            return buildPlayerConfig(altTitle, optionsToSkip, scrubbingPreviewUrl, adsPoster);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Appends to and returns the caller's own list, so a list already holding one caption gains
     * every config caption after it. isDefault defaults to false, and a missing captionName is
     * tolerated and passed as null.
     */
    @SneakyThrows
    public ArrayList<Caption> addCaptions (ArrayList<Caption> captions) throws JSONException {
        JSONArray captionsArray = ((JSONObject) delegate).optJSONArray("captions");
        if(captionsArray == null) {
            return null;
        } else {
            if(captions == null) {
                return null;
            }
            for (int i = 0; i < captionsArray.length(); i++) {
                JSONObject captionsObject = captionsArray.getJSONObject(i);
                boolean isDefault = captionsObject.optBoolean("isDefault", false);
                String captionName = null;
                try {
                    captionName = captionsObject.getString("captionName");
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
                Caption caption = new Caption(
                    captionsObject.getString("url"),
                    captionsObject.getString("lang"),
                    captionsObject.getString("label"),
                    isDefault,
                        captionName
                );
                captions.add(caption);
            }
        }
        return captions;
    }

    /** addChapters under the name ManifestCallback calls. */
    public ArrayList<Chapter> addChaptersTo(ArrayList<Chapter> chapters) throws JSONException {
        return addChapters(chapters);
    }

    /**
     * Appends to the caller's list and returns it; a null list throws NullPointerException once
     * any chapter exists. Missing title or startTime become empty strings, but an entry that isn't
     * an object throws.
     */
    public ArrayList<Chapter> addChapters (ArrayList<Chapter> chapters) throws JSONException {
        JSONArray chaptersArray = ((JSONObject) delegate).optJSONArray("chapters");
        if(chaptersArray != null) {
            for (int i = 0; i < chaptersArray.length(); i++) {
                JSONObject chaptersObject = chaptersArray.getJSONObject(i);
                String chapterTitle = "";
                try {
                    chapterTitle = chaptersObject.getString("title");
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
                String chapterStartTime = "";
                try {
                    chapterStartTime = chaptersObject.getString("startTime");
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                Chapter chapter = new Chapter(chapterTitle, chapterStartTime);
                chapters.add(chapter);
            }
        }
        return chapters;
    }

    /**
     * Missing playerConfig or options are treated as empty objects, so every option falls back to
     * its default. Entries in optionsToSkip are written into options and override config values;
     * when options exists, this writes into the parsed config itself, so later calls on this
     * instance see them too.
     */
    @SneakyThrows
    public MetaData buildPlayerConfig(String altTitle, HashMap<String, Object> optionsToSkip, String scrubbingPreviewUrl, Poster adsPoster) {
        JSONObject playerConfigValues = ((JSONObject) delegate).optJSONObject("playerConfig");
        if (playerConfigValues == null) {
            playerConfigValues = new JSONObject();
        }
        JSONObject options = playerConfigValues.optJSONObject("options");
        if (options == null) {
            options = new JSONObject();
        }
        if (optionsToSkip != null) {
            for (Map.Entry<String, Object> entry : optionsToSkip.entrySet()) {
                options.put(entry.getKey(), entry.getValue());
            }
        }

        // Each entry goes through toString then parseDouble, so numbers and numeric strings both
        // work: [1, "1.5"] gives [1.0, 1.5]. A non-numeric entry throws NumberFormatException.
        JSONArray optsArray = options.optJSONArray("playbackSpeedOptions");
        if(optsArray == null) optsArray = new JSONArray();
        ArrayList<Double> customPlaybackSpeeds = new ArrayList<>();
        for (int i = 0; i < optsArray.length(); i++) {
            String valueAsString = optsArray.get(i).toString();
            double speedAsDecimal = Double.parseDouble(valueAsString);
            customPlaybackSpeeds.add(speedAsDecimal);
        }

        // audioOnly is required; its absence throws JSONException out of this method.
        boolean isAudioOnly = ((JSONObject) delegate).getBoolean("audioOnly");

        boolean enableSaveOffline = options.optBoolean("enableSaveOffline", true);


        String primaryColor = options.optString("primaryColor", "#FF4081");

        Boolean showTimeText = options.optBoolean("showTimeText", true);
        Boolean showPlayPauseBtn = options.optBoolean("showPlayPauseBtn", true);
        Boolean showProgressBar = options.optBoolean("showProgressBar", true);
        Boolean showSpeedControl = options.optBoolean("showSpeedControl", true);
        Boolean showQualityControl = options.optBoolean("showQualityControl", true);
        Boolean showCaptionsControl = options.optBoolean("showCaptionsControl", true);
        Boolean showOptionToSearchCaptions = options.optBoolean("enableCaptionSearch", true);
        Boolean showFullScreenControl = options.optBoolean("showFullScreen", true);
        Boolean showVolumeControl = options.optBoolean("showVolume", true);
        Boolean showForwardControl = options.optBoolean("showForward", true);
        Boolean showBackwardControl = options.optBoolean("showBackward", true);

        Boolean enableHideControls = options.optBoolean("hideControlsOnPause", false);
        Boolean enableLockScreenControl = options.optBoolean("enableLockControls", true);
        Boolean showDoubleTapControl = options.optBoolean("enableDoubleTapSkip", true);
        Boolean automaticallyResumePlaybackFromLocalStorage = options.optBoolean("enableAutoResumeLocal", true);
        Boolean confirmBeforeAutomaticallyResuming = options.optBoolean("confirmBeforeAutoResume", true);
        // Seconds to milliseconds: the default 10 gives 10000.
        int defaultSkipTime = options.optInt("skipDuration", 10) * 1000;
        Boolean showReplayAtEnd = options.optBoolean("showReplayAtEnd", true);

        Boolean showScrubbingPreview = options.optBoolean("showScrubbingPreview", false);
        Boolean enableChapters = options.optBoolean("showChapters", true);

        Boolean enablePip = options.optBoolean("enablePiP", false);
        Boolean enableChromecast = options.optBoolean("enableChromecast", false);
        Boolean enableChromecastNotDiscoveringDevices = options.optBoolean("showCastWhenDeviceReady", false);
        Boolean isAirPlayEnabled = false;
        Boolean conserveSpeedAcrossSession = options.optBoolean("conserveSpeedAcrossSession", false);
        Boolean conserveSelectedCaptionLanguageAcrossSession = options.optBoolean("conserveSelectedCaptionLanguage", false);


        ArrayList<String> propsToRemove = new ArrayList<String>();
        JSONArray collapseInSettings = options.optJSONArray("collapseInSettings");
        // Extra hidden entries are added only when collapseInSettings is non-empty; a missing or
        // empty array leaves the list empty whatever the flags say.
        boolean isEnteringDefaultCollapse = (collapseInSettings == null || collapseInSettings.length() == 0);
        if (!isEnteringDefaultCollapse) {
            for (int i = 0; i < collapseInSettings.length(); i++) {
                String val = collapseInSettings.getString(i);
                propsToRemove.add(val);
            }
            // With ["speed"], enableReportBug true and ralroniaBranding absent, the list becomes
            // ["speed", "feedback", "aboutPlayer"].
            boolean enableReportBug = options.optBoolean("enableReportBug", false);
            if(enableReportBug) {
                propsToRemove.add("feedback");
            }

            // Read from the top-level config, not options, and defaults to true when absent.
            boolean enableVdoBranding = ((JSONObject) delegate).optBoolean("ralroniaBranding", true);
            if(enableVdoBranding) {
                propsToRemove.add("aboutPlayer");
            }

        }

        // Any missing piece throws JSONException and selects the default separator with kbps and
        // MB labels. A separator that isn't a string, or label that isn't an array, throws
        // ClassCastException, which this catch doesn't take.
        QualityTrackLabels qualityLabels;
        try {
            JSONObject qualityTrackLabels = options.getJSONObject("qualityTrackLabels");
            String separator = (String) qualityTrackLabels.get("separator");
            JSONArray labelsArray = (JSONArray) qualityTrackLabels.get("label");
            ArrayList<String> labelsList = new ArrayList<String>();
            for (int i = 0; i < labelsArray.length(); i++) {
                labelsList.add(labelsArray.getString(i));
            }
            qualityLabels = new QualityTrackLabels(separator, labelsList);
        } catch (JSONException e) {
            ArrayList<String> labelsList = CollectionsKt.arrayListOf(new String[]{"kbps", "MB"});
            qualityLabels = new QualityTrackLabels("•", labelsList);
        }

        // Null when captionGlobalStyles is absent. Missing color fields become empty strings, and
        // a malformed padding string throws NumberFormatException past this catch.
        CaptionStyle captionGlobalStyles;
        try {
            JSONObject globalStyles = options.getJSONObject("captionGlobalStyles");
            String color = globalStyles.optString("color");
            String bkgColor = globalStyles.optString("backgroundColor");
            String padding = globalStyles.optString("padding");
            // optDouble yields NaN for a missing key, so absent font sizes arrive as NaN.
            float maxFontSize = (float) globalStyles.optDouble("captionMaxFont");
            float defaultFontSize = (float) globalStyles.optDouble("captionScaleFactor");
            float[] paddingMeasures = parsePaddingPx(padding);
            captionGlobalStyles = new CaptionStyle(
                color,
                bkgColor,
                paddingMeasures[0],
                paddingMeasures[1],
                paddingMeasures[2],
                paddingMeasures[3],
                    maxFontSize,
                    defaultFontSize
            );
        } catch (JSONException e) {
            captionGlobalStyles = null;
        }

        PlayerOptions playerOptions = new PlayerOptions(
            primaryColor,
            showTimeText,
            showPlayPauseBtn,
            showProgressBar,
            showSpeedControl,
            showQualityControl,
            showCaptionsControl,
            showOptionToSearchCaptions,
            showFullScreenControl,
            showVolumeControl,
            showForwardControl,
            showBackwardControl,
            enableHideControls,
            enableLockScreenControl,
            showDoubleTapControl,
            automaticallyResumePlaybackFromLocalStorage,
            confirmBeforeAutomaticallyResuming,
            enableSaveOffline,
            defaultSkipTime,
            showReplayAtEnd,

            showScrubbingPreview,
            enableChapters,
            enablePip,
            enableChromecast,

            enableChromecastNotDiscoveringDevices,
            isAirPlayEnabled,

            conserveSpeedAcrossSession,
            conserveSelectedCaptionLanguageAcrossSession,

            propsToRemove,

            customPlaybackSpeeds,
            qualityLabels,
            captionGlobalStyles
        );
        // Set as a field after construction rather than through the constructor; defaults to
        // false.
        playerOptions.conserveQualityAcrossSession = options.optBoolean("conserveQualityAcrossSession", false);
        String playerId = options.optString("id", "");
        String themeId = options.optString("theme", "");
        PlayerConfig playerConfig = new PlayerConfig(
            playerId,
            themeId,
            playerOptions
        );

        // Each config poster needs url and an integer height or JSONException propagates; the list
        // is null only when both the config and adsPoster give none.
        ArrayList<Poster> posters;
        JSONArray inputPosters = ((JSONObject) delegate).optJSONArray("posters");
        if(inputPosters != null) {
            posters = new ArrayList<Poster>();

            for (int i = 0; i < inputPosters.length(); i++) {
                String url = inputPosters.getJSONObject(i).getString("url");
                Integer height = inputPosters.getJSONObject(i).getInt("height");
                Poster poster = new Poster(url, height);

                posters.add(poster);
            }
        } else {
            posters = null;
        }

        // The ads poster always goes last, after the config posters, and creates the list when the
        // config has none.
        if(adsPoster != null) {
            if (posters != null) {
                posters.add(adsPoster);
            } else {
                posters = new ArrayList<Poster>();
                posters.add(adsPoster);
            }
        }
        String title = getTitle();
        long duration = getDurationMs();
        // NaN when aspectRatio is absent.
        double aspectRatio = ((JSONObject) delegate).optDouble("aspectRatio");
        ArrayList<Chapter> chapters = new ArrayList<Chapter>();
        // Chapters is never null here, but captions becomes null when the config has no captions
        // array.
        chapters = addChapters(chapters);
        ArrayList<Caption> captions = new ArrayList<Caption>();
        captions = addCaptions(captions);
        // A non-empty caller URL wins; null or "" keeps the config value, which itself defaults to
        // an empty string.
        String previewUrl = ((JSONObject) delegate).optString("scrubbingPreviewUrl", "");
        if(scrubbingPreviewUrl != null && !scrubbingPreviewUrl.isEmpty()) {
            previewUrl = scrubbingPreviewUrl;
        }
        return new MetaData(
            altTitle,
            title,
            duration,
            aspectRatio,
            isAudioOnly,
            chapters,
            captions,
            posters,
            playerConfig,
            previewUrl
        );
    }

    /**
     * Always returns four values; blank or null input gives zeros, and a value that isn't a number
     * throws NumberFormatException.
     */
    public static float[] parsePaddingPx(String paddingString) {
        float[] defaultPaddingMeasures = {0, 0, 0, 0};

        if (paddingString == null || paddingString.trim().isEmpty()) {
            return defaultPaddingMeasures;
        }

        ArrayList<Float> numericValues = new ArrayList<>();
        paddingString = paddingString.trim();
        // split drops trailing empty pieces, so "4px 8px" gives "4" and " 8", trimmed below; "4 8"
        // without px stays one piece and fails to parse.
        String[] items = paddingString.split("px");

        for (String item : items) {
            float val = Float.valueOf(item.trim());
            numericValues.add(val);
        }

        // One value fills all four slots: "10px" gives [10, 10, 10, 10].
        switch (numericValues.size()) {
            case 1:
                float val = numericValues.get(0);
                defaultPaddingMeasures[0] = val;
                defaultPaddingMeasures[1] = val;
                defaultPaddingMeasures[2] = val;
                defaultPaddingMeasures[3] = val;
                return defaultPaddingMeasures;
            // Two values alternate second then first: "4px 8px" gives [8, 4, 8, 4].
            case 2:
                float v1 = numericValues.get(0);
                float v2 = numericValues.get(1);
                defaultPaddingMeasures[0] = v2;
                defaultPaddingMeasures[1] = v1;
                defaultPaddingMeasures[2] = v2;
                defaultPaddingMeasures[3] = v1;
                return defaultPaddingMeasures;
            case 4:
                defaultPaddingMeasures[0] = numericValues.get(0);
                defaultPaddingMeasures[1] = numericValues.get(1);
                defaultPaddingMeasures[2] = numericValues.get(2);
                defaultPaddingMeasures[3] = numericValues.get(3);
                return defaultPaddingMeasures;
        }

        // Three values, or more than four, match no case and return all zeros: "1px 2px 3px" gives
        // [0, 0, 0, 0].
        return defaultPaddingMeasures;
    }

    @Override
    public final void onInitialized() {
        // Expects a DashMediaSource delegate; C.TIME_UNSET stands in when the SNTP client hasn't
        // initialized.
        DashMediaSource mediaSource = (DashMediaSource) delegate;
        long offsetMs;
        // SntpClient reads the flag and the offset under its own lock.
        {
            offsetMs = SntpClient.isInitialized() ? SntpClient.getElapsedRealtimeOffsetMs() : C.TIME_UNSET;
        }
        // The media source keeps the offset and reprocesses its manifest itself (private to it).
    }

    @Override
    public final void onInitializationFailed(IOException error) {
    }

    /**
     * Uses variant 19's scratch buffer. Walks back-to-back ID3 tags at the peek position, decoding
     * only the first and skipping the rest. Tags with frame lengths 100 and 50 give peekedBytes =
     * 110 + 60 = 170. Stops at end of input or at the first header not starting with the ID3
     * marker.
     */
    public final Metadata peekId3Data(ExtractorInput input, Id3Decoder.FramePredicate framePredicate) throws IOException {
        ParsableByteArray scratch = (ParsableByteArray) delegate;
        Metadata metadata = null;
        int peekedBytes = 0;
        while (true) {
            try {
                input.peekFully(scratch.getData(), 0, Id3Decoder.ID3_HEADER_LENGTH);
            } catch (EOFException e) {
                break;
            }
            scratch.setPosition(0);
            // A mismatch ends the loop before peekedBytes grows, so the bytes peeked for it aren't
            // counted.
            if (scratch.readUnsignedInt24() != Id3Decoder.ID3_TAG) {
                break;
            }
            // Skips the two version bytes and one flags byte of the header.
            scratch.skipBytes(3);
            // The size uses seven bits per byte, as ID3v2 requires, and excludes the ten-byte
            // header, which is added back next.
            int framesLength = scratch.readSynchSafeInt();
            int tagLength = framesLength + Id3Decoder.ID3_HEADER_LENGTH;
            // The header already sits in scratch, so only the frames are peeked after it to form
            // the full tag for decoding.
            if (metadata == null) {
                byte[] tagData = new byte[tagLength];
                System.arraycopy(scratch.getData(), 0, tagData, 0, Id3Decoder.ID3_HEADER_LENGTH);
                input.peekFully(tagData, Id3Decoder.ID3_HEADER_LENGTH, framesLength);
                metadata = new Id3Decoder(framePredicate).decode(tagData, tagLength);
            } else {
                input.advancePeekPosition(framesLength);
            }
            peekedBytes += tagLength;
        }
        // Resetting discards the extra peek from the failed last header, then advancing leaves the
        // peek position exactly past the tags.
        input.resetPeekPosition();
        input.advancePeekPosition(peekedBytes);
        return metadata;
    }

    /**
     * Non-image or missing MIME types are reported as unsupported types; images outside the known
     * list are unsupported subtypes.
     */
    public final int supportsFormat(Format format) {
        String mimeType = format.sampleMimeType;
        if (mimeType != null && MimeTypes.isImage(mimeType)) {
            boolean supported;
            // image/heic on SDK 25 is an unsupported subtype; on SDK 26 it is handled, and AVIF
            // needs SDK 34.
            switch (format.sampleMimeType) {
                case "image/avif":
                    supported = Util.SDK_INT >= 34;
                    break;
                case "image/heic":
                case "image/heif":
                    supported = Util.SDK_INT >= 26;
                    break;
                case "image/jpeg":
                case "image/webp":
                case "image/bmp":
                case "image/png":
                    supported = true;
                    break;
                default:
                    supported = false;
                    break;
            }
            return supported ? RendererCapabilities.create(C.FORMAT_HANDLED, 0, 0, 0) : RendererCapabilities.create(C.FORMAT_UNSUPPORTED_SUBTYPE, 0, 0, 0);
        }
        return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE, 0, 0, 0);
    }

    /**
     * The page-change callbacks do nothing except forward the three-argument scroll to the
     * two-argument overload.
     */
    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {}

    public void onPageScrolled(int position, float offset) {}

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        onPageScrolled(position, offset);
    }

    /**
     * Variant 0, the shared instance's role, throws directly; every other variant defers to
     * Object.clone.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        switch (variant) {
            case 0:
                throw new CloneNotSupportedException();
            default:
                return super.clone();
        }
    }

    /**
     * delegate must be a Provider of a Context; a null package name is rejected rather than
     * returned.
     */
    @Override
    public final Object get() {
        String packageName = ((Context) ((Provider) delegate).get()).getPackageName();
        if (packageName == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return packageName;
    }

    /**
     * Pair compares both members, so the same name with the other flag is a separate entry; null
     * when absent.
     */
    public final PlaybackSession getCachedEntry(String name, boolean flag) {
        Pair pair = new Pair<>(name, flag);
        if (((ConcurrentHashMap) delegate).containsKey(pair)) {
            return (PlaybackSession) ((ConcurrentHashMap) delegate).get(pair);
        }
        return null;
    }

    /**
     * Releases the entry first, then drops every key with its name, whichever flag it was cached
     * under.
     */
    public final void evictEntries(PlaybackSession entry) {
        String name = entry.name;
        entry.release();
        ConcurrentHashMap entries = (ConcurrentHashMap) delegate;
        // ConcurrentHashMap's key iterator tolerates removal during iteration, so removing inside
        // this loop raises no ConcurrentModificationException.
        for (Iterator iterator = entries.keySet().iterator(); iterator.hasNext();) {
            Pair pair = (Pair) iterator.next();
            if (((String) pair.first).equals(name)) {
                entries.remove(pair);
            }
        }
    }

    /**
     * Collects every controller that reports the work as constrained; an empty controller list
     * gives true.
     */
    public final boolean areAllConstraintsMet(WorkSpec workSpec) {
        List controllers = (List) delegate;
        ArrayList unmet = new ArrayList<>();
        for (Object item : controllers) {
            ConstraintController controller = (ConstraintController) item;
            if (controller.isConstrained(workSpec)) {
                unmet.add(item);
            }
        }
        if (!unmet.isEmpty()) {
            // Logs the simple class names joined by commas, for example BatteryNotLowController,
            // NetworkUnmeteredController.
            Logger.get().debug(Logger.tagWithPrefix("WorkConstraintsTracker"), "Work " + workSpec.id + " constrained by "
                    + CollectionsKt.joinToString(unmet, ", ", "", "", -1, "...", controller -> controller.getClass().getSimpleName()));
        }
        return unmet.isEmpty();
    }

    /**
     * A null client from the constructor yields a null cursor instead of an exception.
     */
    public final Cursor query(Uri uri, String[] projection, String[] selectionArgs) {
        ContentProviderClient client = (ContentProviderClient) delegate;
        if (client == null) {
            return null;
        }
        try {
            // The fixed selection has one placeholder, filled from the first selection argument.
            return client.query(uri, projection, "query = ?", selectionArgs, null, null);
        } catch (RemoteException e) {
            Log.w("FontsProvider", "Unable to query the content provider", e);
            return null;
        }
    }

    /**
     * Releases the client from the constructor; with no client it does nothing.
     */
    public final void close() {
        ContentProviderClient client = (ContentProviderClient) delegate;
        if (client != null) {
            client.release();
        }
    }

    /**
     * Both font accessors only cast their argument to FontInfo and ignore delegate.
     */
    public final int getWeight(Object font) {
        return ((FontsContractCompat.FontInfo) font).getWeight();
    }

    public final boolean isItalic(Object font) {
        return ((FontsContractCompat.FontInfo) font).isItalic();
    }

    /**
     * delegate must be a Context, or the IllegalStateException names the missing type.
     */
    public final TransportRuntime build() {
        Context context = (Context) delegate;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        // initialize must run before getInstance, which returns the runtime it sets up.
        TransportRuntime.initialize(context);
        return TransportRuntime.getInstance();
    }

    /**
     * delegate must be the CoordinatorLayout; insets equal to its last recorded ones return
     * unchanged, with no layout request.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        CoordinatorLayout layout = (CoordinatorLayout) delegate;
        if (!Objects.equals(layout.getLastWindowInsets(), insets)) {
            // The layout skips drawing only when there is no top inset to paint and no background.
            boolean drawStatusBarBackground = insets.getSystemWindowInsetTop() > 0;
            layout.setWillNotDraw(!drawStatusBarBackground && layout.getBackground() == null);
            if (!insets.isConsumed()) {
                int childCount = layout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = layout.getChildAt(i);
                    // Children that fit system windows and have a behavior are offered the insets
                    // in order; each gets the previous behavior's result, and the first to consume
                    // stops the loop.
                    if (child.getFitsSystemWindows() && ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).getBehavior() != null
                            && (insets = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).getBehavior().onApplyWindowInsets(layout, child, insets)).isConsumed()) {
                        break;
                    }
                }
            }
            // Runs whenever the insets changed, consumed or not, so children lay out against the
            // new values.
            layout.requestLayout();
        }
        return insets;
    }

    /**
     * delegate must be variant 11's helper; authority and package come from the provider.
     */
    public final FontRequest generateFontRequestFrom(ProviderInfo providerInfo, PackageManager packageManager)
            throws PackageManager.NameNotFoundException {
        String authority = providerInfo.authority;
        String packageName = providerInfo.packageName;
        Signature[] signatures = ((DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper) delegate).getSigningSignatures(packageManager, packageName);
        ArrayList<byte[]> certificates = new ArrayList<>();
        for (Signature signature : signatures) {
            certificates.add(signature.toByteArray());
        }
        // All signatures go into a single certificate set: a provider with two signatures gives
        // one set of two byte arrays.
        List<List<byte[]>> certificateSets = Collections.singletonList(certificates);
        return new FontRequest(authority, packageName, "emojicompat-emoji-font", certificateSets);
    }
}
