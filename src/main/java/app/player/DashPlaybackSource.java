/*
 * Turns a parsed playback request into a Media3 MediaItem for a Widevine-protected DASH stream,
 * either streamed or played from a download, and maps player failures to numeric error codes.
 * loadRequest runs first. It reads the metadata JSON, resolves the manifest and license URLs, and
 * decodes an offline key set id when the license is stored. It then reports success, or a 4101 or
 * 3100 failure, through the handler. getMediaSource reads those fields to build license request
 * headers, the DRM configuration, the media item and any subtitle tracks. toPlaybackError and
 * errorPairFor translate ExoPlayer, DRM and HTTP exceptions into codes and messages from
 * PlayerErrors.
 */
package app.player;

import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.ParserException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSession.DrmSessionException;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.KeysExpiredException;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadRequest;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;



import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.nio.charset.StandardCharsets;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.ErrorDetail;
import app.dispatch.PlaybackMode;
import app.download.DownloadDatabase;
import app.download.session.PlayerConfigParser;
import app.event.TokenStateHolder;
import app.text.PlayerUtils;
import app.player2.PlaybackInfo;

import captions.CaptionInfoParser;



import security.SecurityLevel;


import playback.Caption;
import app.model.MetaData;

import player.core.PlayerErrors;

import app.download.state.DownloadStateEvent;




import util.ManifestUris;

/**
 * Player for DASH streams, online or downloaded, with Widevine DRM. loadRequest fills the URLs,
 * key set id and manifest that getMediaSource later reads, and stop clears them again.
 */
public final class DashPlaybackSource extends BaseVdoPlayer {
    /**
     * Shared by every instance. The static block sets its cookie policy. loadRequest installs it
     * as the process-wide CookieHandler only when no default handler exists yet, so an existing
     * handler is never replaced.
     */
    public static final CookieManager COOKIE_MANAGER = new CookieManager();
    /**
     * Holds the manifest location. When streaming it is the URL from the "dash" entry. Offline
     * with a stored license it is the "ext_manf" value from contentType, and offline with an
     * online license it is an empty string. getMediaSource turns it into a file Uri offline and a
     * parsed Uri otherwise.
     */
    public String mediaUrl;
    /**
     * License server URL. It is cut before its first "/wv" in every case except offline playback
     * with a stored license, where it is kept whole.
     */
    public String licenseUrl;
    /**
     * The download request of an offline item. getMediaSource builds the media item from it and
     * reads its data bytes as JSON for downloaded captions.
     */
    public DownloadRequest mediaInfo;
    /**
     * Decoded key set id of a stored offline license. It is set only for offline playback without
     * an online license, and it is read by releaseOfflineKey and getMediaSource.
     */
    public byte[] offlineKeySetId;
    /** the MetaData built by loadRequest; copied to metaData, which BaseVdoPlayer reads */
    public MetaData metaInfo;

    // region BaseVdoPlayer overrides
    @Override
    public final void release() {
        super.release();
    }

    /**
     * The steps run in a fixed order: parseMetadata comes first because it sets authToken,
     * description and drmDuration, which the DrmConfig below reads. Each failure posts
     * MSG_HANDLE_PLAYBACK_FAILURE and ends the method. A malformed DRM setup gives 4101. Bad
     * metadata JSON or a non-numeric duration falls through to the outer catch and gives 3100. On
     * success MSG_HANDLE_PREPARE_SUCCESS is posted once, after metaData is set.
     */
    @Override
    public final void loadRequest(ParsedRequest mediaState) {
        Throwable err;
        try {

            // Parse metadata
            String metadata = mediaState.title;
            PlaybackMode config = mediaState.request;
            parseMetadata(metadata);
            PlayerConfigParser pc = new PlayerConfigParser(metadata);

            // Populate captions list; a caption parsing failure is not fatal
            try {
                // Cleared on every load so tracks from a previous item never carry over. For
                // offline playback the list stays empty here, and getMediaSource fills it from the
                // download.
                captionTracks.clear();
                if (!config.isOffline()) {
                    pc.parseCaptions(captionTracks);
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }

            // Get dash manifest url & drm server url
            if (!config.isOffline()) {
                String manifestUrl = pc.getUrl("dash");
                mediaUrl = manifestUrl;
            }
            String drmUrl = pc.getLicenseUrl();
            Download drmInfo = mediaState.drmInfo;
            PlaybackInfo config2 = mediaState.config;

            // Configure DRM config
            if (config.isOffline()) {
                try {
                    mediaId = config2.drmKey;
                    mediaIdForCaption = mediaId;
                    if (config.onlineLicense) {
                        // For an offline item with an online license, the URL is cut at the first
                        // "/wv", so "a/b/wv/c" becomes "a/b". With no "/wv", the
                        // IllegalArgumentException is caught below and reported as 4101. A null
                        // license URL throws NullPointerException here, which is also caught as
                        // 4101.
                        final int index = drmUrl.indexOf("/wv");
                        if (index >= 0) {
                            drmUrl = drmUrl.substring(0, index);
                        } else {
                            throw new IllegalArgumentException();
                        }
                    }
                    this.licenseUrl = drmUrl;
                    boolean onlineLicense = config.onlineLicense;
                    String contentType = mediaState.contentType;

                    // Get media Info
                    this.mediaUrl = onlineLicense ? "" : new JSONObject(contentType).getString("ext_manf");
                    // drmInfo may be null, and mediaInfo then keeps its earlier value, which stop
                    // resets to null.
                    if (drmInfo != null) {
                        this.mediaInfo = drmInfo.request;
                    }

                    if (!config.onlineLicense) {
                        // The stored key set id is Base64 text. With Base64.DEFAULT, line breaks
                        // and padding are accepted. A malformed value throws
                        // IllegalArgumentException, which is caught as 4101.
                        offlineKeySetId = Base64.decode(new JSONObject(contentType).getString("ext_k"), Base64.DEFAULT);
                    }
                } catch (JSONException | IllegalArgumentException | NullPointerException e) {
                    err = e;
                    Log.getStackTraceString(err);
                    ErrorDetail errorDetail = new ErrorDetail(err.getClass().getSimpleName(), null, -1, err.getMessage());
                    handler.obtainMessage(MSG_HANDLE_PLAYBACK_FAILURE, new PlaybackError(4101, PlayerErrors.getErrorMessage(4101), errorDetail)).sendToTarget();
                    return;
                }
            } else {
                try {
                    // The decoded id becomes the id passed into DrmConfig. A JSONException or
                    // UnsupportedEncodingException from decoding also ends in 4101.
                    mediaId = PlayerUtils.decodeVideoId(config2.title);
                    mediaIdForCaption = mediaId;
                    // Streaming needs "/wv" in the license URL. Everything from its first
                    // occurrence onward is dropped, and a URL without it fails with 4101.
                    int index = drmUrl.indexOf("/wv");
                    if (index >= 0) {
                        drmUrl = drmUrl.substring(0, index);
                    } else {
                        throw new IllegalArgumentException();
                    }
                    this.licenseUrl = drmUrl;
                } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
                    err = e;
                    Log.getStackTraceString(err);
                    ErrorDetail errorDetail = new ErrorDetail(err.getClass().getSimpleName(), null, -1, err.getMessage());
                    handler.obtainMessage(MSG_HANDLE_PLAYBACK_FAILURE, new PlaybackError(4101, PlayerErrors.getErrorMessage(4101), errorDetail)).sendToTarget();
                    return;
                }
            }

            boolean offline = config.isOffline();
            // 2 marks offline playback and 1 marks streaming, in the first argument of DrmConfig.
            int drmType = offline ? 2 : 1;
            drmConfig = new app.model.DrmConfig(drmType, mediaIdForCaption, authToken, description, drmDuration);
            // Installs only when the default is null, so a CookieHandler set elsewhere stays in
            // place.
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(COOKIE_MANAGER);
            }

            // Uses a fresh parser over the same metadata. Any exception while building the player
            // config is swallowed and replaced by an empty MetaData, so a bad config does not stop
            // the prepare-success message.
            try {
                PlayerConfigParser playerConfigParser = new PlayerConfigParser(metadata);
                // videoSource is taken from the download when there is one and is empty for
                // streams.
                String videoSource = (drmInfo != null) ? DownloadStateEvent.getVideoSource(drmInfo) : "";
                metaInfo = playerConfigParser.buildPlayerConfig(config2.drmKey, config2.extras, videoSource, null);
            } catch (Exception e) {
                Log.getStackTraceString(e);
                metaInfo = new MetaData();
            }
            metaData = metaInfo;
            handler.obtainMessage(MSG_HANDLE_PREPARE_SUCCESS).sendToTarget();
        } catch (JSONException | NumberFormatException e) {
            err = e;
            Log.getStackTraceString(err);
            ErrorDetail errorDetail = new ErrorDetail(err.getClass().getSimpleName(), null, -1, err.getMessage());
            handler.obtainMessage(MSG_HANDLE_PLAYBACK_FAILURE, new PlaybackError(3100, PlayerErrors.getErrorMessage(3100), errorDetail)).sendToTarget();
        }
    }

    /**
     * prepareOffline does only the license-duration lookup and report that releaseOfflineKey
     * performs.
     */
    @Override
    public final void prepareOffline() {
        releaseOfflineKey();
    }

    /**
     * Looks up the remaining license and playback time, in seconds, of the stored offline key set.
     * It uses a Widevine OfflineLicenseHelper built on licenseUrl, then sends both values to the
     * playback session as a "licenseDuration" event. A failed lookup leaves both values at -1, so
     * with a session present the event still goes out, as {"license":-1,"playback":-1}.
     */
    public final void releaseOfflineKey() {
        long licenseDuration = -1;
        long playbackDuration = -1;
        OfflineLicenseHelper offlineLicenseHelper = null;
        try {
            DefaultHttpDataSource.Factory dataSourceConfig = new DefaultHttpDataSource.Factory();
            dataSourceConfig.setUserAgent("VdoDash");
            offlineLicenseHelper = OfflineLicenseHelper.newWidevineInstance(licenseUrl, dataSourceConfig, new DrmSessionEventListener.EventDispatcher());
            Pair<Long, Long> durations = offlineLicenseHelper.getLicenseDurationRemainingSec(offlineKeySetId);
            licenseDuration = durations.first;
            playbackDuration = durations.second;
        } catch (Exception e) {
            Log.getStackTraceString(e);
        } finally {
            // Released after a failed lookup too, so the helper's thread always ends.
            if (offlineLicenseHelper != null) offlineLicenseHelper.release();
        }

        try {
            // Copied to a local so the null check and the send use the same reference. A failure
            // while building or sending the event is swallowed.
            app.download.session.PlaybackSession eventReporter = playbackSession;
            if (eventReporter != null) {
                JSONObject durationInfo = new JSONObject();
                durationInfo.put("license", licenseDuration);
                durationInfo.put("playback", playbackDuration);
                eventReporter.sendEvent("licenseDuration", durationInfo.toString());
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public final MetaData getMetaData() {
        // Returns the MetaData from the last loadRequest that reached its metadata step, or null
        // if none has.
        return metaInfo;
    }

    @Override
    public final void stop() {
        // The parent stop runs first, then the fields loadRequest filled are cleared.
        // getMediaSource therefore needs a new loadRequest before it can be used again. metaInfo
        // is kept.
        super.stop();
        mediaUrl = null;
        licenseUrl = null;
        offlineKeySetId = null;
        mediaInfo = null;
    }

    /**
     * Builds a PlaybackError in two passes over err.type: the first picks the label stored in
     * ErrorDetail, and the second finds the cause and the code. For renderer errors, DRM session
     * failures go through errorPairFor. MediaCodec crypto codes 1 to 5 map onto 6190 to 6194 (code
     * 3 gives 6192, anything else 6196), decoder init failures give 6122 and the rest 6120. Source
     * errors are split into DRM, HTTP, parser and local file failures.
     */
    @Override
    public final PlaybackError toPlaybackError(final ExoPlaybackException err) {
        String errorType;
        switch (err.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                errorType = "source";
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                errorType = "renderer";
                break;
            default:
                errorType = "unexpected";
        }

        // These stay null and -1 unless the source failed with an HTTP exception, and both go into
        // ErrorDetail as they are.
        String host = null;
        int statusCode = -1;

        Throwable cause;
        int errorCode;
        String errorMessage = null;
        switch (err.type) {
            case ExoPlaybackException.TYPE_RENDERER:
                cause = err.getRendererException();
                if (cause instanceof DrmSessionException) {
                    Pair pair = errorPairFor((DrmSessionException) cause);
                    errorCode = (Integer) pair.first;
                    errorMessage = (String) pair.second;
                } else if (cause instanceof MediaCodec.CryptoException) {
                    MediaCodec.CryptoException mediaCryptoException = (MediaCodec.CryptoException) cause;
                    switch (mediaCryptoException.getErrorCode()) {
                        case 1:
                            errorCode = 6190;
                            break;
                        case 2:
                            errorCode = 6191;
                            break;
                        case 3:
                            errorCode = 6192;
                            break;
                        case 4:
                            errorCode = 6193;
                            break;
                        case 5:
                            errorCode = 6194;
                            break;
                        default:
                            errorCode = 6196;
                    }
                } else if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    errorCode = 6122;
                } else {
                    errorCode = 6120;
                }
                break;
            case ExoPlaybackException.TYPE_SOURCE:
                cause = err.getSourceException();
                if (cause instanceof DrmSessionException) {
                    Pair pair = errorPairFor((DrmSessionException) cause);
                    errorCode = (Integer) pair.first;
                    errorMessage = (String) pair.second;
                } else if (cause instanceof HttpDataSource.HttpDataSourceException) {
                    // The failing request's URI string serves as host. A NullPointerException on
                    // the way leaves host null, and the failure then counts as a segment error
                    // below.
                    try {
                        host = ((HttpDataSource.HttpDataSourceException) cause).dataSpec.uri.toString();
                    } catch (NullPointerException e) {
                        // the failing request has no uri
                    }
                    if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                        statusCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                    }
                    // A URI containing "mpd" is treated as the manifest. A 404 for such a URI
                    // gives 5132, and a 503 for a segment gives 5113. A failure without a response
                    // code keeps statusCode at -1 and gives 5130 or 5114.
                    if (host != null && host.contains("mpd")) {
                        if (statusCode >= 400 && statusCode < 500) {
                            errorCode = 5132; // 4XX Range Manifest
                        } else if (statusCode >= 500 && statusCode < 600) {
                            errorCode = 5133; // 5XX Range Manifest
                        } else {
                            errorCode = 5130; // General Manifest
                        }
                    } else {
                        if (statusCode >= 400 && statusCode < 500) {
                            errorCode = 5112; // 4XX Range Segment
                        } else if (statusCode >= 500 && statusCode < 600) {
                            errorCode = 5113; // 5XX Range Segment
                        } else {
                            errorCode = 5114; // General Segment
                        }
                    }
                } else if (cause instanceof ParserException) {
                    errorCode = 6130;
                } else {
                    // Any other source failure is checked for a missing local file when offline.
                    // Streaming falls back to 5110.
                    if (mediaState.request.isOffline()) {
                        boolean isFileNotFound = false;
                        if (cause instanceof FileDataSource.FileDataSourceException) {
                            // Walks the whole cause chain, so a FileNotFoundException nested at
                            // any depth under the FileDataSourceException gives 5161.
                            Throwable exc = cause;
                            while (exc != null) {
                                if (exc instanceof FileNotFoundException) {
                                    isFileNotFound = true;
                                    break;
                                }
                                exc = exc.getCause();
                            }
                        } else {
                            // Other exceptions are matched only by exact message text. A null
                            // message makes equals on the literal return false, so it gives 5160.
                            String message = cause.getMessage();
                            if ("PlaceholderDataSource cannot be opened".equals(message)) {
                                isFileNotFound = true;
                            }
                        }
                        if (isFileNotFound) {
                            errorCode = 5161;
                        } else {
                            errorCode = 5160;
                        }
                    } else {
                        errorCode = 5110;
                    }
                }
                break;
            default:
                RuntimeException unexpectedException = err.getUnexpectedException();
                cause = unexpectedException;
                // Unexpected errors give 6121 when isSurfaceError accepts the exception and 6101
                // otherwise.
                errorCode = BaseVdoPlayer.isSurfaceError(unexpectedException) ? 6121 : 6101;
                break;
        }

        ErrorDetail errorDetail = new ErrorDetail(errorType, host, statusCode, Log.getStackTraceString(cause));
        errorDetail.toString();
        Log.getStackTraceString(err);

        // No branch above and no errorPair call produces 2036 or 2039. They can only arrive as the
        // renderer index that errorPairFor returns for a PlaybackIOException, and the stored token
        // state's second value is then cleared.
        if (errorCode == 2036 || errorCode == 2039) {
            TokenStateHolder.getInstance(context).second = null;
        }

        // A message from errorPairFor wins; otherwise PlayerErrors supplies the message for the
        // code.
        String message = (errorMessage == null) ? PlayerErrors.getErrorMessage(errorCode) : errorMessage;
        return new PlaybackError(errorCode, message, errorDetail);
    }
    // endregion

    // region Helpers
    public static Pair errorPairFor(DrmSessionException err) {
        // Classifies the DrmSessionException by its direct cause, and for
        // MediaDrmCallbackException by the causes nested under it; a missing or unrecognised cause
        // gives 1250. Branch order matters: MediaDrmStateException is an IllegalStateException. It
        // must be tested before the generic IllegalStateException branch, or every state error
        // would become 6155.
        Throwable errCause = err.getCause();
        if (errCause == null) {
            return errorPair(1250);
        } else if (errCause instanceof NotProvisionedException) {
            return errorPair(1253);
        } else if (errCause instanceof ResourceBusyException) {
            return errorPair(6161);
        } else if (errCause instanceof MediaDrmCallbackException) {
            Throwable callbackCause = errCause.getCause();
            if (callbackCause instanceof KeysExpiredException) {
                return errorPair(6187);
            } else if (callbackCause instanceof PlaybackIOException) {
                // errorType 2 marks a key request, and the same HTTP status then maps to different
                // codes. A 404 gives 2005 for a key request and 6178 otherwise; a 503 gives 5152
                // or 6179.
                PlaybackIOException iox = (PlaybackIOException) callbackCause;
                boolean isKeyRequest = iox.errorType == 2;
                Throwable cause = callbackCause.getCause();
                // InvalidResponseCodeException and SSLHandshakeException are both IOExceptions, so
                // they are checked before the plain IOException branch.
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    HttpDataSource.InvalidResponseCodeException httpStatusException = (HttpDataSource.InvalidResponseCodeException) cause;
                    if (httpStatusException.responseCode >= 400 && httpStatusException.responseCode < 500) {
                        return isKeyRequest ? errorPair(2005) : errorPair(6178);
                    } else if (httpStatusException.responseCode >= 500 && httpStatusException.responseCode < 600) {
                        return isKeyRequest ? errorPair(5152) : errorPair(6179);
                    } else {
                        return isKeyRequest ? errorPair(5153) : errorPair(6197);
                    }
                } else if (cause instanceof SSLHandshakeException) {
                    // A certificate problem under the handshake failure gives 5154, and any other
                    // handshake failure gives 5156, whether or not it was a key request.
                    final Throwable exc = cause.getCause();
                    if (exc instanceof CertificateException) {
                        return errorPair(5154);
                    } else {
                        return errorPair(5156);
                    }
                } else if (cause instanceof IOException) {
                    return isKeyRequest ? errorPair(5151) : errorPair(6198);
                }
                // With no IO cause, a positive rendererIndex is returned as the code and
                // rendererName as the message, bypassing PlayerErrors. Otherwise iox.errorCode is
                // read as an HTTP status. Values outside 400 to 599, such as 0, give 5150 or 6177.
                if (iox.rendererIndex > 0) {
                    return Pair.create(iox.rendererIndex, iox.rendererName);
                }
                if (iox.errorCode >= 400 && iox.errorCode < 500) {
                    return isKeyRequest ? errorPair(2005) : errorPair(6178);
                } else if (iox.errorCode >= 500 && iox.errorCode < 600) {
                    return isKeyRequest ? errorPair(5152) : errorPair(6179);
                } else {
                    return isKeyRequest ? errorPair(5150) : errorPair(6177);
                }
            } else {
                return errorPair(1250);
            }
        } else if (errCause instanceof MediaCryptoException) {
            return errorPair(6163);
        } else if (errCause instanceof DeniedByServerException) {
            return errorPair(6164);
        } else if (errCause instanceof MediaDrm.MediaDrmStateException) {
            // The message is matched by substring in a fixed order, and the first match wins. A
            // null message or no match gives 6156.
            String diagnosticInfo = errCause.getMessage();
            if (diagnosticInfo != null && diagnosticInfo.contains("Failed to get provision request")) {
                return errorPair(6176);
            }
            if (diagnosticInfo != null && diagnosticInfo.contains("Failed to handle provision response")) {
                return errorPair(6181);
            }
            if (diagnosticInfo != null && diagnosticInfo.contains("Failed to get key request")) {
                return errorPair(6166);
            }
            if (diagnosticInfo != null && diagnosticInfo.contains("Failed to handle key response")) {
                return errorPair(6172);
            }
            if (diagnosticInfo != null && diagnosticInfo.contains("Failed to restore keys")) {
                return errorPair(6186);
            }
            return errorPair(6156);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && errCause instanceof MediaDrmResetException) {
            return errorPair(6157);
        } else if (errCause instanceof IllegalStateException) {
            String diagnosticInfo = errCause.getMessage();
            // An IllegalStateException about an unsupported uuid counts as the generic 1250; other
            // state errors give 6155.
            if (diagnosticInfo != null && diagnosticInfo.contains("Media does not support uuid")) {
                return errorPair(1250);
            }
            return errorPair(6155);
        } else {
            return errorPair(1250);
        }
    }

    /**
     * Pairs a code with its PlayerErrors message. errorPairFor uses it for every result except the
     * renderer-index case.
     */
    public static Pair errorPair(int vdoErrorCode) {
        return Pair.create(vdoErrorCode, PlayerErrors.getErrorMessage(vdoErrorCode));
    }

    /**
     * Reads the metadata JSON. "title" becomes authToken, and "description" defaults to "NA" when
     * absent. "duration" is whole seconds as text, turned into milliseconds, so "90" gives 90000.
     * A missing key throws JSONException and non-numeric text throws NumberFormatException;
     * loadRequest reports both as 3100.
     */
    public final void parseMetadata(String metadata) throws JSONException {
        JSONObject info = new JSONObject(metadata);
        authToken = info.getString("title");
        description = info.has("description") ? info.getString("description") : "NA";
        durationMs = Integer.parseInt(info.getString("duration")) * 1000;
        drmDuration = durationMs;
    }

    /**
     * Reads the fields loadRequest set, so it belongs between a successful loadRequest and stop.
     * Offline playback with a stored license gets a DRM configuration carrying the key set id and
     * a fixed set of offline headers. Every other case gets streaming headers and no key set id.
     * The media item comes from the download request when one exists, otherwise from the resolved
     * manifest URI, and subtitles are added last.
     */
    @Override
    public final MediaItem getMediaSource(String userAgent, SecurityLevel securityLevel) {
        // Initialize playback uri
        Uri uri = (mediaState.request.isOffline()) ? Uri.fromFile(new File(mediaUrl)) : Uri.parse(mediaUrl);

        // Initialize DRM configuration
        MediaItem.DrmConfiguration drmConfig;
        if (mediaState.request.isOffline() && !mediaState.request.onlineLicense) {
            byte[] offlineKeySetId = this.offlineKeySetId;
            String licenseUrl = this.licenseUrl;
            UUID drmScheme = C.WIDEVINE_UUID;
            // The application package name is sent as a header only when a context exists.
            String packageName = (context == null) ? null : context.getApplicationContext().getPackageName();

            // L3 enforcement is reported as "true" when the requested level is L3 or the request
            // title enables it.
            boolean isEnableAL3 = securityLevel == SecurityLevel.L3 || (mediaState.title != null && PlayerUtils.isEnforceAl3Enabled(mediaState.title));
            HashMap<String, String> licenseRequestHeaders = new HashMap();
            if (packageName != null) {
                licenseRequestHeaders.put("packageName", packageName);
            }
            // These flag headers carry their own name as the value.
            licenseRequestHeaders.put("failOnKeyRequestWithExpiry", "failOnKeyRequestWithExpiry");
            licenseRequestHeaders.put("wrapped", "wrapped");
            if (mediaState.config.alias != null) {
                licenseRequestHeaders.put("otp", mediaState.config.alias);
            }
            if (mediaState.config.title != null) {
                licenseRequestHeaders.put("playbackInfo", mediaState.config.title);
            }
            final String playerViewId = mediaState.mimeType;
            if (playerViewId != null) {
                licenseRequestHeaders.put("playerViewId", playerViewId);
            }
            if (mediaState.config.drmKey != null) {
                licenseRequestHeaders.put("videoId", mediaState.config.drmKey);
            }
            licenseRequestHeaders.put("l3EnforcementValue", isEnableAL3 ? "true" : "false");
            licenseRequestHeaders.put("userAgent", "VdoDash");
            licenseRequestHeaders.put("offlinePlayback", "offlinePlayback");

            MediaItem.DrmConfiguration.Builder drmConfigBuilder = new MediaItem.DrmConfiguration.Builder(drmScheme);
            drmConfigBuilder.setLicenseUri((licenseUrl == null) ? null : Uri.parse(licenseUrl));
            drmConfigBuilder.setLicenseRequestHeaders(ImmutableMap.copyOf(licenseRequestHeaders));
            // The key set id is copied into the configuration, so later changes to the array do
            // not reach the built configuration.
            drmConfigBuilder.setKeySetId((offlineKeySetId == null) ? null : Arrays.copyOf(offlineKeySetId, offlineKeySetId.length));
            drmConfig = drmConfigBuilder.build();
        } else {
            String licenseUrl = this.licenseUrl;
            ParsedRequest request = parsedRequest;

            String packageName = (context == null) ? null : context.getApplicationContext().getPackageName();
            // The stored "href" preference and the fallback license servers from the request title
            // become headers only when present.
            String href = context.getSharedPreferences("VdoZenPlayerSharedPreference", Context.MODE_PRIVATE).getString("href", null);
            boolean isEnableAL3 = securityLevel == SecurityLevel.L3 || (request.title != null && PlayerUtils.isEnforceAl3Enabled(request.title));

            String fallbackLicenseServerArray = null;
            // A JSONException while reading fallback servers only drops that header.
            try {
                if (request != null) {
                    PlayerConfigParser pc = new PlayerConfigParser(request.title);
                    fallbackLicenseServerArray = pc.getFallbackLicenseServers();
                }
            } catch (JSONException ex) {
                Log.getStackTraceString(ex);
            }

            HashMap<String, String> licenseRequestHeaders = new HashMap();
            if (packageName != null) {
                licenseRequestHeaders.put("packageName", packageName);
            }
            licenseRequestHeaders.put("wrapped", "wrapped");
            if (request.config.alias != null) {
                licenseRequestHeaders.put("otp", request.config.alias);
            }
            if (request.config.title != null) {
                licenseRequestHeaders.put("playbackInfo", request.config.title);
            }
            final String playerViewId = request.mimeType;
            if (playerViewId != null) {
                licenseRequestHeaders.put("playerViewId", playerViewId);
            }
            if (request.config.drmKey != null) {
                licenseRequestHeaders.put("videoId", request.config.drmKey);
            }
            licenseRequestHeaders.put("l3EnforcementValue", isEnableAL3 ? "true" : "false");
            if (request.label != null) {
                licenseRequestHeaders.put("integrityCloudId", request.label);
            }
            if (href != null) {
                licenseRequestHeaders.put("href", href);
            }
            // Streaming uses the user agent passed in, while offline requests with a stored
            // license always send "VdoDash".
            if (userAgent != null) {
                licenseRequestHeaders.put("userAgent", userAgent);
            }
            if (fallbackLicenseServerArray != null) {
                licenseRequestHeaders.put("fallbackLicenseServerArray", fallbackLicenseServerArray);
            }

            UUID drmScheme = C.WIDEVINE_UUID;
            MediaItem.DrmConfiguration.Builder drmConfigBuilder = new MediaItem.DrmConfiguration.Builder(drmScheme);
            drmConfigBuilder.setLicenseUri(licenseUrl == null ? null : Uri.parse(licenseUrl));
            drmConfigBuilder.setLicenseRequestHeaders(ImmutableMap.copyOf(licenseRequestHeaders));
            drmConfig = drmConfigBuilder.build();
        }

        // Initialize mediaItem
        MediaItem mediaSource;
        // Offline playback with download info starts from the download's own MediaItem and swaps
        // in only the media id and DRM configuration. Offline playback without download info takes
        // the streaming path below.
        if (mediaState.request.isOffline() && mediaState.drmInfo != null) {
            mediaSource = mediaInfo.toMediaItem();
            MediaItem.Builder builder = mediaSource.buildUpon();
            String drmKey = this.mediaState.config.drmKey;
            // A null drmKey raises NullPointerException here, and this method does not catch it.
            if (drmKey == null) {
                throw null;
            }
            builder.setMediaId(drmKey);

            // Set DRM Config
            builder.setDrmConfiguration(drmConfig);
            mediaSource = builder.build();

            // Collect downloaded captions that still exist on disk
            final DownloadRequest mediaInfo = this.mediaInfo;
            ArrayList<Pair<String, Caption>> captionPairs = new ArrayList<>();
            try {
                // mediaInfo.data holds UTF-8 JSON with a "captions" array of caption_path and
                // caption_info entries. A JSONException stops the loop, but entries parsed before
                // it are kept.
                final JSONObject jsonObject = new JSONObject(new String(
                        mediaInfo.data,
                        StandardCharsets.UTF_8));
                final JSONArray captions = jsonObject.getJSONArray("captions");
                for (int i = 0; i < captions.length(); i++) {
                    final JSONObject caption = captions.getJSONObject(i);
                    final String filename = caption.getString("caption_path");
                    final JSONObject captionObj = caption.getJSONObject("caption_info");

                    captionPairs.add(new Pair<>(filename, CaptionInfoParser.parse(captionObj)));
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }

            for (final Pair<String, Caption> captionPair : captionPairs) {
                final Caption captionInfo = captionPair.second;
                // The caption's URL is replaced by the local file path.
                final Caption newCaptionInfo = new Caption(captionPair.first, captionInfo.lang, captionInfo.label, captionInfo.isDefault,
                        captionInfo.captionName);
                // Only captions whose downloaded file is still on disk are added. They are
                // appended to captionTracks, which loadRequest cleared and did not fill for
                // offline playback.
                if (new File(captionPair.first).exists())
                    captionTracks.add(newCaptionInfo);
            }
        } else {
            Uri uriFromApi;
            try {
                // ManifestUris is asked for the manifest URI. A null answer or an exception falls
                // back to the Uri built from mediaUrl, and an exception is first reported to
                // DownloadDatabase.
                uriFromApi = ManifestUris.resolveManifestUri(this.context, this.mediaIdForCaption, this.parsedRequest.title, null);
                if (uriFromApi == null) {
                    uriFromApi = uri;
                }
            } catch (Exception e) {
                DownloadDatabase.getInstance(this.context).reportError(e, null, true);
                uriFromApi = uri;
            }
            MediaItem.Builder builder = new MediaItem.Builder();
            // keyId becomes the media id; a null keyId raises NullPointerException, and this
            // method does not catch it.
            String keyId = this.parsedRequest.request.keyId;
            if (keyId == null) {
                throw null;
            }
            builder.setMediaId(keyId);
            builder.setUri(uriFromApi);
            // The MIME type is set explicitly so the URI is handled as DASH whatever its form.
            builder.setMimeType("application/dash+xml");

            // Set DRM Config
            builder.setDrmConfiguration(drmConfig);

            // configure mediaSource
            mediaSource = builder.build();
        }

        // if no captions found return mediaSource
        if (captionTracks.isEmpty()) {
            // An empty captionTracks list returns the item without subtitles.
            return mediaSource;
        }

        // else, configure media source builder and add subtitles
        try {

            // prepare subtitles list
            ArrayList<MediaItem.SubtitleConfiguration> subtitlesList = new ArrayList<>();
            // Each caption becomes a WebVTT subtitle track with its language and label. Any
            // exception while building them returns the item without subtitles.
            for (final Caption captionInfo : captionInfoArrayList) {
                final Uri subtitlesUri = Uri.parse(captionInfo.url);
                MediaItem.SubtitleConfiguration.Builder subtitleBuilder = new MediaItem.SubtitleConfiguration.Builder(subtitlesUri);
                subtitleBuilder.setMimeType(MimeTypes.normalizeMimeType("text/vtt"));
                subtitleBuilder.setLanguage(captionInfo.lang);
                subtitleBuilder.setLabel(captionInfo.label);
                subtitlesList.add(subtitleBuilder.build());
            }

            // update mediaItem with subtitles
            MediaItem.Builder builder = mediaSource.buildUpon();
            builder.setSubtitleConfigurations(ImmutableList.copyOf(subtitlesList));

            // return configured mediaSource
            return builder.build();
        } catch (Exception e) {
            Log.getStackTraceString(e);

            return mediaSource;
        }
    }

    // endregion

    // region Constructors & initialization
    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that set them.
        // This runs when the class loads, after the field initializer has created the manager.
        COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Only passes its arguments to BaseVdoPlayer; nothing is loaded until loadRequest.
     */
    public DashPlaybackSource(Context context, Player player, SurfaceView surfaceView, app.download.session.PlaybackSession playbackSession) {
        super(context, player, surfaceView, playbackSession);
    }
    // endregion
}
