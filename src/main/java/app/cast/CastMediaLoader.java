/*
 * Loads media onto a Cast receiver and keeps small preference-backed records, all through one
 * untyped handle whose real type depends on the constructor: a SharedPreferences from the Context
 * constructor, or whatever object the other constructor receives. readLanguage and saveString
 * treat the handle as preferences, the fetch callbacks treat it as a CastPlayer, and openChannel
 * treats it as a ParcelFileDescriptor, so each method works only on an instance built with the
 * matching handle. On a successful metadata fetch, onFetched turns the metadata into a stream URL,
 * caption tracks, a poster and custom data, then sends one load request to the player's remote
 * client. Failures are posted to the player's handler as ErrorNotifier tasks.
 */
package app.cast;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.widget.Language;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch2.TaskDispatcher;
import app.download.session.PlayerConfigParser;
import app.license.LicenseUtils;
import playback.Caption;
import app.model.MetaData;
import app.model.PlayerError;
import app.player.MetadataSource;
import app.player2.PlaybackInfo;
import app.text.PlayerUtils;

public final class CastMediaLoader
        implements MetadataSource, MetaFetcher.Callback, app.player.ShutterCallback {
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static CastMediaLoader instance;
    public final Object handle;

    /**
     * Builds the instance from context on the first call only; later calls return the same object
     * and ignore their argument.
     */
    public static CastMediaLoader getInstance(Context context) {
        if (instance == null) {
            instance = new CastMediaLoader(context);
        }
        return instance;
    }

    /**
     * Returns the Language stored as JSON under the key uri. It returns null when nothing is
     * stored, when the JSON does not parse, or when no errors_message entry exists for its
     * language code. Missing fields become empty strings through optString.
     */
    public final Language readLanguage(String uri) {
        Language language = null;
        SharedPreferences prefs = (SharedPreferences) this.handle;
        String stored = prefs.getString(uri, null);
        if (stored != null) {
            try {
                JSONObject json = new JSONObject(stored);
                String id = json.optString("id");
                String name = json.optString("name");
                String languageCode = json.optString("language");
                String hash = json.optString("hash");
                // Any direction value other than exactly rtl, including a missing one, gives
                // left-to-right.
                int direction = View.LAYOUT_DIRECTION_LTR;
                if ("rtl".equals(json.optString("direction"))) {
                    direction = View.LAYOUT_DIRECTION_RTL;
                }
                // The key is errors_message followed directly by the language code, so en gives
                // errors_messageen; only the key's presence is checked, not its value.
                if (prefs.getString(
                        new StringBuilder("errors_message").append(languageCode).toString(), null) !=
                    null) {
                    language = new Language(direction, id, name, languageCode, hash);
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
                char[] chars = PlayerUtils.chars;
            }
        }
        return language;
    }

    /**
     * Ignores the failure unless cause is the player's current load state, so a reply to an older
     * request cannot report an error against a newer load.
     */
    public final void onFetchFailed(int statusCode, Object cause,
                                   Throwable error) {
        CastPlayer player = (CastPlayer) this.handle;
        if (player.loadState == cause) {
            Log.e("CastVdoPlayer",
                new StringBuilder("not received ").append(error != null ? error.toString() :
                "").toString());
            PlayerError toError;
            int errorCode;
            // Status codes map in order: 400 to 499 gives 5122, and 500 to 599 gives 5123. Any
            // other code gives 5124 when the error is an IOException, else 5120. For example, 503
            // gives 5123 whatever the error is, while 0 with an IOException gives 5124.
            if (statusCode >= 400 && statusCode < 500) {
                errorCode = 5122;
            } else {
                if (statusCode < 500 || statusCode >= 600) {
                    if (error instanceof IOException) {
                        errorCode = 5124;
                    } else {
                        errorCode = 5120;
                    }
                } else {
                    errorCode = 5123;
                }
            }
            toError = new PlayerError(errorCode, "error getting meta data", statusCode);
            // Listener notification runs on the player's handler; eventType 26 falls into
            // ErrorNotifier's default branch.
            player.handler.post(new ErrorNotifier(player,
                toError, 26));
        }
    }

    /**
     * Uses the same staleness check as onFetchFailed, and also does nothing without a remote
     * client to load into.
     */
    public final void onFetched(Object source, String metadata) {
        CastPlayer player = (CastPlayer) this.handle;
        if (player.loadState == source &&
            player.remoteClient != null) {
            Handler handler = player.handler;
            if (player.loadState != null) {
                String protocol;
                try {
                    // pickProtocol and parseDrmConfig share one catch, so a parse failure in
                    // either reports 3104 and stops; the DRM config is stored on the load state
                    // before any URL is built.
                    protocol = CastPlayer.pickProtocol(metadata);
                    player.loadState.source =
                        LicenseUtils.parseDrmConfig(player.loadState.item, metadata);
                } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
                    Log.e("CastVdoPlayer", Log.getStackTraceString(e));
                    PlayerError error = CastPlayer.toError(3104, e);
                    handler.post(new ErrorNotifier(player,
                        error, 2));
                    return;
                }

                // A null protocol is logged as not supported and handed to a TaskDispatcher task
                // with code 8 rather than an ErrorNotifier.
                if (protocol == null) {
                    Log.e("CastVdoPlayer",
                        "not supported");
                    handler.post(new TaskDispatcher(player,
                        8));
                } else {
                    String streamUrl;
                    String licenseUrl;
                    String title;
                    String[] posterUrls;
                    try {
                        // URLs, title and posters are all parsed from the same metadata string;
                        // any failure here reports 3105 and nothing is loaded.
                        Pair<String, String> streamAndLicenseUrls = CastPlayer.buildSourceUrl(
                            metadata, protocol,
                            player.loadState.item);
                        streamUrl = streamAndLicenseUrls.first;
                        licenseUrl = streamAndLicenseUrls.second;
                        title = new PlayerConfigParser(metadata).getTitle();
                        posterUrls =
                            new PlayerConfigParser(metadata).getPosterUrls();
                    } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
                        Log.e("CastVdoPlayer", Log.getStackTraceString(e));
                        PlayerError error = CastPlayer.toError(3105, e);
                        handler.post(new ErrorNotifier(player,
                            error, 1));
                        return;
                    }
                    ArrayList<MediaTrack> mediaTracks = new ArrayList<>();
                    long[] activeIds = new long[1];
                    try {
                        PlayerConfigParser parser = new PlayerConfigParser(metadata);
                        PlaybackInfo item = player.loadState.item;
                        MetaData config = parser.buildPlayerConfig(
                            item.drmKey, item.playerConfig,
                            "", null);
                        ArrayList<Caption> captions = new ArrayList<>();
                        parser.collectCaptions(captions);
                        String captionLanguage = player.loadState.item.preferredCaptionLanguage;
                        Caption defaultCaption;
                        // A default caption is looked up only when no preferred language is set,
                        // so a preferred language with no matching caption leaves no track active.
                        if (captionLanguage != null) {
                            defaultCaption = null;
                        } else {
                            defaultCaption = PlayerUtils.findDefaultCaption(null, captions);
                        }
                        // Caption tracks get odd ids starting at 1
                        Iterator<Caption> it = captions.iterator();
                        int trackId = 1;
                        int defaultTrackId = -1;
                        while (it.hasNext()) {
                            Caption caption = it.next();
                            // A caption whose language equals the preferred one becomes active; if
                            // several match, the last one wins because the loop keeps overwriting
                            // the slot. Example: captions en and fr with preferred fr get ids 1
                            // and 3, and active ids [3].
                            if (captionLanguage != null && captionLanguage.equals(caption.lang)) {
                                activeIds[0] = trackId;
                            } else if (caption.equals(defaultCaption)) {
                                defaultTrackId = trackId;
                            }
                            mediaTracks.add(new MediaTrack.Builder(trackId, MediaTrack.TYPE_TEXT).setName(caption.label).setSubtype(MediaTrack.SUBTYPE_CAPTIONS)
                                .setContentId(caption.url).setLanguage(caption.lang).build());
                            trackId += 2;
                        }
                        // Ids are odd, so a 0 still in the slot means no preferred match. The
                        // default track is used next; with neither, the active ids become null and
                        // the request names none.
                        if (activeIds[0] == 0L) {
                            if (defaultTrackId != -1) {
                                activeIds[0] = defaultTrackId;
                            } else {
                                activeIds = null;
                            }
                        }
                        player.metaData = config;
                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                        char[] chars = PlayerUtils.chars;
                        player.metaData = new MetaData();
                    }
                    player.statusLive.setValue(title);
                    String playbackInfo = player.loadState.item.playbackInfo;
                    // Custom data carries the playback info string and the raw metadata, plus
                    // licenseUrl only when buildSourceUrl returned one. A JSONException here is
                    // ignored, and whatever keys were already put are kept.
                    JSONObject customData = new JSONObject();
                    try {
                        customData.put("playbackInfo", playbackInfo);
                        customData.put("meta", metadata);
                        if (licenseUrl != null) {
                            customData.put("licenseUrl", licenseUrl);
                        }
                    } catch (JSONException e) {
                    }

                    String mimeType;
                    // Only dash and hlse map to a MIME type; any other protocol from pickProtocol
                    // throws IllegalArgumentException out of this callback.
                    if ("dash".equals(protocol)) {
                        mimeType = "application/dash+xml";
                    } else {
                        if (!"hlse".equals(protocol)) {
                            throw new IllegalArgumentException();
                        }
                        mimeType = "application/x-mpegURL";
                    }

                    MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                    // Only the first poster URL is attached, and none when the array is null or
                    // empty.
                    if (posterUrls != null && posterUrls.length > 0) {
                        mediaMetadata.addImage(
                            new WebImage(Uri.parse(posterUrls[0])));
                    }
                    mediaMetadata.putString(MediaMetadata.KEY_TITLE,
                        title);

                    MediaInfo info = new MediaInfo.Builder(streamUrl).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType(mimeType).setMediaTracks(mediaTracks).setMetadata(mediaMetadata).setCustomData(customData).build();
                    // The start position comes from item.startIndex and autoplay from item.loop;
                    // activeIds may be null here.
                    MediaLoadRequestData mediaLoadRequestData = new MediaLoadRequestData.Builder().setMediaInfo(info).setActiveTrackIds(activeIds).setCurrentTime(player.loadState.item.startIndex).setAutoplay(player.loadState.item.loop).build();
                    player.remoteClient.load(mediaLoadRequestData);
                }
            }
        }
    }

    /**
     * Writes to the preferences handle. apply commits in memory at once and to disk
     * asynchronously, so readLanguage sees the value straight away.
     */
    public final void saveString(String key, String value) {
        ((SharedPreferences) this.handle).edit().putString(key, value).apply();
    }

    @Override
    public final FileChannel openChannel() throws IOException {
        if (((ParcelFileDescriptor) this.handle).getStatSize() == -1L) {
            ((ParcelFileDescriptor) this.handle).close();
            throw new IllegalArgumentException(
                "Not a file: " + ((ParcelFileDescriptor) this.handle));
        }
        return new ParcelFileDescriptor.AutoCloseInputStream(
            (ParcelFileDescriptor) this.handle).getChannel();
    }

    /**
     * Wraps any handle as it is; what the caller passes decides which methods are usable.
     */
    public CastMediaLoader(Object handle) {
        this.handle = handle;
    }

    /**
     * Opens app-private preferences, the handle that readLanguage and saveString expect.
     */
    public CastMediaLoader(Context context) {
        this.handle = context.getSharedPreferences("com_ralronia_aegis", Context.MODE_PRIVATE);
    }
}
