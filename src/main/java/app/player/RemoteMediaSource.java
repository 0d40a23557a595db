/*
 * Plays a remote HLS playlist described by a metadata JSON string, as a BaseVdoPlayer subclass.
 * setMediaState, also reached through loadRequest, parses that JSON into duration, description,
 * captions, the playlist URL, the media id, a DrmConfig and a MetaData. It then sends a
 * prepare-success message, or a failure message with code 3100 or 4101. getMediaSource later turns
 * playlistUrl and captionTracks into an HLS MediaItem with WebVTT subtitles, so it relies on
 * setMediaState having run since the last stop. toPlaybackError maps ExoPlayer failures to numeric
 * codes with an ErrorDetail.
 */
package app.player;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.ParserException;
import androidx.media3.common.Player;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.offline.Download;
import com.google.common.collect.ImmutableList;


import app.dispatch.ErrorDetail;
import app.dispatch.PlaybackMode;
import app.download.session.PlayerConfigParser;
import security.SecurityLevel;
import app.download.state.DownloadStateEvent;
import playback.Caption;
import app.model.DrmConfig;
import app.model.MetaData;
import app.player2.PlaybackInfo;
import app.text.PlayerUtils;
import player.core.PlayerErrors;


import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteMediaSource extends BaseVdoPlayer {
    /**
     * One cookie store for the whole process that accepts cookies only from the server that sent
     * them; setMediaState installs it as the default handler only when none is set yet.
     */
    public static final CookieManager COOKIE_MANAGER;
    static {
        CookieManager cookieManager = new CookieManager();
        COOKIE_MANAGER = cookieManager;
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    /**
     * HLS manifest URL, set by setMediaState and cleared by stop.
     */
    public String playlistUrl;
    /** the MetaData built by setMediaState; copied to metaData, which BaseVdoPlayer reads */
    public MetaData metaDetails;

    public RemoteMediaSource(Context context, Player player, SurfaceView surfaceView, app.download.session.PlaybackSession playbackSession) {
        super(context, player, surfaceView, playbackSession);
    }

    @Override // app.player.BaseVdoPlayer
    public final MediaItem getMediaSource(String userAgent, SecurityLevel securityLevel) {
        Uri uri = Uri.parse(this.playlistUrl);
        MediaItem.Builder builder = new MediaItem.Builder();
        // The media id is the key id; a missing one fails at getClass() instead of building a
        // source with no id.
        String keyId = this.parsedRequest.request.keyId;
        keyId.getClass();
        builder.setMediaId(keyId);
        builder.setUri(uri);
        builder.setMimeType("application/x-mpegURL");
        MediaItem mediaItem = builder.build();
        ArrayList captions = this.captionTracks;
        if (captions.isEmpty()) {
            return mediaItem;
        }
        // Every caption becomes a subtitle configuration typed as WebVTT with its language and
        // label; if any of them throws, the item is returned without subtitles rather than failing
        // the load.
        try {
            ArrayList subtitles = new ArrayList();
            Iterator it = captions.iterator();
            while (it.hasNext()) {
                Caption captionInfo = (Caption) it.next();
                MediaItem.SubtitleConfiguration.Builder subtitleBuilder = new MediaItem.SubtitleConfiguration.Builder(Uri.parse(captionInfo.url));
                subtitleBuilder.setMimeType(MimeTypes.normalizeMimeType("text/vtt"));
                subtitleBuilder.setLanguage(captionInfo.language);
                subtitleBuilder.setLabel(captionInfo.label);
                subtitles.add(subtitleBuilder.build());
            }
            MediaItem.Builder subtitledBuilder = mediaItem.buildUpon();
            subtitledBuilder.setSubtitleConfigurations(ImmutableList.copyOf(subtitles));
            return subtitledBuilder.build();
        } catch (Exception e) {
            Log.getStackTraceString(e);
            return mediaItem;
        }
    }

    @Override // app.player.BaseVdoPlayer
    public final void releaseResources() {
        super.releaseResources();
    }

    @Override // app.player.BaseVdoPlayer
    public final void setMediaState(ParsedRequest parsedRequest) {
        // ParsedRequest.title holds the metadata JSON argument, so the same string feeds
        // parseMetadata and both PlayerConfigParser instances.
        String metadata = parsedRequest.title;
        PlaybackMode playbackMode = parsedRequest.request;
        PlaybackInfo config = parsedRequest.config;
        try {
            // If parseMetadata fails (bad JSON, missing title or duration, or a non-integer
            // duration), 3100 is reported and the method returns before the playlist URL, media id
            // or DRM config are set.
            parseMetadata(metadata);
            PlayerConfigParser playerConfigParser = new PlayerConfigParser(metadata);
            ArrayList captions = this.captionTracks;
            try {
                // Clearing first keeps repeated calls from stacking duplicate captions; a caption
                // parse error only loses the captions and does not fail preparation.
                captions.clear();
                // Captions are skipped only for a live config whose mode is not streaming: live
                // true with isStreaming false skips them, and any other combination adds them.
                if (!config.live || playbackMode.isStreaming()) {
                    playerConfigParser.addCaptions(captions);
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
            this.playlistUrl = playerConfigParser.getManifestUrl("h6");
        } catch (NumberFormatException | JSONException e) {
            Log.getStackTraceString(e);
            this.handler.obtainMessage(MSG_HANDLE_PLAYBACK_FAILURE, new PlaybackError(3100, PlayerErrors.getErrorMessage(3100), new ErrorDetail(e.getClass().getSimpleName(), null, -1, e.getMessage()))).sendToTarget();
            return;
        }
        try {
            // A title that fails to decode reports 4101; the caption media id is the same decoded
            // id.
            this.mediaId = PlayerUtils.decodeVideoId(config.title);
            this.mediaIdForCaption = this.mediaId;
        } catch (IllegalArgumentException | UnsupportedEncodingException | JSONException e) {
            Log.getStackTraceString(e);
            this.handler.obtainMessage(MSG_HANDLE_PLAYBACK_FAILURE, new PlaybackError(4101, PlayerErrors.getErrorMessage(4101), new ErrorDetail(e.getClass().getSimpleName(), null, -1, e.getMessage()))).sendToTarget();
            return;
        }
        // Uses the same condition as the caption check: live and not streaming gives DRM type 2,
        // and everything else gives 1.
        int drmType = (config.live && !playbackMode.isStreaming()) ? 2 : 1;
        // authToken, description and drmDuration come from parseMetadata above, so this must
        // follow it.
        this.drmConfig = new DrmConfig(drmType, this.mediaIdForCaption, this.authToken, this.description, this.drmDuration);
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(COOKIE_MANAGER);
        }
        try {
            PlayerConfigParser metaParser = new PlayerConfigParser(metadata);
            Download downloadTask = parsedRequest.drmInfo;
            // Without a download entry, the video source passed on is an empty string.
            String videoSource = downloadTask != null ? DownloadStateEvent.getVideoSource(downloadTask) : "";
            this.metaDetails = metaParser.buildPlayerConfig(config.drmKey, config.extras, videoSource, null);
        } catch (Exception e) {
            Log.getStackTraceString(e);
            // Any failure while building metadata falls back to an empty MetaData, so preparation
            // still reports success.
            this.metaDetails = new MetaData();
        }
        this.metaData = this.metaDetails;
        // Posted last, so the handler sees every field above already set.
        this.handler.obtainMessage(MSG_HANDLE_PREPARE_SUCCESS).sendToTarget();
    }

    @Override // app.player.BaseVdoPlayer
    public final void releaseOfflineKey() {
    }

    @Override // app.player.BaseVdoPlayer
    public final void loadRequest(ParsedRequest parsedRequest) {
        setMediaState(parsedRequest);
    }

    @Override // app.player.BaseVdoPlayer
    public final void prepareOffline() {
        // releaseOfflineKey is empty here, so offline preparation does nothing for this source.
        releaseOfflineKey();
    }

    public final void parseMetadata(String metadata) throws JSONException {
        JSONObject info = new JSONObject(metadata);
        // title is required and becomes authToken; description falls back to "NA" when absent.
        this.authToken = info.getString("title");
        String description = "NA";
        if (info.has("description")) {
            description = info.getString("description");
        }
        this.description = description;
        // duration is a string of whole seconds converted to milliseconds: "90" gives 90000, while
        // "12.5" throws NumberFormatException, which setMediaState reports as 3100.
        this.durationMs = Integer.parseInt(info.getString("duration")) * 1000;
        this.drmDuration = this.durationMs;
    }

    @Override // app.player.BaseVdoPlayer
    public final MetaData getMetaData() {
        return this.metaDetails;
    }

    @Override // app.player.BaseVdoPlayer
    public final void stop() {
        super.stop();
        // Clearing the URL means a later getMediaSource needs a fresh setMediaState first.
        this.playlistUrl = null;
    }

    @Override // app.player.BaseVdoPlayer
    public final PlaybackError toPlaybackError(ExoPlaybackException playbackFailure) {
        String category;
        int type = playbackFailure.type;
        // 5110 is kept for source errors that are not HTTP, parser or file-not-found failures.
        int code = 5110;
        if (type == ExoPlaybackException.TYPE_SOURCE) {
            category = "source";
        } else if (type == ExoPlaybackException.TYPE_RENDERER) {
            category = "renderer";
        } else {
            category = "unexpected";
        }
        Exception cause = null;
        String url = null;
        int statusCode = -1;
        if (type == ExoPlaybackException.TYPE_SOURCE) {
            Exception sourceError = playbackFailure.getSourceException();
            if (sourceError instanceof HttpDataSource.HttpDataSourceException) {
                try {
                    // A missing data spec or Uri leaves url null, which sends the error down the
                    // non-playlist branch.
                    url = ((HttpDataSource.HttpDataSourceException) sourceError).dataSpec.uri.toString();
                } catch (NullPointerException unused) {
                }
                if (sourceError instanceof HttpDataSource.InvalidResponseCodeException) {
                    // Only InvalidResponseCodeException carries a status; other HTTP failures keep
                    // -1.
                    statusCode = ((HttpDataSource.InvalidResponseCodeException) sourceError).responseCode;
                }
                // For playlist (m3u8) URLs, 4xx gives 5132, 5xx gives 5133, and anything else,
                // including -1, gives 5130. For other URLs, 4xx gives 5112, 5xx gives 5113, and
                // anything else gives 5114. For example, a 404 on index.m3u8 maps to 5132 and a
                // 503 on a segment maps to 5113.
                if (url != null && url.contains("m3u8")) {
                    if (statusCode >= 400 && statusCode < 500) {
                        code = 5132;
                    } else if (statusCode < 500 || statusCode >= 600) {
                        code = 5130;
                    } else {
                        code = 5133;
                    }
                } else if (statusCode < 400 || statusCode >= 500) {
                    code = (statusCode < 500 || statusCode >= 600) ? 5114 : 5113;
                } else {
                    code = 5112;
                }
            } else {
                if (sourceError instanceof ParserException) {
                    code = 6130;
                } else if (sourceError instanceof FileNotFoundException) {
                    code = 5162;
                }
            }
            cause = sourceError;
        } else if (type == ExoPlaybackException.TYPE_RENDERER) {
            Exception rendererError = playbackFailure.getRendererException();
            if (rendererError instanceof MediaCodec.CryptoException) {
                // CryptoException error codes 1 to 5 map to 6190 to 6194 in order; any other code
                // gives 6196.
                int errorCode = ((MediaCodec.CryptoException) rendererError).getErrorCode();
                if (errorCode != 1) {
                    if (errorCode != 2) {
                        if (errorCode != 3) {
                            if (errorCode != 4) {
                                code = errorCode != 5 ? 6196 : 6194;
                            } else {
                                code = 6193;
                            }
                        } else {
                            code = 6192;
                        }
                    } else {
                        code = 6191;
                    }
                } else {
                    code = 6190;
                }
            } else if (rendererError instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Decoder initialization failures get 6122, and every other renderer error gets
                // 6120.
                code = 6122;
            } else {
                code = 6120;
            }
            cause = rendererError;
        } else {
            RuntimeException unexpectedError = playbackFailure.getUnexpectedException();
            cause = unexpectedError;
            // Unexpected errors get 6121 when BaseVdoPlayer.isSurfaceError accepts them, and 6101
            // otherwise.
            code = BaseVdoPlayer.isSurfaceError(unexpectedError) ? 6121 : 6101;
        }
        // The detail carries the category, URL and status found above, plus the cause's stack
        // trace as text; url stays null and status stays -1 outside HTTP source errors.
        ErrorDetail errorDetail = new ErrorDetail(category, url, statusCode, Log.getStackTraceString(cause));
        errorDetail.toString();
        Log.getStackTraceString(playbackFailure);
        return new PlaybackError(code, PlayerErrors.getErrorMessage(code), errorDetail);
    }
}
