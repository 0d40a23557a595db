/*
 * Turns a request's meta JSON into the state for an encrypted HLS playback and builds the
 * ExoPlayer MediaItem from that state. loadRequest fills the captions, playlist URL, video id and
 * DrmConfig, then posts either a prepare-success or a 3100 failure message to the handler.
 * getMediaSource reads what loadRequest stored. toPlaybackError maps ExoPlayer failures to the
 * SDK's numeric codes.
 */
package player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;

import com.google.common.collect.ImmutableList;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.ErrorDetail;
import app.download.session.PlayerConfigParser;
import app.model.DrmConfig;
import app.model.MetaData;
import app.player.BaseVdoPlayer;
import app.player.ParsedRequest;
import app.player.PlaybackError;
import app.player2.PlaybackInfo;
import app.text.PlayerUtils;
import playback.Caption;
import player.core.PlayerErrors;
import security.SecurityLevel;

/**
 * Player for an encrypted HLS stream ("hlse"): the playlist of the meta's "hlse" entry, whose
 * segment keys ExoPlayer fetches from the key URIs the playlist names, with the meta's captions
 * side-loaded as WebVTT.
 */
public final class HlsPlaybackSource extends BaseVdoPlayer {
    /**
     * One manager is shared by every instance. It becomes the default CookieHandler only if none
     * is installed yet, and its policy accepts cookies only from the server that set them.
     */
    public static final CookieManager COOKIE_MANAGER = new CookieManager();

    static {
        COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public String playlistUrl;

    public HlsPlaybackSource(Context context, Player player, SurfaceView surfaceView, app.download.session.PlaybackSession playbackSession) {
        super(context, player, surfaceView, playbackSession);
    }

    @Override
    public MediaItem getMediaSource(String userAgent, SecurityLevel level) {
        MediaItem.Builder builder = new MediaItem.Builder()
                .setMediaId(parsedRequest.request.keyId)
                .setUri(Uri.parse(playlistUrl))
                .setMimeType(MimeTypes.APPLICATION_M3U8);
        ArrayList<MediaItem.SubtitleConfiguration> subtitles = new ArrayList<>();
        // Every caption is declared as WebVTT, whatever its URL serves, and carries its lang and
        // label.
        for (Caption caption : captionInfoArrayList) {
            subtitles.add(new MediaItem.SubtitleConfiguration.Builder(Uri.parse(caption.url))
                    .setMimeType(MimeTypes.TEXT_VTT)
                    .setLanguage(caption.lang)
                    .setLabel(caption.label)
                    .build());
        }
        if (!subtitles.isEmpty()) {
            builder.setSubtitleConfigurations(ImmutableList.copyOf(subtitles));
        }
        return builder.build();
    }

    @Override
    public void loadRequest(ParsedRequest request) {
        PlaybackInfo config = request.config;
        try {
            JSONObject meta = new JSONObject(request.title);
            authToken = meta.getString("title");
            description = meta.has("description") ? meta.getString("description") : "NA";
            // The meta gives the duration as a string of seconds, stored here as milliseconds:
            // "90" becomes 90000. A non-numeric value throws NumberFormatException, which is an
            // IllegalArgumentException, so it ends in the 3100 failure below.
            drmDuration = Integer.parseInt(meta.getString("duration")) * 1000;
            PlayerConfigParser parser = new PlayerConfigParser(request.title);
            // The list is cleared first so that a repeated load on this player does not append a
            // second copy of the captions.
            captionInfoArrayList.clear();
            // A caption parse error does not fail the load; playback continues with whatever the
            // list holds.
            try {
                parser.addCaptions(captionInfoArrayList);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
            // A meta without an "hlse" object or its "manifest" string throws JSONException, and
            // the load fails with 3100.
            playlistUrl = meta.getJSONObject("hlse").getString("manifest");
            mediaIdForCaption = PlayerUtils.decodeVideoId(config.title);
        } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
            Log.getStackTraceString(e);
            // The failure goes out through the handler and the method returns. drmConfig, the
            // cookie handler and metaData are then left untouched, and no prepare-success is sent.
            handler.obtainMessage(MSG_HANDLE_PLAYBACK_FAILURE, new PlaybackError(3100, PlayerErrors.getErrorMessage(3100), new ErrorDetail(e.getClass().getSimpleName(), null, -1, e.getMessage()))).sendToTarget();
            return;
        }
        drmConfig = new DrmConfig(1, mediaIdForCaption, authToken, description, drmDuration);
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(COOKIE_MANAGER);
        }
        // Meta data is built from the same meta text; any failure here falls back to an empty
        // MetaData rather than failing playback.
        try {
            metaData = new PlayerConfigParser(request.title).buildPlayerConfig(config.drmKey, config.extras, "", null);
        } catch (Exception e) {
            Log.getStackTraceString(e);
            metaData = new MetaData();
        }
        handler.obtainMessage(MSG_HANDLE_PREPARE_SUCCESS).sendToTarget();
    }

    @Override
    public void prepareOffline() {
    }

    @Override
    public MetaData getMetaData() {
        return metaData;
    }

    @Override
    public void stop() {
        super.stop();
        playlistUrl = null;
    }

    @Override
    public PlaybackError toPlaybackError(ExoPlaybackException exception) {
        String stage = exception.type == ExoPlaybackException.TYPE_SOURCE ? "source"
                : exception.type == ExoPlaybackException.TYPE_RENDERER ? "renderer" : "unexpected";
        String url = null;
        int statusCode = -1;
        int code;
        Exception cause;
        if (exception.type == ExoPlaybackException.TYPE_SOURCE) {
            cause = exception.getSourceException();
            // Only HTTP failures carry a URL. A status code exists only for a bad response, so a
            // connection failure keeps -1 and lands in the last branch. For example, a 404 on a
            // URL containing "m3u8" gives 5132, a 503 on a segment gives 5113, and a dropped
            // connection on a segment gives 5114.
            if (cause instanceof HttpDataSource.HttpDataSourceException) {
                url = ((HttpDataSource.HttpDataSourceException) cause).dataSpec.uri.toString();
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    statusCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                }
                // Any URL containing "m3u8" counts as a playlist; segments and key URIs without it
                // count as media.
                boolean playlist = url.contains("m3u8");
                if (statusCode >= 400 && statusCode < 500) {
                    code = playlist ? 5132 : 5112;
                } else if (statusCode >= 500 && statusCode < 600) {
                    code = playlist ? 5133 : 5113;
                } else {
                    code = playlist ? 5130 : 5114;
                }
            } else {
                code = 5110;
            }
        } else if (exception.type == ExoPlaybackException.TYPE_RENDERER) {
            cause = exception.getRendererException();
            code = 6120;
        } else {
            RuntimeException unexpected = exception.getUnexpectedException();
            cause = unexpected;
            code = BaseVdoPlayer.isSurfaceError(unexpected) ? 6121 : 6101;
        }
        ErrorDetail detail = new ErrorDetail(stage, url, statusCode, Log.getStackTraceString(cause));
        // Of these codes, 5113, 5114, 5133, 6101 and 6120 are in RetryCodes.CODES; 5112, 5132,
        // 5130, 5110 and 6121 are not.
        return new PlaybackError(code, PlayerErrors.getErrorMessage(code), detail);
    }
}
