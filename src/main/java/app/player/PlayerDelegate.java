/*
 * Implements the app's Player interface over a media3 engine by forwarding nearly every call to
 * the BaseVdoPlayer inside the current PlaybackSession, returning fixed defaults when no session
 * or player exists. A state value from 1 to 4, changed through transitionTo, decides whether a
 * view is attached and whether sessions load: only state 2 starts loading, and state 4 accepts no
 * new session. setPlaybackInfo builds a session and hands it to setSession, which releases an old
 * session whose info differs, posts work to the main handler and starts the preparer. Listeners
 * live in a copy-on-write set and are also passed to the current player when added or removed.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import analytics.Analytics;
import app.cast.CastMediaLoader;
import app.dispatch.PlayerController;
import app.dispatch.TaskRunnable;
import app.player2.Player;
import app.player2.PlaybackInfo;
import app.player2.PlaybackSnapshot;
import app.player2.PlayerListener;
import app.player2.VdoPlayerView;
import app.player2.Timeline;
import app.text.PlayerUtils;
import app.captions.error.CaptionErrorListener;
import app.input.ViewListener;
import app.model.DrmConfig;
import app.model.MetaData;
import app.model.PlayerError;
import app.model.TrackInfo;
import androidx.lifecycle.MutableLiveData;
import player.core.PlayerErrors;
import app.progress.ProgressView;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PlayerDelegate implements Player {
    public final Context context;
    /** context under the name VdoPlayerView hands to a new PlaybackSession. */
    public final Context eventHandler;
    /**
     * The active session; null before the first setSession and after stop or a transition to 3 or
     * 4.
     */
    public PlaybackSession mediaSource;
    public final WeakReference viewRef;
    /**
     * Cleared whenever setPlaybackInfo switches to new media.
     */
    public PlayerController playerController;
    public final androidx.media3.common.Player player;
    public final WeakReference activityRef;
    public final WeakReference fragmentRef;
    /**
     * Set by transitionTo(2, ...) from the pair's first element and cleared on a transition to 3;
     * setPlaybackInfo, seekTo and setSession read it.
     */
    public SecureVideoView playerView;
    /**
     * Optional status view; setPlaybackInfo and seekTo hide it and remove it from playerView.
     */
    public TextView statusView;
    public final ViewListener analytics;
    /**
     * onApiCall runs at the start of most public Player methods; stop, setSession and transitionTo
     * do not call it, and setPlaybackInfo calls it only when the info changes.
     */
    public final Analytics threadGuard;
    /**
     * Copy-on-write, so the loop posted by setSession iterates a snapshot even if listeners are
     * added or removed meanwhile.
     */
    public final CopyOnWriteArraySet listeners;
    /**
     * Main-looper handler for session tasks and errors; its queue is cleared when the view
     * detaches in state 3.
     */
    public final Handler mainHandler;
    /**
     * A second main-looper handler used only for the delayed task 21, so clearing it cancels that
     * task without dropping mainHandler work.
     */
    public final Handler delayHandler;
    public final MutableLiveData liveState;
    /**
     * Starts at 1; the constructor moves it to 2.
     */
    public int state = 1;
    public String url;
    /**
     * Last value given to setPlayWhenReady; isPlaying reports it while no stream player exists.
     */
    public boolean playWhenReady;
    /**
     * Set by selectTracks from the first type-3 track: its id as text, or "none" for
     * TrackInfo.DISABLED; null until then.
     */
    public String selectedTrackId = null;

    /**
     * Stores the references, then enters state 2 with the given view and a null snapshot, so the
     * view is attached but no session is created yet; an exception from the transition is logged,
     * not rethrown.
     */
    public PlayerDelegate(Context context, androidx.media3.common.Player playerEngine, SecureVideoView secureVideoView, WeakReference activityRef, WeakReference fragmentRef, WeakReference viewRef, ViewListener analytics) {
        this.liveState = new MutableLiveData();
        this.context = context;
        this.eventHandler = context;
        this.player = playerEngine;
        this.activityRef = activityRef;
        this.fragmentRef = fragmentRef;
        this.viewRef = viewRef;
        this.analytics = analytics;
        this.threadGuard = Analytics.getInstance(context);
        this.listeners = new CopyOnWriteArraySet();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.delayHandler = new Handler(Looper.getMainLooper());
        try {
            transitionTo(2, Pair.create(secureVideoView, null));
        } catch (Exception e) {
            Log.e("PDelegate", Log.getStackTraceString(e));
        }
        // When the engine is in STATE_IDLE, task 21 is posted with a 5000 ms delay; seekTo and
        // setPlaybackInfo cancel it.
        if (playerEngine.getPlaybackState() == androidx.media3.common.Player.STATE_IDLE) {
            this.delayHandler.postDelayed(new TaskRunnable(21, this, secureVideoView), 5000L);
        }
    }

    /**
     * False unless a session with a stream player exists and that player reports itself
     * initialized.
     */
    @Override // app.player2.Player
    public final boolean isInitialized() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            return basePlayer != null && basePlayer.isInitialized();
        }
        return false;
    }

    /**
     * Checks the move against the current state, then commits it and runs the new state's entry
     * actions. From 1 any target passes; from 2 or 3 anything but 1; from 4 only 4. Example: in
     * state 3, transitionTo(1, null) throws IllegalStateException and state stays 3.
     */
    public final void transitionTo(int newState, Pair pair) {
        String transition = this.state + " -> " + newState;
        // states 1..4 in order
        int[] states = {1, 2, 3, 4};
        // reject transitions the current state does not allow
        switch (states[this.state - 1]) {
            case 2:
            case 3:
                if (newState == 1) {
                    throw new IllegalStateException("Transition not allowed: " + transition);
                }
                break;
            case 4:
                if (newState != 4) {
                    throw new IllegalStateException("Transition not allowed: " + transition);
                }
                break;
            default:
                break;
        }
        // The state is committed before the entry actions, so an exception from them, such as one
        // from building a session, leaves the new state in place.
        this.state = newState;
        if (newState == 0) {
            throw null;
        }
        switch (states[newState - 1]) {
            // Entering 2 attaches the view from pair.first; a non-null snapshot in pair.second
            // also builds a session from it and hands it to setSession, which loads it since state
            // is already 2.
            case 2:
                if (pair == null) {
                    break;
                }
                this.playerView = (SecureVideoView) pair.first;
                PlaybackSnapshot playbackSnapshot = (PlaybackSnapshot) pair.second;
                if (playbackSnapshot != null) {
                    setSession(new PlaybackSession(this.url, playbackSnapshot.info, this.player, playbackSnapshot, this.context, this));
                }
                break;
            // Detaches the surface only if the engine offers COMMAND_SET_VIDEO_SURFACE, then drops
            // pending main-thread work and releases the session.
            case 3:
                androidx.media3.common.Player playerEngine = this.player;
                if (playerEngine.getAvailableCommands().contains(androidx.media3.common.Player.COMMAND_SET_VIDEO_SURFACE)) {
                    playerEngine.clearVideoSurface();
                }
                this.playerView = null;
                this.mainHandler.removeCallbacksAndMessages(null);
                PlaybackSession playbackSession = this.mediaSource;
                if (playbackSession != null) {
                    playbackSession.release();
                }
                this.mediaSource = null;
                break;
            // Entering 4 releases the session but leaves the view and surface attached; from then
            // on setSession ignores every new session.
            case 4:
                PlaybackSession playbackSession2 = this.mediaSource;
                if (playbackSession2 != null) {
                    playbackSession2.release();
                }
                this.mediaSource = null;
                break;
            default:
                break;
        }
    }

    /**
     * Null listeners are ignored; the listener joins the set and, if a stream player exists, is
     * also registered on it.
     */
    @Override // app.player2.Player
    public final void addListener(PlayerListener playerListener) {
        this.threadGuard.onApiCall();
        if (playerListener == null || this.listeners == null) {
            return;
        }
        this.listeners.add(playerListener);
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                basePlayer.addListener(playerListener);
            }
        }
    }

    /**
     * Returns the stream player's state, or 1 when there is no session or player.
     */
    @Override // app.player2.Player
    public final int getState() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                return basePlayer.getState();
            }
        }
        return 1;
    }

    /**
     * Falls back to 0 without a session or player; getDuration and getCurrentPosition use the same
     * 0 fallback.
     */
    @Override // app.player2.Player
    public final long getBufferedPosition() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                return basePlayer.getBufferedPosition();
            }
        }
        return 0L;
    }

    /**
     * Falls back to the last requested playWhenReady, so it can report true before any stream
     * player exists.
     */
    @Override // app.player2.Player
    public final boolean isPlaying() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession == null) {
            return this.playWhenReady;
        }
        BaseVdoPlayer basePlayer = playbackSession.player;
        return basePlayer == null ? this.playWhenReady : basePlayer.isPlaying();
    }

    /**
     * Releases only the stream player; the session, its preparer and mediaSource are kept, unlike
     * stop.
     */
    @Override // app.player2.Player
    public final void release() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                basePlayer.release();
            }
        }
    }

    /**
     * Normal speed 1.0 is reported while no player exists.
     */
    @Override // app.player2.Player
    public final float getPlaybackSpeed() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                return basePlayer.getPlaybackSpeed();
            }
        }
        return 1.0f;
    }

    /**
     * Returns 0 without a player, which is not media3's STATE_IDLE value of 1.
     */
    @Override // app.player2.Player
    public final int getPlaybackState() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                return basePlayer.getPlaybackState();
            }
        }
        return 0;
    }

    @Override // app.player2.Player
    public final long getDuration() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                return basePlayer.getDuration();
            }
        }
        return 0L;
    }

    /**
     * Timeline.EMPTY rather than null when there is no player.
     */
    @Override // app.player2.Player
    public final Timeline getTimeline() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                return basePlayer.getTimeline();
            }
        }
        return Timeline.EMPTY;
    }

    /**
     * Returns a fresh empty array rather than null when there is no player; getSelectedTracks
     * below does the same.
     */
    @Override // app.player2.Player
    public final TrackInfo[] getTracks() {
        TrackInfo[] availableTracks;
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession == null) {
            availableTracks = new TrackInfo[0];
        } else {
            BaseVdoPlayer basePlayer = playbackSession.player;
            availableTracks = basePlayer == null ? new TrackInfo[0] : basePlayer.getAvailableTracks();
        }
        return availableTracks;
    }

    @Override // app.player2.Player
    public final TrackInfo[] getSelectedTracks() {
        TrackInfo[] selectedTracks;
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession == null) {
            selectedTracks = new TrackInfo[0];
        } else {
            BaseVdoPlayer basePlayer = playbackSession.player;
            selectedTracks = basePlayer == null ? new TrackInfo[0] : basePlayer.getSelectedTracks2();
        }
        return selectedTracks;
    }

    /**
     * Does nothing when the current session already holds equal info. Otherwise it cancels task
     * 21, clears playerController, updates the shutter, removes the status view and, in state 2
     * only, builds a session with no snapshot for setSession to load.
     */
    @Override // app.player2.Player
    public final void setPlaybackInfo(PlaybackInfo playbackInfo) {
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession == null || !playbackSession.playbackInfo.equals(playbackInfo)) {
            this.threadGuard.onApiCall();
            // Cancels the pending delayed task 21 so it cannot fire after the media changes.
            this.delayHandler.removeCallbacksAndMessages(null);
            this.playerController = null;
            // Shows the shutter, so it covers the gap while the new media loads, and records the
            // info whose first frame will hide it.
            ShutterCallback callback = this.playerView.shutterCallback;
            if (callback != null) {
                // The callback is cast to CastMediaLoader and its handle to VdoPlayerView; any
                // other ShutterCallback type throws ClassCastException here.
                VdoPlayerView vdoPlayerView = (VdoPlayerView) ((CastMediaLoader) callback).handle;
                vdoPlayerView.getSubtitleOverlay().visible = true;
                vdoPlayerView.getSubtitleOverlay().invalidate();
                vdoPlayerView.lastPlaybackInfo = playbackInfo;
                vdoPlayerView.mainHandler.removeCallbacksAndMessages(null);
            }
            View view = this.statusView;
            if (view != null) {
                view.setVisibility(View.GONE);
                this.playerView.removeView(this.statusView);
            }
            // Outside state 2 no session is built, so the new info is not loaded.
            if (this.state == 2) {
                setSession(new PlaybackSession(this.url, playbackInfo, this.player, null, this.context, this));
            } else {
                char[] chars = PlayerUtils.CHARS;
            }
        }
    }

    @Override // app.player2.Player
    public final long getCurrentPosition() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                return basePlayer.getCurrentPosition();
            }
        }
        return 0L;
    }

    /**
     * Releases and drops the session without calling onApiCall or changing state; because
     * mediaSource is then null, the next setPlaybackInfo in state 2 builds a new session.
     */
    @Override // app.player2.Player
    public final void stop() {
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            playbackSession.release();
        }
        this.mediaSource = null;
    }

    /**
     * True only while the stream player reports media3 STATE_BUFFERING.
     */
    @Override // app.player2.Player
    public final boolean isBuffering() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            return basePlayer != null && basePlayer.getPlaybackState() == androidx.media3.common.Player.STATE_BUFFERING;
        }
        return false;
    }

    /**
     * Mirrors addListener: null is ignored, and the listener leaves both the set and, if present,
     * the current stream player.
     */
    @Override // app.player2.Player
    public final void removeListener(PlayerListener playerListener) {
        this.threadGuard.onApiCall();
        if (playerListener == null || this.listeners == null) {
            return;
        }
        this.listeners.remove(playerListener);
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                basePlayer.removeListener(playerListener);
            }
        }
    }

    /**
     * The status view is removed and task 21 cancelled even when there is no player to seek.
     */
    @Override // app.player2.Player
    public final void seekTo(long positionMs) {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                basePlayer.seekTo(positionMs);
            }
        }
        this.delayHandler.removeCallbacksAndMessages(null);
        View view = this.statusView;
        if (view != null) {
            view.setVisibility(View.GONE);
            this.playerView.removeView(this.statusView);
        }
    }

    @Override // app.player2.Player
    public final boolean isPaused() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        // True when a stream player exists and is not set to play.
        return (playbackSession == null || playbackSession.player == null) ? false : !playbackSession.player.getPlayWhenReady();
    }

    /**
     * Returns the stream player's DrmConfig, or null without a player.
     */
    @Override // app.player2.Player
    public final DrmConfig getPlaybackInfo() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                return basePlayer.drmConfig;
            }
        }
        return null;
    }

    /**
     * Forwards the query and caption error listener only when a stream player exists; otherwise
     * the call has no effect.
     */
    @Override // app.player2.Player
    public final void init(String query, CaptionErrorListener captionErrorListener) {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                basePlayer.init(query, captionErrorListener);
            }
        }
    }

    /**
     * Forwards prepare when a stream player exists; with a session but no player it goes through
     * setPlaybackInfo with that session's own info.
     */
    @Override // app.player2.Player
    public final void prepare() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                basePlayer.prepare();
                return;
            }
        }
        if (playbackSession != null) {
            setPlaybackInfo(playbackSession.playbackInfo);
        }
    }

    /**
     * Only the first type-3 track updates selectedTrackId, and the whole array then goes to the
     * stream player. Example: a type-1 track followed by a type-3 track with id 7 stores "7". A
     * null array throws before anything is stored.
     */
    @Override // app.player2.Player
    public final void selectTracks(TrackInfo[] trackInfos) {
        this.threadGuard.onApiCall();
        int length = trackInfos.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            TrackInfo trackInfo = trackInfos[i];
            if (trackInfo.type == 3) {
                this.selectedTrackId = trackInfo == TrackInfo.DISABLED ? "none" : String.valueOf(trackInfo.id);
                break;
            } else {
                i++;
            }
        }
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                basePlayer.selectTracks(trackInfos);
            }
        }
    }

    /**
     * Returns a new empty MetaData rather than null when there is no player.
     */
    @Override // app.player2.Player
    public final MetaData getMetaData() {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession == null) {
            return new MetaData();
        }
        BaseVdoPlayer basePlayer = playbackSession.player;
        return basePlayer == null ? new MetaData() : basePlayer.getMetaData();
    }

    /**
     * Unlike setPlayWhenReady, the speed is not kept here, so it reaches only a player that
     * already exists.
     */
    @Override // app.player2.Player
    public final void setPlaybackSpeed(float speed) {
        this.threadGuard.onApiCall();
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                basePlayer.setPlaybackSpeed(speed);
            }
        }
    }

    /** setPlayWhenReady under the name VdoPlayerView calls. */
    public final void pass(boolean playWhenReady) {
        setPlayWhenReady(playWhenReady);
    }

    /**
     * The flag is stored even without a player, which is what isPlaying falls back to.
     */
    @Override // app.player2.Player
    public final void setPlayWhenReady(boolean playWhenReady) {
        this.threadGuard.onApiCall();
        this.playWhenReady = playWhenReady;
        PlaybackSession playbackSession = this.mediaSource;
        if (playbackSession != null) {
            BaseVdoPlayer basePlayer = playbackSession.player;
            if (basePlayer != null) {
                basePlayer.setPlayWhenReady(playWhenReady);
            }
        }
    }

    /** setSession under the name VdoPlayerView calls. */
    public final void startSession(PlaybackSession playbackSession) {
        setSession(playbackSession);
    }

    /**
     * Sets clearRequested on the progress view and redraws it, checks that media3 is present, then
     * installs the session. A failed check posts error 1203 to every listener and leaves
     * mediaSource unchanged. In state 4 the session is ignored; otherwise an old session with
     * different info is released, the new one becomes mediaSource and, in state 2, task 23 is
     * posted and the preparer starts loading.
     */
    public final void setSession(PlaybackSession playbackSession) {
        PlaybackInfo playbackInfo = playbackSession.playbackInfo;
        Handler handler = this.mainHandler;
        ShutterCallback callback = this.playerView.shutterCallback;
        if (callback != null) {
            ProgressView overlay = ((VdoPlayerView) ((CastMediaLoader) callback).handle).progressView;
            overlay.clearRequested = true;
            overlay.invalidate();
        }
        try {
            PlayerUtils.checkMedia3Version();
        } catch (RuntimeException e) {
            String message = e.getMessage();
            Log.e("StreamKit", message != null ? message : "ExoPlayer not found");
            // The exception text is used when present; only a null message falls back to the
            // standard text for 1203.
            String errorMessage = message == null ? PlayerErrors.messageFor(1203) : message;
            PlayerError error = new PlayerError(1203, errorMessage, -1);
            // the load error reaches every listener on the main thread
            handler.post(() -> {
                for (Object listener : this.listeners) {
                    ((PlayerListener) listener).onLoadError(playbackInfo, error);
                }
            });
            return;
        }
        if (this.state != 4) {
            PlaybackSession current = this.mediaSource;
            // Release is skipped when the old session holds equal info.
            if (current != null && !current.playbackInfo.equals(playbackInfo)) {
                this.mediaSource.release();
            }
            this.mediaSource = playbackSession;
            if (this.state != 2) {
                char[] chars = PlayerUtils.CHARS;
            } else {
                // Posted before load starts, so when called on the main thread task 23 runs only
                // after this method, and load, return.
                handler.post(new TaskRunnable(23, this, playbackSession));
                try {
                    // Only exceptions thrown while load runs here become task 22 with error 1201.
                    playbackSession.preparer.load(this.context, playbackSession);
                } catch (Exception e) {
                    Log.e("PDelegate", Log.getStackTraceString(e));
                    handler.post(new TaskRunnable(22, this, new PlayerError(1201, PlayerErrors.messageFor(1201), -1)));
                }
            }
        } else {
            char[] chars = PlayerUtils.CHARS;
        }
    }
}
