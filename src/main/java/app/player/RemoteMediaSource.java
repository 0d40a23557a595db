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

/**
 * Playback controller for a remote HLS playlist, with optional WebVTT side-loaded captions. Stream
 * details come from a JSON title string passed in through setMediaState.
 */
public final class RemoteMediaSource extends BaseVdoPlayer {
    /**
     * Cookie store shared by the whole process. It is installed as the default CookieHandler only
     * when no other handler has been set.
     */
    public static final CookieManager COOKIE_MANAGER;
    static {
        CookieManager cookieManager = new CookieManager();
        COOKIE_MANAGER = cookieManager;
        // Only the server that sets a cookie receives it back.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    public String playlistUrl;
    /** the MetaData built by setMediaState; copied to metaData, which BaseVdoPlayer reads */
    public MetaData metaDetails;

    public RemoteMediaSource(Context context, Player player, SurfaceView surfaceView, app.download.session.PlaybackSession playbackSession) {
        super(context, player, surfaceView, playbackSession);
    }

    @Override // app.player.BasePlaybackController
    public final MediaItem getMediaSource(String str, SecurityLevel securityLevel) {
        Uri uri = Uri.parse(this.playlistUrl);
        MediaItem.Builder config2 = new MediaItem.Builder();
        // The media id is the key id; a missing one fails at getClass() instead of building a
        // source with no id.
        String string = this.parsedRequest.request.keyId;
        string.getClass();
        config2.setMediaId(string);
        config2.setUri(uri);
        config2.setMimeType("application/x-mpegURL");
        MediaItem config = config2.build();
        ArrayList arrayList = this.captionTracks;
        // With no captions, the plain HLS config is returned unchanged.
        if (arrayList.isEmpty()) {
            return config;
        }
        try {
            ArrayList subtitles = new ArrayList();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Caption captionInfo = (Caption) it.next();
                MediaItem.SubtitleConfiguration.Builder config3 = new MediaItem.SubtitleConfiguration.Builder(Uri.parse(captionInfo.url));
                config3.setMimeType(MimeTypes.normalizeMimeType("text/vtt"));
                String str3 = captionInfo.language;
                config3.setLanguage(str3);
                String str4 = captionInfo.label;
                config3.setLabel(str4);
                subtitles.add(config3.build());
            }
            // A new builder is seeded from the built config, so the id, uri and mime type carry
            // over and only the subtitles are added.
            MediaItem.Builder config4 = config.buildUpon();
            config4.setSubtitleConfigurations(ImmutableList.copyOf(subtitles));
            return config4.build();
        } catch (Exception e) {
            Log.getStackTraceString(e);
            char[] cArr = PlayerUtils.HEX_DIGITS;
            return config;
        }
    }

    @Override // app.player.BasePlaybackController
    public final void releaseResources() {
        super.releaseResources();
    }

    @Override // app.player.BasePlaybackController
    public final void setMediaState(ParsedRequest parsedRequest) {
        String str = parsedRequest.title;
        PlaybackMode playbackMode = parsedRequest.request;
        PlaybackInfo config = parsedRequest.config;
        try {
            parseMetadata(str);
            PlayerConfigParser playerConfigParser = new PlayerConfigParser(str);
            ArrayList arrayList = this.captionTracks;
            try {
                // Captions are cleared before parsing, so tracks from an earlier request never
                // carry over. A caption parse error leaves the list empty or partly filled and is
                // not fatal.
                arrayList.clear();
                // A live stream that is not streaming mode gets no captions. This is the same
                // condition that picks mode 2 below.
                if (!config.live || playbackMode.isStreaming()) {
                    playerConfigParser.addCaptions(arrayList);
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
                char[] cArr = PlayerUtils.HEX_DIGITS;
            }
            this.playlistUrl = playerConfigParser.getManifestUrl("h6");
        } catch (NumberFormatException | JSONException th) {
            Log.getStackTraceString(th);
            char[] cArr4 = PlayerUtils.HEX_DIGITS;
            this.handler.obtainMessage(1, new PlaybackError(3100, PlayerErrors.getErrorMessage(3100), new ErrorDetail(th.getClass().getSimpleName(), null, -1, th.getMessage()))).sendToTarget();
            return;
        }
        try {
            this.mediaId = PlayerUtils.decodeVideoId(config.title);
            this.mediaIdForCaption = this.mediaId;
        } catch (IllegalArgumentException | UnsupportedEncodingException | JSONException e3) {
            Throwable th2 = e3;
            Log.getStackTraceString(th2);
            char[] cArr3 = PlayerUtils.HEX_DIGITS;
            this.handler.obtainMessage(1, new PlaybackError(4101, PlayerErrors.getErrorMessage(4101), new ErrorDetail(th2.getClass().getSimpleName(), null, -1, th2.getMessage()))).sendToTarget();
            return;
        }
        // Mode 2 is used only for a live stream when not in streaming mode. Every other case uses
        // mode 1.
        int i = (config.live && !playbackMode.isStreaming()) ? 2 : 1;
        this.drmConfig = new DrmConfig(i, this.mediaIdForCaption, this.authToken, this.description, this.drmDuration);
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(COOKIE_MANAGER);
        }
        try {
            // The title is parsed a second time with a fresh parser. Any failure here falls back
            // to an empty MetaData rather than aborting.
            PlayerConfigParser playerConfigParser2 = new PlayerConfigParser(str);
            Download downloadTask = parsedRequest.drmInfo;
            // With no download task, an empty string is passed instead of null.
            String d = downloadTask != null ? DownloadStateEvent.getVideoSource(downloadTask) : "";
            this.metaDetails = playerConfigParser2.buildPlayerConfig(config.drmKey, config.extras, d, null);
        } catch (Exception e2) {
            Log.getStackTraceString(e2);
            char[] cArr2 = PlayerUtils.HEX_DIGITS;
            this.metaDetails = new MetaData();
        }
        this.metaData = this.metaDetails;
        this.handler.obtainMessage(2).sendToTarget();
    }

    @Override // app.player.BasePlaybackController
    public final void releaseOfflineKey() {
    }

    @Override // app.player.BaseVdoPlayer
    public final void loadRequest(ParsedRequest parsedRequest) {
        setMediaState(parsedRequest);
    }

    @Override // app.player.BaseVdoPlayer
    public final void prepareOffline() {
        releaseOfflineKey();
    }

    /**
     * Reads the title JSON. The "title" field becomes the auth token, a missing "description"
     * becomes "NA", and "duration" is a string of seconds.
     */
    public final void parseMetadata(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        this.authToken = jSONObject.getString("title");
        String str2 = "NA";
        if (jSONObject.has("description")) {
            str2 = jSONObject.getString("description");
        }
        this.description = str2;
        // Seconds are converted to milliseconds, for example "90" gives 90000. The multiply is in
        // int, so it overflows once duration goes past about 2147483 seconds.
        this.durationMs = Integer.parseInt(jSONObject.getString("duration")) * 1000;
        this.drmDuration = this.durationMs;
    }

    @Override // app.player.BasePlaybackController
    public final MetaData getMetaData() {
        return this.metaDetails;
    }

    @Override // app.player.BasePlaybackController
    public final void stop() {
        super.stop();
        // Clearing the URL means a later createMediaSource needs a fresh setMediaState first.
        this.playlistUrl = null;
    }

    @Override // app.player.BasePlaybackController
    public final PlaybackError toPlaybackError(ExoPlaybackException playbackFailure) {
        String str;
        int i2 = playbackFailure.type;
        int i3 = 5110;
        if (i2 == 0) {
            str = "source";
        } else if (i2 == 1) {
            str = "renderer";
        } else {
            str = "unexpected";
        }
        Exception runtimeException = null;
        String str2 = null;
        int i4 = -1;
        if (i2 == 0) {
            Exception sourceError = playbackFailure.getSourceException();
            if (sourceError instanceof HttpDataSource.HttpDataSourceException) {
                try {
                    // A load exception may have no data spec or uri. In that case the url stays
                    // null.
                    str2 = ((HttpDataSource.HttpDataSourceException) sourceError).dataSpec.uri.toString();
                } catch (NullPointerException unused) {
                }
                if (sourceError instanceof HttpDataSource.InvalidResponseCodeException) {
                    i4 = ((HttpDataSource.InvalidResponseCodeException) sourceError).responseCode;
                }
                // Playlist (m3u8) loads get their own codes: 5132 for a 4xx status, 5133 for 5xx,
                // and 5130 otherwise, including when there is no HTTP status (-1). Other loads use
                // 5112, 5113 and 5114 in the same way.
                if (str2 != null && str2.contains("m3u8")) {
                    if (i4 >= 400 && i4 < 500) {
                        i3 = 5132;
                    } else if (i4 < 500 || i4 >= 600) {
                        i3 = 5130;
                    } else {
                        i3 = 5133;
                    }
                } else if (i4 < 400 || i4 >= 500) {
                    i3 = (i4 < 500 || i4 >= 600) ? 5114 : 5113;
                } else {
                    i3 = 5112;
                }
            } else {
                if (sourceError instanceof ParserException) {
                    i3 = 6130;
                } else if (sourceError instanceof FileNotFoundException) {
                    i3 = 5162;
                }
            }
            runtimeException = sourceError;
        } else if (i2 == 1) {
            Exception rendererError = playbackFailure.getRendererException();
            // Crypto error codes 1 to 5 map to 6190 to 6194 in order. Any other code maps to 6196.
            if (rendererError instanceof MediaCodec.CryptoException) {
                int errorCode = ((MediaCodec.CryptoException) rendererError).getErrorCode();
                if (errorCode != 1) {
                    if (errorCode != 2) {
                        if (errorCode != 3) {
                            if (errorCode != 4) {
                                i3 = errorCode != 5 ? 6196 : 6194;
                            } else {
                                i3 = 6193;
                            }
                        } else {
                            i3 = 6192;
                        }
                    } else {
                        i3 = 6191;
                    }
                } else {
                    i3 = 6190;
                }
            } else if (rendererError instanceof MediaCodecRenderer.DecoderInitializationException) {
                i3 = 6122;
            } else {
                i3 = 6120;
            }
            runtimeException = rendererError;
        } else {
            RuntimeException unexpectedError = playbackFailure.getUnexpectedException();
            runtimeException = unexpectedError;
            // Surface errors get 6121 so they stay distinct from the generic 6101.
            i3 = BaseVdoPlayer.isSurfaceError(unexpectedError) ? 6121 : 6101;
        }
        ErrorDetail errorDetail = new ErrorDetail(str, str2, i4, Log.getStackTraceString(runtimeException));
        errorDetail.toString();
        Log.getStackTraceString(playbackFailure);
        char[] cArr = PlayerUtils.HEX_DIGITS;
        return new PlaybackError(i3, PlayerErrors.getErrorMessage(i3), errorDetail);
    }
}
