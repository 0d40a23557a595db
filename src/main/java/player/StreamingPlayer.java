/*
 * Holds the state of a clear DASH playback and builds its MediaItem from the manifest URL alone.
 * loadRequest only starts a thread. startPlayback reads the meta later, sets the manifest URL,
 * video id, DrmConfig and metaData, and then posts prepare-success; it lets I/O and JSON failures
 * propagate to its caller. toPlaybackError maps ExoPlayer failures to the same codes
 * HlsPlaybackSource uses, and tells manifests apart by ".mpd".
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.ErrorDetail;
import app.dispatch.TaskRunnable;
import app.download.session.PlayerConfigParser;
import app.model.DrmConfig;
import app.model.MetaData;
import app.player.BaseVdoPlayer;
import app.player.ParsedRequest;
import app.player.PlaybackError;
import app.text.PlayerUtils;
import player.core.PlayerErrors;
import security.SecurityLevel;

/**
 * Player for a clear (unencrypted) DASH stream: the manifest of the meta's "dash" entry, played
 * without a licence. The request is started off the main thread through dispatch TaskRunnable kind
 * 28 (startPlayback), which reports I/O failures as 5124 and meta failures as 3100; kind 29 hands it
 * the watermarks.
 */
public final class StreamingPlayer extends BaseVdoPlayer {
    /**
     * This manager is separate from HlsPlaybackSource's. Whichever player loads first installs its
     * own as the default CookieHandler, and the other one is then never installed.
     */
    public static final CookieManager COOKIE_MANAGER = new CookieManager();

    static {
        COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public String manifestUrl;

    public StreamingPlayer(Context context, Player player, SurfaceView surfaceView, app.download.session.PlaybackSession playbackSession) {
        super(context, player, surfaceView, playbackSession);
    }

    @Override
    public MediaItem getMediaSource(String userAgent, SecurityLevel level) {
        // No subtitle configurations are attached here, unlike in the HLS player.
        return new MediaItem.Builder()
                .setUri(Uri.parse(manifestUrl))
                .setMimeType(MimeTypes.APPLICATION_MPD)
                .build();
    }

    @Override
    public void loadRequest(ParsedRequest request) {
        // Returns at once; the meta is parsed on a new thread, not on the caller's.
        new Thread(new TaskRunnable(28, this, request)).start();
    }

    /**
     * Reads the stream from the request's meta; the OTP authorises the session (it becomes the
     * session's auth token). Message 2 (prepared) is sent to the handler when done.
     */
    public void startPlayback(String otp) throws IOException, JSONException {
        // Reads the stored parsedRequest, not a parameter, so that field must be set before this
        // runs.
        ParsedRequest request = parsedRequest;
        JSONObject meta = new JSONObject(request.title);
        // A missing "dash" object or "manifest" string throws JSONException, which takes the 3100
        // path.
        manifestUrl = meta.getJSONObject("dash").getString("manifest");
        description = meta.has("description") ? meta.getString("description") : "NA";
        // Seconds to milliseconds: "90" becomes 90000.
        drmDuration = Integer.parseInt(meta.getString("duration")) * 1000;
        authToken = otp;
        try {
            mediaIdForCaption = PlayerUtils.decodeVideoId(request.config.title);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Video id decode failures are rethrown as IOException, so they take the 5124 path
            // rather than 3100.
            throw new IOException(e);
        }
        drmConfig = new DrmConfig(1, mediaIdForCaption, authToken, description, drmDuration);
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(COOKIE_MANAGER);
        }
        try {
            // Any failure while building the meta data falls back to an empty MetaData instead of
            // failing playback.
            metaData = new PlayerConfigParser(request.title).buildPlayerConfig(request.config.drmKey, request.config.extras, "", null);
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
        // Cleared after the base stop, so a following playback needs startPlayback to set it
        // again.
        manifestUrl = null;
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
            if (cause instanceof HttpDataSource.HttpDataSourceException) {
                // The status stays -1 unless the server answered with a bad response code. For
                // example, a 404 on a URL containing ".mpd" gives 5132, a 500 on a segment gives
                // 5113, and a dropped connection on a segment gives 5114.
                url = ((HttpDataSource.HttpDataSourceException) cause).dataSpec.uri.toString();
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    statusCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                }
                boolean manifest = url.contains(".mpd");
                if (statusCode >= 400 && statusCode < 500) {
                    code = manifest ? 5132 : 5112;
                } else if (statusCode >= 500 && statusCode < 600) {
                    code = manifest ? 5133 : 5113;
                } else {
                    code = manifest ? 5130 : 5114;
                }
            } else {
                code = 5110;
            }
        } else if (exception.type == ExoPlaybackException.TYPE_RENDERER) {
            cause = exception.getRendererException();
            code = 6120;
        } else {
            // Surface failures get their own code, 6121; all other unexpected failures get 6101.
            RuntimeException unexpected = exception.getUnexpectedException();
            cause = unexpected;
            code = BaseVdoPlayer.isSurfaceError(unexpected) ? 6121 : 6101;
        }
        // The detail keeps the stage, the failing URL, the status code and the full stack trace of
        // the cause.
        ErrorDetail detail = new ErrorDetail(stage, url, statusCode, Log.getStackTraceString(cause));
        return new PlaybackError(code, PlayerErrors.getErrorMessage(code), detail);
    }
}
