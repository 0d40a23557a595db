/*
 * Runs a media3 Player for one parsed playback request at a time and passes its events to
 * registered PlayerListener objects on the main thread. load(ParsedRequest) stores the request and
 * hands it to the subclass's loadRequest, which posts message 2 on success or 1 on error. Message
 * 2 runs startPlayback, which builds the MediaItem through prepareMediaSource (caption language,
 * bitrate caps, metadata extras, clipping) and, for some sources, chooses the start position in
 * applyStartPosition. Result and error messages go through handleMessage on a main-looper handler,
 * while seek positions are posted to a private background thread. selectTrack reads a track index
 * from the low bits of a TrackInfo id and finds its group by type and group id. stop() must run
 * before release(): stop unregisters the broadcast receivers through the context and clears
 * per-request state, and release then drops the context, handlers and references and ends the
 * background thread.
 */
package app.player;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import androidx.collection.ArraySet;
import androidx.media3.common.C;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;



import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import app.player2.MediaMetaData;
import app.player2.PlaybackInfo;
import app.player2.PlayerListener;
import app.player2.VdoPlayerView;
import app.player2.VideoOptionsDialog;
import app.player2.Timeline;

import app.captions.error.CaptionError;
import app.captions.error.CaptionErrorListener;

import player.core.ErrorMessage;
import player.core.PlayerErrors;

import app.dispatch2.TaskDispatcher;

import drm.DrmUtils;

import app.dispatch.ErrorDetail;
import app.dispatch.PlaybackMode;
import app.dispatch.TaskRunnable;

import playback.Caption;
import app.model.DrmConfig;
import app.model.MetaData;
import app.model.PlayerError;
import app.model.TrackInfo;

import playback.PlaybackControls;
import security.AdbWatchdog;

import position.PositionRunnable;

import prefs.SessionPreferences;

import reporting.SessionEvents;

import app.net.ErrorOverrides;
import security.SecurityLevel;

import session.MetaDataTrack;
import app.download.session.PlaybackSession;

import app.download.DownloadDatabase;

import app.watermark.WatermarkText;



import app.text.PlayerUtils;

/**
 * Subclasses supply the media item, request parsing and offline preparation through the abstract
 * methods at the end; the rest is final here, including the Handler.Callback that receives this
 * object's own posted messages. Several fields exist twice under two names (handler/returnHandler,
 * listeners/playerListeners, captionTracks/captionInfoArrayList, analytics/playbackSession) and
 * point to the same object, so clearing one collection clears the other's contents too.
 */
public abstract class BaseVdoPlayer implements Handler.Callback, PlaybackControls {
    /**
     * Used as the log tag, as the name passed to PlayerUtils.getUserAgent and as the source name
     * in load-error reports; the handler thread gets the same text as a literal.
     */
    private static final String TAG = "VdoExo";

    /**
     * Message codes handled by handleMessage on returnHandler. Codes 1 and 103 both carry a
     * PlaybackError: 1 reports a load failure once per request, and 103 reports a later failure
     * with any error-message override applied. 108 chooses between them by loadFinished, and 102
     * is accepted and ignored.
     */
    protected static final int MSG_HANDLE_PLAYBACK_FAILURE = 1;
    protected static final int MSG_HANDLE_PREPARE_SUCCESS = 2;
    protected static final int MSG_ON_LOADED = 101;
    protected static final int MSG_HANDLE_DRM_FAILURE = 103;
    protected static final int MSG_ON_TRACKS_CHANGED = 104;
    protected static final int MSG_ON_PLAYER_STATE_CHANGED = 105;
    protected static final int MSG_ON_MEDIA_ENDED = 106;
    protected static final int MSG_ON_SPEED_CHANGED = 107;
    protected static final int MSG_UID_ERROR = 108;
    protected static final int MSG_ON_TIMELINE_CHANGED = 109;

    /**
     * stop() clears its target and removes it from its handler's queue, so it no longer runs for
     * this player.
     */
    public AdbWatchdog adbWatchdog;
    /**
     * Held weakly so this player does not keep views or the activity alive; release() also sets
     * these references to null.
     */
    public WeakReference mainFrame;
    public WeakReference playerViewRef;
    public WeakReference subFrame;
    // the references as PlayerDelegate hands them over (tasks TaskRunnable kind 15) and readers use them
    public WeakReference listenerRef;
    public WeakReference containerRef;
    public WeakReference activityRef;
    /**
     * Working copy of the player's track selection parameters. startPlayback loads it from the
     * player, and every later change rebuilds it with buildUpon and writes it back with
     * setTrackSelectionParameters, so the copy and the player match. selectTrack returns early
     * while it is null, but prepareMediaSource and the loaded handler use it without a check.
     */
    public TrackSelectionParameters trackParameters;

    // parsedRequest (while request is being processed)
    public ParsedRequest parsedRequest;
    /**
     * Filled by prepareMediaSource for requests that are not downloaded: null when the source is
     * offline, otherwise the request's own track list.
     */
    public TrackInfo[] initialTracks;
    /** the request as the subclasses and PlayerListener read it; set together with parsedRequest */
    public ParsedRequest mediaState;
    /** initialTracks as PlayerListener reads and clears them */
    public TrackInfo[] tracks;

    // drm fields
    public DrmConfig drmConfig;

    /**
     * Set by applyStartPosition from the decoded playbackData, or from the request's mediaId when
     * there is no playbackData; it is the key of the auto-resume row in the download database.
     */
    public String mediaIdForCaption;
    /** as the subclasses set it; they copy it to mediaIdForCaption at once */
    public String mediaId;
    /**
     * Cleared together with the other per-request fields in stop().
     */
    public String authToken;
    public String kidSecret;
    /**
     * Treated as the media length in ms: applyStartPosition compares the start position with it,
     * and prepareMediaSource clips only when the clip start is below it. stop() resets it to 0.
     */
    public int drmDuration;
    /** as the subclasses parse it; they copy it to drmDuration at once */
    public int durationMs;
    /** the media's description from its meta ("NA" when it has none) */
    public String description;
    public MetaData metaData;
    public boolean isOnline = true;
    /**
     * Passed to the subclass's getMediaSource when the media item is built.
     */
    public SecurityLevel securityLevel = SecurityLevel.L1;
    /**
     * applyStartPosition holds this lock for its whole run, so concurrent callers choose and apply
     * start positions one at a time.
     */
    public final Object authFieldsLock = new Object();
    public boolean isCaptionChanged = false;
    public final ConcurrentHashMap extras = new ConcurrentHashMap<>();
    /** Parsed subtitle files by URL or path, for caption search (tasks TaskRunnable kind 16). */
    public final ConcurrentHashMap<String, subtitles.SubtitleData> subtitleCache = new ConcurrentHashMap<>();
    public volatile int playbackState = 1;
    /** the playback state as PlayerListener stores it */
    public volatile int state = 1;
    /**
     * Lets notifyLoaded post the loaded message once per request; stop() clears it for the next
     * request.
     */
    public volatile boolean isLoadPosted = false;
    /**
     * Becomes true on the first load failure or on the loaded message. After that, message 1 is
     * ignored and message 108 is routed to the error path 103.
     */
    public volatile boolean loadFinished = false;
    /**
     * Set only by stop() in this class, and never cleared here; once it is set, messages 1, 2,
     * 101, 103 and 106 are dropped without effect.
     */
    public volatile boolean isDestroyed = false;
    /**
     * When true, the prepare-success message does not start playback.
     */
    public boolean skipPrepare = false;
    public long lastPosition = 0L;
    /**
     * The last caption visibility logged by setSelectedTracks, so "captionVisibilityTrue" is
     * logged only when visibility changes from false.
     */
    public boolean captionVisibility = false;
    /** total played ms of this media, from the licence's resume info ("action_vdo_tc_tp") */
    public long totalPlayedMs = 0L;
    /** set when the licence marks the playback as enforcement-blocked ("enf_blocked_action") */
    public boolean enforcementBlocked = false;
    /** one automatic re-prepare is left for a retryable error; set once the player is ready */
    public boolean autoPlay = false;

    /**
     * Two receivers of the same class, told apart by the second argument; the constructor
     * registers both with LocalBroadcastManager and stop() unregisters both.
     */
    public final PlayerReceiver abrQualityReceiver = new PlayerReceiver(this, 0);
    public final PlayerReceiver backupReceiver = new PlayerReceiver(this, 1);
    /**
     * Posted to returnHandler by notifyLoaded; release() removes its pending posts and sets it to
     * null.
     */
    public ProgressUpdater progressUpdater = new ProgressUpdater(this);
    /**
     * Added to the player in startPlayback and removed in stop().
     */
    public app.player.PlayerListener exoListener = new app.player.PlayerListener(this, 0);

    public Context context;
    public SurfaceView surfaceView;
    /**
     * Never reassigned, though many methods still check it for null before they use it.
     */
    public final Player exoPlayer;

    // callbacks, handlers and their fields
    public Handler returnHandler;
    /** returnHandler under the name other classes post to */
    public Handler handler;
    /**
     * Background thread started in the constructor. Its handler receives the position tasks that
     * seekTo posts, and release() quits it.
     */
    public final HandlerThread handlerThread;
    public Handler exoPlayerHandler;
    /**
     * A copy-on-write set, so a listener can add or remove listeners while handleMessage iterates;
     * adding the same listener twice keeps a single entry.
     */
    public final CopyOnWriteArraySet<PlayerListener> playerListeners;
    /** playerListeners under the name ProgressUpdater reads */
    public final CopyOnWriteArraySet<PlayerListener> listeners;
    /**
     * Caption entries. downloadCaption assumes their order matches the order of the text tracks
     * the player lists.
     */
    public final ArrayList<Caption> captionInfoArrayList;
    /** captionInfoArrayList under the name the subclasses use */
    public final ArrayList<Caption> captionTracks;
    public final PlaybackSession playbackSession;
    /** playbackSession under the name the listeners use */
    public final PlaybackSession analytics;
    public final DownloadDatabase downloadDatabase;

    /**
     * Starts the background thread and registers both receivers. Every instance therefore needs
     * stop(), which unregisters the receivers through context, before release(), which sets
     * context to null and quits the thread.
     */
    public BaseVdoPlayer(Context context, Player exoPlayer, SurfaceView surfaceView, PlaybackSession playbackSession) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.exoPlayer = exoPlayer;
        // A main-looper handler whose callback is this object, so every message sent to it lands
        // in handleMessage on the main thread; it and its alias become null in release().
        this.returnHandler = new Handler(Looper.getMainLooper(), this);
        this.handler = this.returnHandler;
        // start() must come before getLooper(), which returns null for a thread that has not
        // started.
        this.handlerThread = new HandlerThread("VdoExo");
        this.handlerThread.start();
        this.exoPlayerHandler = new Handler(handlerThread.getLooper());
        this.playerListeners = new CopyOnWriteArraySet<>();
        this.listeners = this.playerListeners;
        this.captionInfoArrayList = new ArrayList<>();
        this.captionTracks = this.captionInfoArrayList;
        this.playbackSession = playbackSession;
        this.analytics = playbackSession;

        // The shared database that holds the auto-resume rows applyStartPosition reads and writes.
        this.downloadDatabase = DownloadDatabase.getInstance(context);

        // backupReceiver hears only the playback-exception action; the three actions below go to
        // abrQualityReceiver.
        IntentFilter exceptionFilter = new IntentFilter("action_vdo_playback_exception");
        LocalBroadcastManager.getInstance(context).registerReceiver(backupReceiver, exceptionFilter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_vdo_tc_tp");
        intentFilter.addAction("server_resume_setting_action");
        intentFilter.addAction("enf_blocked_action");
        LocalBroadcastManager.getInstance(context).registerReceiver(abrQualityReceiver, intentFilter);
    }

    /** reportPlaybackError under the name PlayerReceiver calls */
    public static void sendErrorEvent(BaseVdoPlayer player, PlaybackError playbackError) {
        reportPlaybackError(player, playbackError);
    }

    /**
     * Rebuilds the error with an ErrorDetail that keeps its status code, stage, info and details
     * but sets the last constructor flag to true. It then reports the error with the device info
     * through SessionEvents. Nothing is reported without a session, and any exception on the way,
     * including a null detail, is logged and dropped.
     */
    public static void reportPlaybackError(BaseVdoPlayer player, PlaybackError playbackError) {
        try {
            ErrorDetail detail = playbackError.detail;
            String stage = (String) detail.stage;
            int statusCode = detail.statusCode;
            String info = (String) detail.info;
            String details = (String) detail.details;
            ErrorDetail flaggedDetail = new ErrorDetail(statusCode, stage, info, details, true);
            PlaybackError flaggedError = new PlaybackError(playbackError.code, playbackError.message, flaggedDetail);
            PlaybackSession session = player.playbackSession;
            if (session != null) {
                SessionEvents.reportError(session, PlayerUtils.getDeviceInfo(player.context), flaggedError);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * Walks the whole cause chain and returns true when any IllegalStateException or
     * IllegalArgumentException in it has a message containing "setSurface". For example, a
     * RuntimeException wrapping an IllegalStateException("setSurface failed") gives true, but the
     * same text on a plain RuntimeException gives false.
     */
    public static boolean isSurfaceError(RuntimeException e) {
        Throwable cause = e;
        while (cause != null) {
            if (cause instanceof IllegalStateException || cause instanceof IllegalArgumentException) {
                String message = cause.getMessage();
                if (message != null && message.contains("setSurface")) {
                    return true;
                }
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Chooses the start position for the current request from four sources, in this order: a
     * positive forced start, a start time of zero or more, the device's auto-resume row when
     * resuming is allowed, and finally 0. It seeks there, sets playWhenReady and logs where the
     * position came from. The TimeWindow supplies serverPosition, validityMs and whether they are
     * available.
     */
    public final void applyStartPosition(TimeWindow timeWindow) {
        synchronized (authFieldsLock) {
            ParsedRequest request = parsedRequest;
            if (request == null) {
                return;
            }
            try {
                PlaybackInfo initParams = request.initParams;
                String playbackData = initParams.playbackData;
                // If decoding fails, the catch below leaves mediaIdForCaption at its previous
                // value, and that value is then used as the key for the resume lookup.
                mediaIdForCaption = playbackData == null ?
                        initParams.mediaId :
                        PlayerUtils.decodeMediaId(playbackData);
            } catch (UnsupportedEncodingException | JSONException e) {
                Log.getStackTraceString(e);
            }

            // resumeType: 1 start time, 2 cached on device, 3 server time window, 4 unclear state
            int resumeType = 2;
            // resumeType starts at 2 and the branches below change it. resumedFromCache becomes
            // true only when the device value is chosen as the start.
            boolean resumedFromCache = false;
            int deviceCachedTime;

            // The resume row is read as a Pair of the stored position text and the last-played
            // Date.
            Pair resumeData = downloadDatabase.getResumeEntry(mediaIdForCaption);
            if (resumeData != null) {
                try {
                    String cachedPosition = (String) resumeData.first;
                    Date lastPlayedAt = (Date) resumeData.second;
                    // A position that is not a number throws here and ends in the outer catch with
                    // type 4 and position -1.
                    deviceCachedTime = Integer.parseInt(cachedPosition);
                    try {
                        // When the server window is available and a non-zero validityMs is smaller
                        // than the time since the last play, the server position replaces the
                        // device position and the type stays 2. Otherwise the device position is
                        // kept and the type becomes 3. Example: validityMs 60000 and a row played
                        // 120000 ms ago give 60000 < 120000, so serverPosition is used.
                        if (timeWindow.available) {
                            final long serverCachedTime = timeWindow.serverPosition;
                            final long activeClockTime = timeWindow.validityMs;
                            final long activeClockDiff = System.currentTimeMillis() -
                                    lastPlayedAt.getTime();
                            if (activeClockTime != 0L && activeClockTime < activeClockDiff) {
                                deviceCachedTime = (int) serverCachedTime;
                            } else {
                                resumeType = 3;
                            }
                        } else {
                            resumeType = 3;
                        }
                    } catch (Exception e) {
                        resumeType = 3;
                        deviceCachedTime = -1;
                    }
                } catch (Exception e) {
                    resumeType = 4;
                    deviceCachedTime = -1;
                }
            } else {
                // Without a row, the server position is used when it is available; otherwise the
                // type is 4 and the position 0. That value is then stored as a new auto_resume row
                // with the current local time, and a failed insert is only logged.
                if (timeWindow.available) {
                    deviceCachedTime = (int) timeWindow.serverPosition;
                } else {
                    resumeType = 4;
                    deviceCachedTime = 0;
                }
                ContentValues values = new ContentValues();
                values.put("mediaId", mediaIdForCaption);
                values.put("position", String.valueOf(deviceCachedTime));
                values.put("last_played_at",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                try {
                    downloadDatabase.insert("auto_resume", values);
                } catch (SQLiteException e) {
                    Log.getStackTraceString(e);
                }
            }

            PlaybackInfo initParams = parsedRequest.initParams;
            long trimmedStartTime = initParams.startTimeMs;
            // Without clipping, a start time outside [clipStartMs, clipEndMs] becomes clipStartMs.
            // Example: a start of 5000 with a clip of 10000 to 60000 becomes 10000. A start of -1
            // with both bounds at 0 becomes 0, which then takes priority over the device cache
            // below.
            if (!initParams.clipEnabled) {
                // keep the start time inside the allowed range
                long clipStart = initParams.clipStartMs;
                if (trimmedStartTime < clipStart || trimmedStartTime > initParams.clipEndMs) {
                    trimmedStartTime = clipStart;
                }
            } else {
                // cached position is relative to the clipped window
                long clipStart = initParams.clipStartMs;
                // Applies only when both bounds are positive and the end is past the start.
                // Example: a clip of 10000 to 60000 turns a cached 25000 into 15000 and a cached
                // 70000 into 0; the start time itself is not shifted.
                if (clipStart > 0L) {
                    long clipEnd = initParams.clipEndMs;
                    if (clipEnd > 0L && clipEnd > clipStart) {
                        long cachedTime = deviceCachedTime;
                        if (cachedTime >= clipStart && cachedTime <= clipEnd) {
                            deviceCachedTime = (int) (cachedTime - clipStart);
                        } else {
                            deviceCachedTime = 0;
                        }
                    }
                }
            }

            // A negative forced start counts as no forced start.
            final int forcedStart = Math.max(parsedRequest.forcedStartMs, 0);
            final boolean isDcEnabled;
            // With resumeEnabled off, the device cache is used only when the player option is
            // exactly Boolean.TRUE; a null option counts as false.
            if (!parsedRequest.initParams.resumeEnabled) {
                isDcEnabled = Boolean.TRUE.equals(getMetaData().playerConfig.playerOptions.automaticallyResumePlaybackFromLocalStorage);
            } else {
                isDcEnabled = true;
            }

            // A forced start or a start time sets the type to 1, even though the resume row was
            // read above.
            long startPosition;
            if (forcedStart > 0) {
                startPosition = forcedStart;
                resumeType = 1;
            } else if (trimmedStartTime >= 0L) {
                startPosition = trimmedStartTime;
                resumeType = 1;
            } else if (isDcEnabled) {
                startPosition = deviceCachedTime;
                resumedFromCache = true;
            } else {
                startPosition = 0L;
            }

            // For media that is not downloaded, a start within the last 5000 ms of drmDuration
            // restarts from 0. Example: drmDuration 600000 and a start of 597000 leave 3000, so
            // the seek goes to 0. While drmDuration is still 0, every start of 0 or more seeks to
            // 0. Downloaded media always seeks to the chosen position.
            if (!parsedRequest.isDownloaded && drmDuration - startPosition <= 5000L) {
                exoPlayer.seekTo(0L);
            } else {
                exoPlayer.seekTo(startPosition);
            }

            if (isDcEnabled && resumedFromCache) {
                exoPlayer.setPlayWhenReady(parsedRequest.config.autoplay);
            } else {
                exoPlayer.setPlayWhenReady(parsedRequest.config.autoplay);
            }
            // Nothing is logged for a zero start or for type 4. Example: type 2 with a start of
            // 42000 logs resumeType "deviceCache".
            if (resumeType != 4 && startPosition != 0L) {
                playbackSession.recordEvent("resumeType", resumeTypeName(resumeType));
            }
        }
    }

    /**
     * Reads the VideoOptionsDialog from containerRef, which must be set. It does nothing for an
     * unknown size, a width or height that is not positive, a null dialog or a locked aspect
     * ratio. The ratio is width times the pixel ratio divided by height, and a pixel ratio that is
     * not positive (or is NaN) counts as 1. So 1920x1080 gives about 1.778, and 720x576 with pixel
     * ratio 16/15 gives 1.333.
     */
    public final void updateAspectRatio(VideoSize videoSize) {
        VideoOptionsDialog playerView = (VideoOptionsDialog) containerRef.get();
        if (videoSize != VideoSize.UNKNOWN) {
            int width = videoSize.width;
            if (width > 0) {
                int height = videoSize.height;
                if (height > 0 && playerView != null) {
                    VdoPlayerView holder = playerView.holder;
                    if (width > 0 && height > 0 && !holder.aspectRatioLocked) {
                        float pixelRatio = videoSize.pixelWidthHeightRatio;
                        float aspectRatio = width * (!(pixelRatio > 0.0F) ? 1.0F : pixelRatio) / height;
                        // The ratio is stored on the holder before the frame checks, so it is kept
                        // even when a frame is null and nothing is resized.
                        holder.videoAspectRatio = aspectRatio;
                        int resizeMode = holder.getResizeMode();
                        AspectRatioFrameLayout secondaryFrame = holder.getPosterContainer();
                        if (secondaryFrame != null) {
                            AspectRatioFrameLayout primaryFrame = holder.videoContainer;
                            if (primaryFrame != null) {
                                AspectRatioFrameLayout overlayFrame = holder.getPreviewContainer();
                                if (overlayFrame != null && aspectRatio != 0.0F) {
                                    // Resize mode 1 gives the video and poster frames the video
                                    // ratio, and gives the preview frame its own overlay ratio
                                    // when that ratio is non-zero. Mode 2 passes -1 to all three
                                    // frames. Other modes leave the frames unchanged.
                                    if (resizeMode == 1) {
                                        primaryFrame.setAspectRatio(aspectRatio);
                                        secondaryFrame.setAspectRatio(holder.videoAspectRatio);
                                        float overlayAspectRatio = holder.overlayAspectRatio;
                                        if (overlayAspectRatio != 0.0F) {
                                            overlayFrame.setAspectRatio(overlayAspectRatio);
                                        }
                                    } else if (resizeMode == 2) {
                                        primaryFrame.setAspectRatio(-1.0F);
                                        secondaryFrame.setAspectRatio(-1.0F);
                                        overlayFrame.setAspectRatio(-1.0F);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies one TrackInfo to the player's track selection parameters. DISABLED turns text tracks
     * off, AUTO drops video overrides and both forced-bitrate flags, and any other track becomes
     * the only override for its type. Choosing a video track also stores a quality value in the
     * session preferences, which prepareMediaSource can read back as a bitrate cap.
     */
    public final void selectTrack(final TrackInfo trackInfo) {
        Player player = exoPlayer;
        if (player == null) {
            return;
        }
        TrackSelectionParameters parameters = trackParameters;
        if (parameters == null) {
            return;
        }
        // disable caption
        if (trackInfo == TrackInfo.DISABLED) {
            trackParameters = parameters.buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build();
            player.setTrackSelectionParameters(trackParameters);
            return;
        }
        // enable no-preference
        if (trackInfo == TrackInfo.AUTO) {
            trackParameters = parameters.buildUpon()
                    .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                    .setForceHighestSupportedBitrate(false)
                    .setForceLowestBitrate(false)
                    .build();
            player.setTrackSelectionParameters(trackParameters);
            return;
        }

        // The id carries the track index in its low five bits and a group index in the next eight
        // bits. Example: id 100 is binary 1100100, so the group index is 3 and the track index is
        // 4. The group itself is looked up below by type and group id, not by this index.
        final int trackId = trackInfo.id;
        final int mappedGroupIdx = trackId >> 5 & 0xff;
        final int trackIdx = trackId & 0x1f;

        if (!(mappedGroupIdx >= 0 && trackIdx >= 0)) {
            String.format(Locale.US, "bad index + [%d, %d]", Integer.valueOf(mappedGroupIdx), Integer.valueOf(trackIdx));
            return;
        }

        final ImmutableList<Tracks.Group> currentTracks = player.getCurrentTracks().getGroups();

        // TrackInfo types 1, 2 and 3 match the media3 constants for audio, video and text; any
        // other type maps to -1.
        int exoType = 1;
        if (trackInfo.type == 2) {
            exoType = 2;
        } else if (trackInfo.type != 1) {
            if (trackInfo.type == 3) {
                exoType = 3;
            } else {
                exoType = -1;
            }
        }

        // The first current group with the same type and group id is used; when no group matches,
        // nothing changes.
        Tracks.Group matchedGroupHolder = null;
        UnmodifiableListIterator<Tracks.Group> iterator = currentTracks.listIterator(0);
        while (iterator.hasNext()) {
            Tracks.Group trackGroupHolder = (Tracks.Group) iterator.next();
            TrackGroup trackGroupInfo = trackGroupHolder.getMediaTrackGroup();
            if (trackGroupInfo.type == exoType && trackGroupInfo.id.equals(trackInfo.groupId)) {
                matchedGroupHolder = trackGroupHolder;
                break;
            }
        }
        if (matchedGroupHolder == null) {
            return;
        }

        // Clearing the type's overrides first replaces any earlier choice, and re-enabling the
        // type undoes an earlier DISABLED for text.
        if (exoType != -1) {
            TrackGroup matchedGroup = matchedGroupHolder.getMediaTrackGroup();
            trackParameters = trackParameters.buildUpon()
                    .clearOverridesOfType(exoType)
                    .setTrackTypeDisabled(exoType, false)
                    .addOverride(new TrackSelectionOverride(matchedGroup, trackIdx))
                    .build();

            player.setTrackSelectionParameters(trackParameters);

            // The stored value is the chosen bitrate plus 1000000 when it equals the highest
            // bitrate among the supported tracks, or plus 50000 otherwise. Example: with tracks of
            // 800000 and 2500000, picking 2500000 stores 3500000 and picking 800000 stores 850000,
            // so a cap read back from the stored value still admits the chosen track.
            if (exoType == 2) {
                int qualityForPreference = matchedGroup.getFormat(trackIdx).bitrate;
                SessionPreferences.getInstance();
                Context preferenceContext = this.context;
                int maxBitrate = 0;
                for (final TrackInfo availableTrack : collectAvailableTracks()) {
                    if (availableTrack.type == 2 && maxBitrate < availableTrack.bitrate) {
                        maxBitrate = availableTrack.bitrate;
                    }
                }
                // the highest quality is stored with a larger offset than the others
                if (qualityForPreference == maxBitrate) {
                    qualityForPreference = qualityForPreference + 1000000;
                } else {
                    qualityForPreference = qualityForPreference + 50000;
                }

                preferenceContext.getSharedPreferences("com_ralronia_aegis_session", Context.MODE_PRIVATE).edit()
                        .putInt("quality", qualityForPreference)
                        .apply();
            }
        }
    }

    /**
     * Logs one track as a JSON object with its type, codec, height, width and the given "yes" or
     * "no"; a JSON failure drops the entry without a log.
     */
    public final void logTrackSupport(TrackInfo trackInfo, String supported) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", trackInfo.type);
            jsonObject.put("codec", trackInfo.codec);
            jsonObject.put("height", trackInfo.height);
            jsonObject.put("width", trackInfo.width);

            jsonObject.put("supported", supported);

            playbackSession.logTrackSupport(jsonObject.toString());
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Posts the loaded message at most once per request and restarts the progress updater;
     * removing its pending posts first keeps a single copy in the queue.
     */
    public final void notifyLoaded(boolean newSession) {
        if (!isLoadPosted) {
            isLoadPosted = true;

            returnHandler.obtainMessage(MSG_ON_LOADED, Boolean.valueOf(newSession)).sendToTarget();

            returnHandler.removeCallbacks(progressUpdater);
            returnHandler.post(progressUpdater);
        }
    }

    /**
     * Drops the context, listeners, caption entries, view references, handlers and the background
     * thread. Call it after stop(), because stop needs context to unregister the receivers. After
     * this, any method that posts to returnHandler or exoPlayerHandler fails on the null handler.
     */
    public void release() {
        this.context = null;
        playerListeners.clear();
        captionInfoArrayList.clear();

        this.mainFrame = null;
        this.surfaceView = null;
        this.playerViewRef = null;
        this.subFrame = null;
        this.listenerRef = null;
        this.containerRef = null;
        this.activityRef = null;
        this.exoListener = null;

        returnHandler.removeCallbacksAndMessages(null);
        this.progressUpdater = null;
        this.returnHandler = null;
        this.handler = null;

        // Pending position tasks are removed before quitSafely, so the thread ends without running
        // them.
        exoPlayerHandler.removeCallbacksAndMessages(null);
        this.handlerThread.quitSafely();
        this.exoPlayerHandler = null;
    }

    /**
     * Decodes the base64 text (NO_WRAP) as UTF-8 and parses it into watermark texts; malformed
     * base64 makes Base64.decode throw IllegalArgumentException. An empty result posts nothing;
     * otherwise a kind-24 task with the texts runs on the main thread.
     */
    public final void loadCaptions(final String captionsBase64) throws UnsupportedEncodingException, JSONException {
        WatermarkText[] captionRegions =
                PlayerUtils.parseWatermarks(
                        new String(Base64.decode(captionsBase64, Base64.NO_WRAP), "UTF-8"));
        if (captionRegions.length == 0) {
            return;
        }
        returnHandler.post(new TaskRunnable(24, this, captionRegions));
    }

    @Override
    public final boolean isPlaying() {
        return exoPlayer.isPlaying();
    }

    /**
     * Builds and prepares the media item for the current request, after setting the caption
     * language and bitrate rules on trackParameters, which must already be set. Returns at once
     * when there is no request.
     */
    public final void prepareMediaSource() {
        ParsedRequest request = parsedRequest;
        if (request == null) {
            return;
        }
        String streamType = null;

        // Only requests that are not downloaded run the subclass's offline preparation and update
        // the track fields.
        if (!request.isDownloaded) {
            if (request.source.isOffline()) {
                prepareOffline();
            }
            initialTracks = parsedRequest.source.isOffline() ? null : parsedRequest.tracks;
            tracks = initialTracks;
        }

        // find the first captionInfo that matches subtitle
        Caption matchedCaption = PlayerUtils.selectCaptionTrack(context, captionInfoArrayList);

        ParsedRequest captionRequest = parsedRequest;
        String captionId = captionRequest.initParams.preferredCaptionLanguage;

        SessionPreferences.getInstance();
        // The caption language remembered in the session preferences, or null when none was
        // stored.
        String previousCaptionId = context.getSharedPreferences("com_ralronia_aegis_session", Context.MODE_PRIVATE)
                .getString("caption", null);

        // The remembered language counts only while one of the current caption entries has exactly
        // that language; a null remembered value never matches.
        boolean isPreviousCaptionValid = false;
        for (Caption captionInfo : captionInfoArrayList) {
            if (captionInfo.language.equals(previousCaptionId)) {
                isPreviousCaptionValid = true;
                break;
            }
        }

        final Player player = exoPlayer;
        // Caption language preference, where the first match wins: the remembered language
        // (streamed media, option on, still present); then the request's description when the
        // request has a preferredCaption; then initParams' preferredCaptionLanguage; then the
        // language PlayerUtils picked. metaData must be set for requests that are not downloaded.
        if (!parsedRequest.isDownloaded &&
                Boolean.TRUE.equals(metaData.playerConfig.playerOptions.conserveSelectedCaptionLanguageAcrossSession) && isPreviousCaptionValid) {
            trackParameters = trackParameters.buildUpon()
                    .setPreferredTextLanguage(previousCaptionId)
                    .build();
            player.setTrackSelectionParameters(trackParameters);
        } else if (captionRequest.preferredCaption != null) {
            trackParameters = trackParameters.buildUpon()
                    .setPreferredTextLanguage(captionRequest.description)
                    .build();
            player.setTrackSelectionParameters(trackParameters);
        } else if (!PlayerUtils.isEmpty(captionId)) {
            trackParameters = trackParameters.buildUpon()
                    .setPreferredTextLanguage(captionId)
                    .build();
            player.setTrackSelectionParameters(trackParameters);
        } else if (matchedCaption != null) {
            final String language = matchedCaption.language;
            if (!PlayerUtils.isEmpty(language)) {
                trackParameters = trackParameters.buildUpon()
                        .setPreferredTextLanguage(language)
                        .build();
                player.setTrackSelectionParameters(trackParameters);
            }
        }

        // calibrate preferredBitrate and enableAbr for streamed sources
        ParsedRequest bitrateRequest = parsedRequest;
        // Bitrate rules apply only to streamed requests whose source is online.
        if (!bitrateRequest.isDownloaded && !bitrateRequest.source.isOffline()) {
            final int initialBitrate = parsedRequest.initParams.initialBitrateKbps;
            boolean restrictByBandwidth;

            // When quality is conserved across sessions, a stored value above 0 caps the video
            // bitrate and later forces the highest bitrate under that cap. Example: a stored
            // 850000 with tracks of 800000 and 2500000 leaves 800000 as the highest allowed track.
            if (Boolean.TRUE.equals(metaData.playerConfig.playerOptions.conserveQualityAcrossSession)) {
                SessionPreferences.getInstance();
                final int previousBitrate = context.getSharedPreferences("com_ralronia_aegis_session", Context.MODE_PRIVATE)
                        .getInt("quality", 0);

                if (previousBitrate > 0) {
                    trackParameters = trackParameters.buildUpon().setMaxVideoBitrate(previousBitrate).build();
                    player.setTrackSelectionParameters(trackParameters);
                    restrictByBandwidth = true;
                } else {
                    restrictByBandwidth = false;
                }
            } else {
                // Otherwise the cap comes from initialBitrateKbps or, when that is not set, from
                // the metadata's desiredBitrate, both in kbps, so 1500 becomes a cap of 1500000.
                // Neither of these sets restrictByBandwidth.
                if (initialBitrate > 0 && initialBitrate < Integer.MAX_VALUE) {
                    trackParameters = trackParameters.buildUpon()
                            .setMaxVideoBitrate(initialBitrate * 1000)
                            .build();
                    player.setTrackSelectionParameters(trackParameters);
                } else {
                    try {
                        int bitrate = ((JSONObject) new MetaDataTrack(parsedRequest.metadata).json)
                                .optInt("desiredBitrate");
                        if (bitrate > 0) {
                            trackParameters = trackParameters.buildUpon()
                                    .setMaxVideoBitrate(bitrate * 1000)
                                    .build();
                            player.setTrackSelectionParameters(trackParameters);
                        }
                    } catch (JSONException ex) {
                        Log.getStackTraceString(ex);
                    }
                }
                restrictByBandwidth = false;
            }

            // preload forces the lowest bitrate, and cacheable or a stored cap forces the highest
            // supported bitrate.
            trackParameters = trackParameters.buildUpon()
                    .setForceLowestBitrate(parsedRequest.config.preload)
                    .setForceHighestSupportedBitrate(parsedRequest.config.cacheable || restrictByBandwidth)
                    .build();
            player.setTrackSelectionParameters(trackParameters);
        }

        String userAgent = PlayerUtils.getUserAgent(context, TAG);
        new Handler(Looper.getMainLooper());
        // The subclass builds the base item; metadata and clipping are added to rebuilt copies of
        // it below.
        MediaItem mediaItem = getMediaSource(userAgent, securityLevel);

        // Extras for the item's metadata: the offline flag (streamed requests only), the raw
        // metadata text, mediaId, the PlaybackInfo marshalled from a parcel and base64-encoded
        // with line breaks, and the audio flag.
        final Bundle bundle = new Bundle();
        ParsedRequest bundleRequest = parsedRequest;
        if (!bundleRequest.isDownloaded) {
            bundle.putBoolean("isOffline", bundleRequest.source.isOffline());
        }
        bundle.putString("metaData", parsedRequest.metadata);
        bundle.putString("mediaId", parsedRequest.initParams.mediaId);

        PlaybackInfo playbackInfo = parsedRequest.initParams;

        // marshall returns the bytes before recycle hands the parcel back, so the parcel is not
        // touched after that.
        final Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(playbackInfo, 0);
        byte[] vdoRequestBytes = parcel.marshall();
        parcel.recycle();
        String vdoRequestStr = Base64.encodeToString(vdoRequestBytes, Base64.DEFAULT);

        bundle.putString("vdoInitParams", vdoRequestStr);
        bundle.putBoolean("isAudio", metaData.isAudio);

        MediaMetadata mediaMetadata;
        // Title, album and artwork come from config.metaData when it is set, and otherwise from
        // the metadata JSON (title, description, first poster). A JSON failure leaves the item
        // without metadata, but preparation continues.
        try {
            MetaDataTrack metaDataTrack = new MetaDataTrack(parsedRequest.metadata);
            MediaMetaData mediaInfo = parsedRequest.config.metaData;
            String vdoName;
            if (mediaInfo != null) {
                vdoName = mediaInfo.title;
            } else {
                vdoName = metaDataTrack.getTitle();
            }
            String publisherName = mediaInfo != null ? mediaInfo.album : metaDataTrack.getDescription();
            Uri vdoArtworkUri = mediaInfo != null ?
                    mediaInfo.artwork :
                    metaDataTrack.getPosters() != null && metaDataTrack.getPosters().length >= 1 ?
                            Uri.parse(metaDataTrack.getPosters()[0]) : null;

            MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
            metadataBuilder.setArtworkUri(vdoArtworkUri);
            metadataBuilder.setTitle(vdoName);
            metadataBuilder.setDisplayTitle(vdoName);
            metadataBuilder.setDescription(publisherName);
            metadataBuilder.setExtras(bundle);

            mediaMetadata = metadataBuilder.build();
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            mediaMetadata = null;
        }

        if (mediaMetadata != null) {
            MediaItem.Builder itemBuilder = mediaItem.buildUpon();
            itemBuilder.setMediaMetadata(mediaMetadata);
            mediaItem = itemBuilder.build();
        }

        // set clip config
        PlaybackInfo clipParams = parsedRequest.initParams;
        long clipStart = clipParams.clipStartMs;
        // Clipping needs a clip start below drmDuration, a positive start or end, and clipEnabled.
        // An end of 0 or less, or of Integer.MAX_VALUE or more, becomes Long.MIN_VALUE, which
        // msToUs passes through and media3 reads as the end of the source. Example: 10000 to 60000
        // ms clips at 10000000 to 60000000 µs.
        if (clipStart < drmDuration &&
                (clipStart > 0L || clipParams.clipEndMs > 0L)) {
            long startTimeMs = Math.max(clipStart, 0L);
            PlaybackInfo endParams = parsedRequest.initParams;
            long endTimeMs = endParams.clipEndMs;
            if (endTimeMs <= 0L || endTimeMs >= Integer.MAX_VALUE) {
                endTimeMs = Long.MIN_VALUE;
            }

            if (endParams.clipEnabled) {
                MediaItem.Builder itemBuilder = mediaItem.buildUpon();
                MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();
                long startTimeUs = Util.msToUs(startTimeMs);
                Assertions.checkArgument(startTimeUs >= 0L);
                clippingBuilder.setStartPositionUs(startTimeUs);
                long endTimeUs = Util.msToUs(endTimeMs);
                Assertions.checkArgument(endTimeUs == Long.MIN_VALUE || endTimeUs >= 0L);
                clippingBuilder.setEndPositionUs(endTimeUs);
                MediaItem.ClippingConfiguration clippingConfig = clippingBuilder.build();
                itemBuilder.setClippingConfiguration(clippingConfig);
                mediaItem = itemBuilder.build();
            }
        }

        // request.enabled turns single-item repeat on.
        player.setRepeatMode(parsedRequest.enabled ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        player.setPlayWhenReady(parsedRequest.config.autoplay);

        // The item is set before prepare, so preparation loads this item.
        player.setMediaItem(mediaItem);
        player.prepare();

        // Takes the first stream type from the metadata; any failure leaves it null.
        try {
            streamType = new MetaDataTrack(parsedRequest.metadata).getStreamTypes()[0];
        } catch (Exception e) {
            // stream type stays unknown
        }
        // The start position is applied here only for downloaded requests, for the "h6" stream
        // type, or for an offline mode. Other streamed requests return without seeking.
        if (!parsedRequest.isDownloaded && !"h6".equalsIgnoreCase(streamType)) {
            PlaybackMode source = parsedRequest.request;
            if (source == null || !source.isOffline()) {
                return;
            }
        }
        applyStartPosition(new TimeWindow());
    }

    /**
     * Lists supported tracks across all groups. Text tracks need a non-null label and video
     * tracks a positive bitrate, and unsupported video formats are dropped. The group index counts
     * every group, so ids stay aligned with selectTrack.
     */
    public final TrackInfo[] collectAvailableTracks() {
        Player player = exoPlayer;
        if (player == null) {
            return new TrackInfo[0];
        }
        final ArrayList<TrackInfo> trackInfos = new ArrayList<>();
        UnmodifiableListIterator<Tracks.Group> iterator = player.getCurrentTracks().getGroups().listIterator(0);
        int groupIdx = 0;
        while (iterator.hasNext()) {
            final Tracks.Group trackGroupHolder = (Tracks.Group) iterator.next();
            final TrackGroup trackGroupInfo = trackGroupHolder.getMediaTrackGroup();
            final int sourceTrackType = trackGroupInfo.type;
            for (int trackIdx = 0; trackIdx < trackGroupInfo.length; trackIdx++) {
                // The second argument lets tracks that exceed the device's reported capabilities
                // count as supported.
                if (trackGroupHolder.isTrackSupported(trackIdx, true)) {
                    final Format format = trackGroupInfo.getFormat(trackIdx);
                    if ((sourceTrackType != 3 || format.label != null) &&
                            (sourceTrackType != 2 || format.bitrate > 0)) {
                        final TrackInfo trackInfo = PlayerUtils.createTrack(
                                groupIdx,
                                trackGroupInfo.id,
                                trackIdx,
                                sourceTrackType,
                                format);
                        // Video formats rejected by DrmUtils are built but not added, and the
                        // group index still advances.
                        if (sourceTrackType != 2 ||
                                DrmUtils.isFormatSupported(context, format)) {
                            trackInfos.add(trackInfo);
                        }
                    }
                }
            }
            groupIdx++;
        }
        return trackInfos.toArray(new TrackInfo[0]);
    }

    /**
     * Lists the selected tracks of selected groups, each with its group's index among all groups,
     * so the ids match collectAvailableTracks. Only the label and bitrate filters apply here, not
     * the support checks. Groups are kept in a HashMap, so the result does not follow group order.
     */
    public final TrackInfo[] collectSelectedTracks() {
        Player player = exoPlayer;
        if (player == null) {
            return new TrackInfo[0];
        }
        final ImmutableList<Tracks.Group> trackGroupHolders = player.getCurrentTracks().getGroups();

        final HashMap<Integer, Tracks.Group> indexTrackGroupMap = new HashMap<>();

        UnmodifiableListIterator<Tracks.Group> iterator = trackGroupHolders.listIterator(0);
        int groupIdx = 0;
        while (iterator.hasNext()) {
            Tracks.Group trackGroupHolder = (Tracks.Group) iterator.next();
            if (trackGroupHolder.isSelected()) {
                indexTrackGroupMap.put(groupIdx, trackGroupHolder);
            }
            groupIdx++;
        }

        final ArrayList<TrackInfo> trackInfos = new ArrayList<>();
        for (Map.Entry<Integer, Tracks.Group> entry : indexTrackGroupMap.entrySet()) {
            final TrackGroup trackGroupInfo = entry.getValue().getMediaTrackGroup();
            final int sourceTrackType = entry.getValue().getMediaTrackGroup().type;
            final String optionalGroupLabel = trackGroupInfo.id;
            for (int trackIndex = 0; trackIndex < trackGroupInfo.length; trackIndex++) {
                if (entry.getValue().isTrackSelected(trackIndex)) {
                    final Format format = trackGroupInfo.getFormat(trackIndex);
                    if ((sourceTrackType != 3 || format.label != null) &&
                            (sourceTrackType != 2 || format.bitrate > 0)) {
                        trackInfos.add(PlayerUtils.createTrack(entry.getKey().intValue(),
                                optionalGroupLabel,
                                trackIndex,
                                sourceTrackType,
                                format));
                    }
                }
            }
        }
        return trackInfos.toArray(new TrackInfo[0]);
    }

    /**
     * True only when neither forced-bitrate flag is set, the request mode is not offline, and more
     * than one video track is selected. All tracks of an adaptive media3 selection count as
     * selected, while a fixed override selects one.
     */
    public final boolean computeAdaptive() {
        TrackSelectionParameters parameters = trackParameters;
        boolean adaptive = false;
        if (parameters == null) {
            return false;
        }
        if (!parameters.forceHighestSupportedBitrate && !parameters.forceLowestBitrate) {
            ParsedRequest request = parsedRequest;
            if (request != null) {
                PlaybackMode source = request.request;
                if (source != null && source.isOffline()) {
                    return false;
                }
            }
            final TrackInfo[] tracks = collectSelectedTracks();
            int videoTrackCount = 0;
            for (TrackInfo trackInfo : tracks) {
                if (trackInfo.type == 2) {
                    videoTrackCount++;
                }
            }
            if (videoTrackCount > 1) {
                adaptive = true;
            }
        }
        return adaptive;
    }

    /**
     * Started by the prepare-success message. It reloads trackParameters from the player, rebuilds
     * the item unless the request is already prepared, and adds the listener. A player that is
     * already ready gets its aspect ratio and surface now. An already-prepared request is reported
     * loaded at once as a non-fresh session, which starts the bitrate capping in the loaded
     * handler.
     */
    public final void startPlayback() {
        if (parsedRequest == null) {
            return;
        }
        Player player = exoPlayer;
        trackParameters = player.getTrackSelectionParameters();
        // stop and clearMediaItems empty the player, so prepareMediaSource starts from an empty
        // player.
        if (!parsedRequest.alreadyPrepared) {
            player.stop();
            player.clearMediaItems();
            prepareMediaSource();
        }

        player.addListener(exoListener);
        if (player.getPlaybackState() == Player.STATE_READY) {
            updateAspectRatio(player.getVideoSize());
            player.setVideoSurfaceView(surfaceView);
        }

        if (parsedRequest.alreadyPrepared) {
            notifyLoaded(false);
        }
    }

    /**
     * Unknown states map to idle, and so does a null player.
     */
    @Override
    public final int getPlaybackState() {
        Player player = exoPlayer;
        if (player != null) {
            int exoState = player.getPlaybackState();
            switch (exoState) {
                case Player.STATE_BUFFERING:
                    return Player.STATE_BUFFERING;
                case Player.STATE_READY:
                    return Player.STATE_READY;
                case Player.STATE_ENDED:
                    return Player.STATE_ENDED;
                default:
                    return Player.STATE_IDLE;
            }
        }
        return Player.STATE_IDLE;
    }

    @Override
    public final long getCurrentTime() {
        Player player = exoPlayer;
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0L;
    }

    /**
     * Logs the target in whole seconds (for example, 65400 ms as 65), then seeks. When the request
     * has a mediaId, the position read right after the seek goes to the background thread as a
     * kind-1 PositionRunnable; the request must be set.
     */
    @Override
    public final void seekTo(long positionMs) {
        try {
            PlaybackSession session = playbackSession;
            if (session != null) {
                int targetSeconds = (int) positionMs / 1000;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("target", targetSeconds);
                session.logEvent("seekStart", jsonObject.toString());
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }

        Player player = exoPlayer;
        if (player != null) {
            player.seekTo(positionMs);

            if (PlayerUtils.isEmpty(parsedRequest.initParams.mediaId)) {
                return;
            }
            final long position = player.getCurrentPosition();
            exoPlayerHandler.post(new PositionRunnable(this, position, 1));
        }
    }

    /**
     * A speed of 0 or less restores the default parameters, and pitch stays at 1.
     */
    @Override
    public final void setPlaybackSpeed(float speed) {
        Player player = exoPlayer;
        if (player != null) {
            player.setPlaybackParameters(speed > 0.0F ? new PlaybackParameters(speed, 1.0F) : PlaybackParameters.DEFAULT);
        }
    }

    /**
     * Prepares again and plays, whatever the current state.
     */
    @Override
    public final void retry() {
        Player player = exoPlayer;
        if (player != null) {
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public final void setPlayWhenReady(boolean playWhenReady) {
        Player player = exoPlayer;
        if (player == null) {
            return;
        }
        // A player left idle by an error is re-prepared before it plays again.
        if (player.getPlayerError() != null && player.getPlaybackState() == Player.STATE_IDLE) {
            player.prepare();
        }
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public final void onAdbEnabled() {
        reportAdbError();
    }

    /**
     * Sends error 1202 with an "adb" detail through the post-load error path, so listeners get
     * onError even before loading finishes, then queues a kind-13 TaskDispatcher. Both go to the
     * same main-thread queue, so the error is handled first.
     */
    @Override
    public final void reportAdbError() {
        ErrorDetail errorDetail = new ErrorDetail("adb",
                null,
                -1, null);

        PlaybackError playbackError =
                new PlaybackError(1202,
                        PlayerErrors.getMessage(1202),
                        errorDetail);

        returnHandler.obtainMessage(MSG_HANDLE_DRM_FAILURE, playbackError).sendToTarget();
        returnHandler.post(new TaskDispatcher(this, 13));
    }

    /**
     * Runs on the main thread for every message sent to returnHandler; returning true marks the
     * message as handled.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HANDLE_PLAYBACK_FAILURE: {
                if (isDestroyed) {
                    return true;
                }
                // Only the first failure before loading finishes is reported; later failures, and
                // any after the loaded message, are dropped. Listeners get the raw code and
                // message, without the overrides that code 103 applies.
                if (!loadFinished) {
                    loadFinished = true;

                    PlaybackError playbackError = (PlaybackError) msg.obj;

                    try {
                        PlaybackSession session = playbackSession;
                        if (session != null) {
                            SessionEvents.reportLoadError(session, TAG,
                                    PlayerUtils.getDeviceInfo(context), playbackError);
                        }
                    } catch (JSONException | NullPointerException ex) {
                        Log.getStackTraceString(ex);
                    }

                    for (PlayerListener playerListener : playerListeners) {
                        ParsedRequest request = parsedRequest;
                        if (request != null) {
                            PlayerError playerError = new PlayerError(playbackError.code,
                                    playbackError.message,
                                    playbackError.detail.statusCode);
                            playerListener.onLoadError(request.initParams, playerError);
                        }
                    }
                }
                return true;
            }
            case MSG_HANDLE_PREPARE_SUCCESS: {
                // A start failure is not handled here: it is turned into a failure message that
                // handleMessage runs later. NoClassDefFoundError is caught too, because it is an
                // Error and not an Exception.
                if (!isDestroyed && !skipPrepare) {
                    try {
                        startPlayback();
                    } catch (Exception | NoClassDefFoundError e) {
                        String stackTrace = Log.getStackTraceString(e);

                        ErrorDetail details = new ErrorDetail("startFail",
                                null,
                                -1,
                                stackTrace);

                        int errorCode;
                        // Maps the start failure to an error code: an UnsupportedDrmException with
                        // REASON_UNSUPPORTED_SCHEME gives 1251, any other UnsupportedDrmException
                        // gives 6151, and anything else gives 6101.
                        if (e instanceof UnsupportedDrmException) {
                            if (((UnsupportedDrmException) e).reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                                errorCode = 1251;
                            } else {
                                errorCode = 6151;
                            }
                        } else {
                            errorCode = 6101;
                        }

                        returnHandler
                                .obtainMessage(MSG_HANDLE_PLAYBACK_FAILURE,
                                        new PlaybackError(errorCode, PlayerErrors.getMessage(errorCode), details))
                                .sendToTarget();
                    }
                    return true;
                }
                return true;
            }
            case MSG_ON_LOADED: {
                if (isDestroyed) {
                    return true;
                }
                // Marks loading as finished, so later failures go to the error path, then logs the
                // event and tells each listener.
                loadFinished = true;
                boolean isFreshSession = (Boolean) msg.obj;
                PlaybackSession session = playbackSession;
                if (session != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("newSession", isFreshSession);
                        session.logEvent("loaded", jsonObject.toString());
                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                    }
                }
                for (PlayerListener playerListener : playerListeners) {
                    ParsedRequest request = parsedRequest;
                    if (request != null) {
                        playerListener.onLoaded(request.initParams);
                    }
                }

                // cap the selection to the highest supported video bitrate
                if (!isFreshSession) {
                    // Runs only for a non-fresh session. Among video tracks with a positive
                    // bitrate, the supported ones set the cap to their highest bitrate and the
                    // unsupported ones are only logged; every such bitrate goes into the broadcast
                    // set. Example: supported 800000 and 2500000 plus an unsupported 5000000 give
                    // a cap of 2500000 and the set {800000, 2500000, 5000000}.
                    final ArraySet<TrackInfo> ignoredTrackList = new ArraySet<TrackInfo>(0);
                    Player player = exoPlayer;
                    if (player != null) {
                        final ArrayList<TrackInfo> trackInfos = new ArrayList<>();
                        final HashSet<Integer> bitrateSet = new HashSet<>();

                        UnmodifiableListIterator<Tracks.Group> iterator = player.getCurrentTracks().getGroups().listIterator(0);
                        int maxResolution = 0;
                        int groupIdx = 0;

                        while (iterator.hasNext()) {
                            final Tracks.Group trackGroupHolder = (Tracks.Group) iterator.next();
                            final TrackGroup trackGroupInfo = trackGroupHolder.getMediaTrackGroup();
                            final int sourceTrackType = trackGroupInfo.type;

                            if (sourceTrackType == 2) {
                                for (int trackIdx = 0; trackIdx < trackGroupInfo.length; trackIdx++) {
                                    if (trackGroupHolder.isTrackSupported(trackIdx, true)) {
                                        final Format format = trackGroupInfo.getFormat(trackIdx);
                                        if (format.bitrate > 0) {
                                            final TrackInfo trackInfo = PlayerUtils.createTrack(
                                                    groupIdx,
                                                    trackGroupInfo.id,
                                                    trackIdx,
                                                    sourceTrackType,
                                                    format);
                                            bitrateSet.add(format.bitrate);
                                            if (!DrmUtils.isFormatSupported(this.context, format)) {
                                                ignoredTrackList.add(trackInfo);
                                            } else {
                                                if (maxResolution < trackInfo.bitrate) {
                                                    maxResolution = trackInfo.bitrate;
                                                }
                                                trackInfos.add(trackInfo);
                                            }
                                        }
                                    }
                                }
                            }
                            groupIdx++;
                        }

                        if (maxResolution != 0) {
                            trackParameters = trackParameters.buildUpon().setMaxVideoBitrate(maxResolution).build();
                            player.setTrackSelectionParameters(trackParameters);
                        }

                        final TrackInfo[] supportedTracks =
                                trackInfos.toArray(new TrackInfo[0]);
                        final TrackInfo[] ignoredTracks =
                                (TrackInfo[]) ignoredTrackList.toArray(new TrackInfo[0]);

                        if (session != null) {
                            try {
                                for (TrackInfo trackInfo : supportedTracks) {
                                    logTrackSupport(trackInfo, "yes");
                                }
                                for (TrackInfo trackInfo : ignoredTracks) {
                                    logTrackSupport(trackInfo, "no");
                                }
                            } catch (Exception e) {
                                Log.getStackTraceString(e);
                            }
                        }

                        // The bitrate set is sent as a Serializable HashSet extra in a local
                        // broadcast.
                        final Intent intent = new Intent("action_playback_data");
                        intent.putExtra("available_bitrate_set", bitrateSet);
                        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
                    }
                }

                // Caption data from the request is loaded last, and parsedRequest must still be
                // set at this point.
                String captionsData = parsedRequest.captionsData;
                if (captionsData != null) {
                    try {
                        loadCaptions(captionsData);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        Log.getStackTraceString(e);
                    }
                }
                return true;
            }
            case 102:
                return true;
            case MSG_HANDLE_DRM_FAILURE: {
                if (isDestroyed) {
                    return true;
                }
                PlaybackError playbackError = (PlaybackError) msg.obj;
                try {
                    PlaybackSession session = playbackSession;
                    if (session != null) {
                        SessionEvents.reportError(session, PlayerUtils.getDeviceInfo(this.context),
                                playbackError);
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }

                // When the code has an entry in the error overrides, that entry's message replaces
                // the original; the code and status stay the same.
                final HashMap errorMap = ErrorOverrides.getInstance(this.context).overrides;
                boolean hasOverride = errorMap.containsKey(playbackError.code);
                int errorCode = playbackError.code;
                String finalErrorMessage = hasOverride ?
                        ((ErrorMessage) errorMap.get(Integer.valueOf(errorCode))).message :
                        playbackError.message;

                for (PlayerListener playerListener : playerListeners) {
                    ParsedRequest request = parsedRequest;
                    if (request != null) {
                        PlayerError playerError = new PlayerError(errorCode,
                                finalErrorMessage,
                                playbackError.detail.statusCode);
                        playerListener.onError(request.initParams, playerError);
                    }
                }
                return true;
            }
            // Expects a Pair of available and selected TrackInfo arrays; a wrong type is logged
            // and no listener is called.
            case MSG_ON_TRACKS_CHANGED:
                try {
                    final Pair pair = (Pair) msg.obj;
                    final TrackInfo[] availableTracks = (TrackInfo[]) pair.first;
                    final TrackInfo[] selectedTracks = (TrackInfo[]) pair.second;
                    for (PlayerListener playerListener : playerListeners) {
                        playerListener.onTracksChanged(availableTracks, selectedTracks);
                    }
                } catch (ClassCastException e) {
                    Log.getStackTraceString(e);
                }
                return true;
            case MSG_ON_PLAYER_STATE_CHANGED: {
                // arg1 carries playWhenReady as non-zero or zero, and arg2 carries the player
                // state.
                final boolean playWhenReady = (msg.arg1 != 0);
                final int state = msg.arg2;
                for (PlayerListener playerListener : playerListeners) {
                    playerListener.onPlayerStateChanged(playWhenReady,
                            state);
                }
                return true;
            }
            case MSG_ON_MEDIA_ENDED:
                if (isDestroyed) {
                    return true;
                }
                for (PlayerListener playerListener : playerListeners) {
                    ParsedRequest request = parsedRequest;
                    if (request != null) {
                        playerListener.onMediaEnded(request.initParams);
                    }
                }
                return true;
            case MSG_ON_SPEED_CHANGED: {
                // The speed arrives as a boxed Float.
                final float newSpeed = (Float) msg.obj;
                for (PlayerListener playerListener : playerListeners) {
                    playerListener.onPlaybackSpeedChanged(newSpeed);
                }
                return true;
            }
            case MSG_UID_ERROR: {
                // errors before the load completed are reported as load errors
                if (!loadFinished) {
                    // The message is posted again rather than handled here, so it runs after the
                    // messages already in the queue.
                    returnHandler.obtainMessage(MSG_HANDLE_PLAYBACK_FAILURE, msg.obj).sendToTarget();
                } else {
                    returnHandler.obtainMessage(MSG_HANDLE_DRM_FAILURE, msg.obj).sendToTarget();
                }
                return true;
            }
            case MSG_ON_TIMELINE_CHANGED: {
                final Pair pair = (Pair) msg.obj;
                final Timeline timeline = (Timeline) pair.first;
                final int reason = (Integer) pair.second;
                for (PlayerListener playerListener : playerListeners) {
                    playerListener.onTimelineChanged(timeline, reason);
                }
                return true;
            }
            default:
                // Unknown codes return false, so the Handler passes them on to its own
                // handleMessage.
                return false;
        }
    }

    @Override
    public final void addPlaybackEventListener(PlayerListener listener) {
        // Null is ignored, and the set keeps one entry per listener.
        if (listener != null) {
            playerListeners.add(listener);
        }
    }

    @Override
    public final boolean getPlayWhenReady() {
        Player player = exoPlayer;
        boolean playWhenReady;
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
        } else {
            ParsedRequest request = parsedRequest;
            // Without a player, the answer is the request's autoplay flag, or false when there is
            // no request.
            playWhenReady = request != null && request.initParams.autoplay;
        }
        return playWhenReady;
    }

    @Override
    public final void seekToDefaultPosition() {
        exoPlayer.seekToDefaultPosition();
    }

    @Override
    public final float getPlaybackSpeed() {
        Player player = exoPlayer;
        return player != null ? player.getPlaybackParameters().speed : 1.0F;
    }

    @Override
    public final int getBufferedPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public final long getBufferedPosition() {
        Player player = exoPlayer;
        if (player != null) {
            return player.getBufferedPosition();
        }
        return 0L;
    }

    @Override
    public final Timeline getTimeline() {
        // Wraps the player's current timeline in a new Timeline on each call.
        return new Timeline(exoPlayer.getCurrentTimeline());
    }

    @Override
    public final TrackInfo[] getAvailableTracks() {
        return collectAvailableTracks();
    }

    @Override
    public final TrackInfo[] getSelectedTracks() {
        return collectSelectedTracks();
    }

    // the same calls under the names PlayerDelegate uses
    public final void addListener(PlayerListener listener) {
        addPlaybackEventListener(listener);
    }

    public final void removeListener(PlayerListener listener) {
        removePlaybackEventListener(listener);
    }

    public final int getState() {
        return getPlaybackState();
    }

    public final long getCurrentPosition() {
        return getCurrentTime();
    }

    /**
     * Starts a caption download and search for the query; the player itself is not touched.
     */
    public final void init(String query, CaptionErrorListener captionLoadErrorListener) {
        downloadCaption(query, captionLoadErrorListener);
    }

    /**
     * Prepares the current item again without rebuilding it.
     */
    public final void prepare() {
        exoPlayer.prepare();
    }

    public final void selectTracks(TrackInfo[] trackInfos) {
        setSelectedTracks(trackInfos);
    }

    /** True for a live item: its callers then hide the caption and chapter controls and the caption text. */
    public final boolean isInitialized() {
        return exoPlayer.isCurrentMediaItemLive();
    }

    /** prepareMediaSource under the name PlayerReceiver calls */
    public final void prepareMedia() {
        prepareMediaSource();
    }

    /** getSelectedTracks under the name PlayerListener calls */
    public final TrackInfo[] getSelectedTracks2() {
        return getSelectedTracks();
    }

    /** isAdaptive under the name PlayerListener calls */
    public final boolean hasMultipleQualities() {
        return isAdaptive();
    }

    /** notifyLoaded under the name PlayerListener calls */
    public final void postLoaded(boolean newSession) {
        notifyLoaded(newSession);
    }

    /** updateAspectRatio under the name PlayerListener calls */
    public final void onVideoSizeChanged(VideoSize videoSize) {
        updateAspectRatio(videoSize);
    }

    /**
     * The PlaybackInfo form does nothing; requests come in through load(ParsedRequest).
     */
    @Override
    public final void load(PlaybackInfo playbackInfo) {}

    /** Loads a parsed request: the subclass reads it and posts message 2 (prepared) or 1 (error). */
    public final void load(ParsedRequest request) {
        // Both fields are set before loadRequest, because the subclass and the messages it posts
        // read the request. parsedRequest stays set until stop() clears it. Most entry points
        // return while it is null, but seekTo, the loaded message and the later steps of
        // prepareMediaSource read it without a check.
        parsedRequest = request;
        mediaState = request;
        loadRequest(request);
    }

    @Override
    public final long getDuration() {
        Player player = exoPlayer;
        if (player != null) {
            return player.getDuration();
        }
        return 0L;
    }

    /**
     * Ends the current request without releasing the player. It pauses an ExoPlayer (preparing it
     * again first if an error left it idle), detaches the watchdog and listener, unregisters both
     * receivers and clears the per-request fields. isDestroyed makes queued load, error and end
     * messages do nothing, but speed, state, track and timeline messages are still dispatched.
     */
    @Override
    public void stop() {
        isDestroyed = true;
        Player player = exoPlayer;
        if (player != null && (player instanceof ExoPlayer)) {
            setPlayWhenReady(false);
        }
        AdbWatchdog poller = adbWatchdog;
        if (poller != null) {
            poller.target = null;
            poller.handler.removeCallbacks(poller);
        }
        if (exoPlayer != null) {
            exoPlayer.removeListener(exoListener);
        }
        // Needs context, so this must run before release() sets it to null.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(backupReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(abrQualityReceiver);

        parsedRequest = null;
        mediaState = null;
        mediaIdForCaption = null;
        authToken = null;
        kidSecret = null;
        drmDuration = 0;
        drmConfig = null;
        captionInfoArrayList.clear();
        lastPosition = 0L;
        isLoadPosted = false;
        loadFinished = false;
    }

    @Override
    public final boolean isAdaptive() {
        return computeAdaptive();
    }

    @Override
    public final void removePlaybackEventListener(PlayerListener listener) {
        if (listener != null) {
            playerListeners.remove(listener);
        }
    }

    @Override
    public final boolean supportsTrackSelection() {
        return true;
    }

    @Override
    public final DrmConfig getDrmConfig() {
        return drmConfig;
    }

    /**
     * Finds the selected text track's position among the available text tracks, then fetches the
     * caption entry at the same index on a new thread, as a kind-16 task with the query. Example:
     * available texts [en, fr, de] with fr selected give index 1. With no selected caption it
     * reports CAPTION_NOT_SELECTED; an index past the caption entries does nothing and calls no
     * listener.
     */
    @Override
    public final void downloadCaption(final String query,
                                      final CaptionErrorListener captionLoadErrorListener) {
        final TrackInfo[] allTracks = collectAvailableTracks();
        Log.i(TAG, allTracks.length + " tracks available");

        final ArrayList<TrackInfo> displayList = new ArrayList<>();
        for (TrackInfo trackInfo : allTracks) {
            if (trackInfo.type == 3) {
                displayList.add(trackInfo);
            }
        }

        TrackInfo currentCaption = null;
        for (TrackInfo trackInfo : collectSelectedTracks()) {
            if (trackInfo.type == 3) {
                currentCaption = trackInfo;
                break;
            }
        }
        int captionIndex = -1;
        if (currentCaption != null) {
            for (int i = 0; i < displayList.size(); i++) {
                // The match uses TrackInfo.equals between the two lists.
                if (displayList.get(i).equals(currentCaption)) {
                    captionIndex = i;
                    break;
                }
            }
        }

        if (captionIndex < 0) {
            captionLoadErrorListener.onError(CaptionError.CAPTION_NOT_SELECTED);
            return;
        }
        if (captionIndex < captionInfoArrayList.size()) {
            String captionUrl = captionInfoArrayList.get(captionIndex).url;
            new Thread(new app.tasks.TaskRunnable(this, captionUrl, captionLoadErrorListener,
                    query, 16)).start();
        }
    }

    /**
     * The first text track in the array controls visibility logging: DISABLED logs false every
     * time, any other text track logs true only when visibility was false, and nothing changes
     * without a session. Every track, text or not, then goes through selectTrack, and a
     * NullPointerException on one track is logged so the rest are still applied.
     */
    @Override
    public final void setSelectedTracks(TrackInfo[] trackInfos) {
        if (trackInfos.length == 0) {
            return;
        }
        for (TrackInfo trackInfo : trackInfos) {
            if (trackInfo.type != 3) {
                continue;
            }
            PlaybackSession session = playbackSession;
            if (session != null) {
                if (trackInfo == TrackInfo.DISABLED) {
                    session.logEvent("captionVisibilityFalse", "");
                    captionVisibility = false;
                } else if (!captionVisibility) {
                    session.logEvent("captionVisibilityTrue", "");
                    captionVisibility = true;
                }
            }
            break;
        }
        for (TrackInfo trackInfo : trackInfos) {
            try {
                selectTrack(trackInfo);
            } catch (NullPointerException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    /**
     * Called by prepareMediaSource with the user agent and securityLevel; returns the base item
     * that metadata and clipping are added to.
     */
    public abstract MediaItem getMediaSource(String userAgent, SecurityLevel level);

    /**
     * Called by load after parsedRequest and mediaState are set.
     */
    public abstract void loadRequest(ParsedRequest parsedRequest);

    /**
     * Called by prepareMediaSource for a request that is not downloaded but whose source is
     * offline, before the track fields are filled.
     */
    public abstract void prepareOffline();

    // the names the subclasses give their loadRequest / prepareOffline / release work
    public void setMediaState(ParsedRequest parsedRequest) {}

    public void releaseOfflineKey() {}

    /**
     * Both names only call release().
     */
    public void releaseResources() {
        release();
    }

    public void release2() {
        release();
    }

    /**
     * Turns a player exception into this class's PlaybackError, with a code, message and detail.
     */
    public abstract PlaybackError toPlaybackError(ExoPlaybackException exception);

    /** The name a start position's source is logged under (1 start time, 2 device cache, 3 server). */
    private static String resumeTypeName(int resumeType) {
        switch (resumeType) {
            case 1:
                return "startTime";
            case 2:
                return "deviceCache";
            case 3:
                return "serverTime";
            // applyStartPosition never logs type 4, so "unknown" only comes from other values.
            default:
                return "unknown";
        }
    }
}
