/*
 * Plays one media item on the base player, with optional Widevine protection. loadRequest must run
 * first: it parses the media URI from the config's region field and, when userAgent is non-null,
 * the license URI from that field. It then installs a shared cookie manager as the process default
 * if none is set, builds metadata and posts prepare success; a parse failure posts error 4101
 * instead. getMediaSource later builds the MediaItem from those two stored URIs. toPlaybackError
 * turns an ExoPlaybackException into a numeric PlaybackError based on the exception type and its
 * cause.
 */
package app.player;

import android.media.MediaCodec;
import android.net.Uri;
import android.util.Log;

import app.dispatch.ErrorDetail;
import app.download.session.PlayerConfigParser;
import app.player2.PlaybackInfo;
import app.text.PlayerUtils;
import security.SecurityLevel;
import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.ParserException;
import androidx.media3.common.Player;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import app.model.MetaData;
import player.core.PlayerErrors;

public final class ExoPlayerHost extends BaseVdoPlayer {
    /**
     * One manager is shared by every instance; loadRequest makes it the JVM-wide default
     * CookieHandler, so any HTTP code that consults the default handler uses the cookies it
     * stores.
     */
    public static final CookieManager cookieManager;

    static {
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public Uri licenseUri;
    public Uri mediaUri;

    @Override // app.player.BaseVdoPlayer
    public final MediaItem getMediaSource(String source, SecurityLevel securityLevel) {
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(this.mediaUri);
        MediaItem.DrmConfiguration drmConfig;
        // A DRM config is built only when licenseUri is set; otherwise the item plays without one.
        if (this.licenseUri != null) {
            // The license URI is the only DRM option set, so every other option keeps the
            // builder's default.
            MediaItem.DrmConfiguration.Builder drmConfigBuilder = new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID);
            drmConfigBuilder.setLicenseUri(this.licenseUri);
            drmConfig = drmConfigBuilder.build();
        } else {
            drmConfig = null;
        }
        builder.setDrmConfiguration(drmConfig);
        return builder.build();
    }

    @Override // app.player.BaseVdoPlayer
    public final void release2() {
        super.release2();
    }

    @Override // app.player.BaseVdoPlayer
    public final void releaseOfflineKey() {
    }

    @Override // app.player.BaseVdoPlayer
    public final void prepareOffline() {
        releaseOfflineKey();
    }

    @Override // app.player.BaseVdoPlayer
    public final void loadRequest(ParsedRequest request) {
        PlaybackInfo playbackInfo;
        try {
            playbackInfo = request.config;
            // Any exception here, such as one from a null request or config, is caught below.
            // licenseUri is assigned only when userAgent is non-null, so otherwise it keeps its
            // earlier value.
            this.mediaUri = Uri.parse(playbackInfo.region);
            if (playbackInfo.userAgent != null) {
                this.licenseUri = Uri.parse(playbackInfo.userAgent);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            // Reports 4101 with the exception's simple class name and message, then returns, so no
            // cookie handler is installed, no metadata is built and no prepare success is sent.
            this.handler.obtainMessage(MSG_HANDLE_PLAYBACK_FAILURE, new PlaybackError(4101, PlayerErrors.getErrorMessage(4101), new ErrorDetail(e.getClass().getSimpleName(), null, -1, e.getMessage()))).sendToTarget();
            return;
        }
        // The manager is installed only when the process has no default handler, so a handler set
        // earlier is kept; the setting applies to the whole JVM, not to one player.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(cookieManager);
        }
        try {
            // A parse failure falls back to an empty MetaData so preparation still goes on;
            // prepare success is posted in both cases.
            this.metaData = new PlayerConfigParser(request.title).buildPlayerConfig(playbackInfo.drmKey, playbackInfo.extras, "", null);
        } catch (Exception e) {
            Log.getStackTraceString(e);
            this.metaData = new MetaData();
        }
        this.handler.obtainMessage(MSG_HANDLE_PREPARE_SUCCESS).sendToTarget();
    }

    @Override // app.player.BaseVdoPlayer
    public final MetaData getMetaData() {
        return this.metaData;
    }

    @Override // app.player.BaseVdoPlayer
    public final void stop() {
        super.stop();
    }

    // Maps the failure type and its cause to a player error code.
    @Override // app.player.BaseVdoPlayer
    public final PlaybackError toPlaybackError(ExoPlaybackException exoPlaybackException) {
        // The type picks both the category label and which cause getter is called below; any type
        // other than source or renderer counts as unexpected.
        int type = exoPlaybackException.type;
        String category;
        if (type == ExoPlaybackException.TYPE_SOURCE) {
            category = "source";
        } else if (type == ExoPlaybackException.TYPE_RENDERER) {
            category = "renderer";
        } else {
            category = "unexpected";
        }
        // These defaults reach the ErrorDetail unchanged for every cause that is not an HTTP
        // failure.
        int statusCode = -1;
        String url = null;
        Exception cause;
        int code;
        if (type == ExoPlaybackException.TYPE_SOURCE) {
            cause = exoPlaybackException.getSourceException();
            // Causes are tested in order: DRM session failures give 5155, then the HTTP, parser
            // and file checks run; a source cause that matches none of them gives 5110.
            if (cause instanceof DrmSession.DrmSessionException) {
                code = 5155;
            } else if (cause instanceof HttpDataSource.HttpDataSourceException) {
                try {
                    // A null dataSpec or uri is caught and url stays null, which the next test
                    // treats as a URL that is not a playlist.
                    url = ((HttpDataSource.HttpDataSourceException) cause).dataSpec.uri.toString();
                } catch (NullPointerException ignored) {
                }
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    statusCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                }
                // statusCode stays -1 unless the cause is an InvalidResponseCodeException; -1 falls
                // into the last branch, 5114 or 5162.
                if (url == null || !url.contains("m3u8")) {
                    // URLs without m3u8 map 4xx to 5112 and 5xx to 5113; m3u8 URLs map them to
                    // 5132 and 5133. For example, a 503 on an m3u8 URL gives 5133.
                    if (statusCode >= 400 && statusCode < 500) {
                        code = 5112;
                    } else if (statusCode >= 500 && statusCode < 600) {
                        code = 5113;
                    } else {
                        code = 5114;
                    }
                } else if (statusCode >= 400 && statusCode < 500) {
                    code = 5132;
                } else if (statusCode >= 500 && statusCode < 600) {
                    code = 5133;
                } else {
                    code = 5162;
                }
            } else if (cause instanceof ParserException) {
                code = 6130;
            } else if (!(cause instanceof FileDataSource.FileDataSourceException)) {
                code = 5110;
            } else {
                code = 5162;
            }
        } else if (type == ExoPlaybackException.TYPE_RENDERER) {
            cause = exoPlaybackException.getRendererException();
            if (!(cause instanceof MediaCodec.CryptoException)) {
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    code = 6122;
                } else {
                    code = 6120;
                }
            } else {
                // CryptoException error codes 1 to 5 map one to one onto 6190 to 6194, so code 2
                // gives 6191; any other code gives 6196.
                switch (((MediaCodec.CryptoException) cause).getErrorCode()) {
                    case 1:
                        code = 6190;
                        break;
                    case 2:
                        code = 6191;
                        break;
                    case 3:
                        code = 6192;
                        break;
                    case 4:
                        code = 6193;
                        break;
                    case 5:
                        code = 6194;
                        break;
                    default:
                        code = 6196;
                        break;
                }
            }
        } else {
            RuntimeException unexpected = exoPlaybackException.getUnexpectedException();
            cause = unexpected;
            // Surface-related runtime exceptions, as judged by isSurfaceError, get 6121, which
            // PlayerReceiver drops while skipPrepare is set.
            if (BaseVdoPlayer.isSurfaceError(unexpected)) {
                code = 6121;
            } else {
                code = 6101;
            }
        }
        // url is set only for HTTP data source failures and statusCode only for invalid response
        // codes; the detail also carries the cause's full stack trace.
        ErrorDetail errorDetail = new ErrorDetail(category, url, statusCode, Log.getStackTraceString(cause));
        errorDetail.toString();
        Log.getStackTraceString(exoPlaybackException);
        return new PlaybackError(code, PlayerErrors.getErrorMessage(code), errorDetail);
    }

    public ExoPlayerHost(Context context, Player player, SurfaceView surfaceView, app.download.session.PlaybackSession playbackSession) {
        super(context, player, surfaceView, playbackSession);
    }
}
