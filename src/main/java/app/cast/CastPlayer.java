/*
 * Adapts a Cast RemoteMediaClient to the app's Player interface, so the playback UI can drive a
 * receiver device much like a local player. The constructor registers sessionListener with the
 * CastContext's SessionManager and adopts the current session's client through setRemoteClient.
 * setRemoteClient moves callbacks and the progress listener from the old client to the new one and
 * switches the fragment held in fragmentRef between cast and local controls. load records a
 * PlaybackState in loadState and starts a MetaFetcher whose result goes to metaCallback, while
 * updateState turns receiver status into integer states and listener events. Position, duration
 * and play state come from the remote client when one exists, otherwise from loadState, and
 * release detaches every listener this class added.
 */
package app.cast;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import app.text.PlayerUtils;

import analytics.Analytics;

import app.captions.error.CaptionErrorListener;

import app.download.session.PlayerConfigParser;

import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import app.license.LicenseUtils;

import app.model.DrmConfig;
import app.model.MetaData;
import app.model.PlayerError;
import app.model.TrackInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.player2.PlaybackInfo;
import app.player2.Player;
import app.player2.PlayerListener;
import app.player2.Timeline;

import app.dispatch.TaskRunnable;

import app.player.ui.FragmentRef;


public final class CastPlayer implements Player {
    public final CastContext castContext;
    /**
     * The fetch in flight for the latest load; null until a load reaches the fetch step.
     */
    public MetaFetcher metaLoader;
    /**
     * Created in the constructor with a null argument; guarded methods call verifyThread on it
     * before touching player state.
     */
    public final Analytics threadGuard;
    /**
     * Serves as the SessionManager listener, the RemoteMediaClient callback and the progress
     * listener at once; release sets it to null.
     */
    public CastSessionListener sessionListener;
    /**
     * Bound to the main looper, so posted error notifications run after the current call has
     * returned.
     */
    public final Handler handler;
    /**
     * Copy-on-write, so listeners may be added or removed while a notification loop iterates, and
     * adding the same listener twice keeps one entry; items are cast to PlayerListener when
     * notified.
     */
    public final CopyOnWriteArraySet listeners;
    /**
     * Holds 1 for idle, 2 for buffering, 3 for ready and 4 for ended, as assigned by updateState;
     * stop and the constructor set it to 1 directly.
     */
    public int playerState;
    /**
     * Mirrors the receiver's not-paused flag as of the last updateState, not the last
     * setPlayWhenReady call.
     */
    public boolean isPlaying;
    public MetaData metaData;
    /**
     * Handed to castConnectView.update when casting starts; this class never writes a value to it.
     */
    public final MutableLiveData statusLive;
    /**
     * Set by updateState to whether the receiver's "playbackInfo" custom data equals the loaded
     * item's title.
     */
    public final MutableLiveData matchLive;
    /**
     * Null whenever there is no cast session, which is why every remote call below checks it
     * first.
     */
    public RemoteMediaClient remoteClient;
    public final CastMediaLoader metaCallback;
    /**
     * The item being loaded or played, with its source, position, duration and ready flag; load
     * and tryLoadFromSession replace it.
     */
    public PlaybackState loadState;
    /**
     * Weakly held, so get() may return null once the fragment is gone; both branches of
     * setRemoteClient check for that.
     */
    public WeakReference fragmentRef;

    @Override
    public final boolean isOfflinePlayback() {
        return false;
    }

    @Override
    public final void loadCaptions(String query, CaptionErrorListener captionErrorListener) {
    }

    @Override
    public final int getPlaybackState() {
        // Each guarded method starts with this same check before reading or changing state.
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        return this.playerState;
    }

    @Override
    public final long getDuration() {
        long duration;
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        // Prefers the receiver's stream duration; with no client it falls back to loadState, and
        // to 0 before any load.
        RemoteMediaClient remoteMediaClient = this.remoteClient;
        if (remoteMediaClient != null) {
            duration = remoteMediaClient.getStreamDuration();
        } else {
            PlaybackState playbackState = this.loadState;
            duration = playbackState != null ? playbackState.duration : 0;
        }
        return duration;
    }

    public static PlayerError toError(int errorCode, Exception exception) {
        // An exception with a null or empty message gets a fixed fallback text so the error always
        // carries a message; the third argument is always -1.
        String message = exception.getMessage();
        if (message == null || message.length() == 0) {
            message = "meta data in bad format";
        }
        return new PlayerError(errorCode, message, -1);
    }

    @Override
    public final void seekTo(long timeMs) {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        // A seek is sent only when the receiver reports a media status; with no client or no
        // status the request is dropped without any signal.
        if ((this.remoteClient != null ? this.remoteClient.getMediaStatus() : null) != null) {
            this.remoteClient.seek(new MediaSeekOptions.Builder().setPosition(timeMs).build());
        }
    }

    @Override
    public final TrackInfo[] getSelectedTracks() {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        // Tracks are never exposed for cast playback, so a fresh empty array is returned on each
        // call.
        return new TrackInfo[0];
    }

    @Override
    public final boolean getPlayWhenReady() {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        return this.isPlaying;
    }

    @Override
    public final void onHostResume() {
    }

    @Override
    public final void addPlaybackEventListener(PlayerListener playerListener) {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        this.listeners.add(playerListener);
    }

    @Override
    public final boolean isLive() {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        return false;
    }

    @Override
    public final long getBufferedTime() {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        // The receiver reports no buffer level, so the buffered position equals the current
        // position.
        return getCurrentTime();
    }

    @Override
    public final TrackInfo[] getAvailableTracks() {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        return new TrackInfo[0];
    }

    @Override
    public final long getCurrentTime() {
        long position;
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        RemoteMediaClient remoteMediaClient = this.remoteClient;
        if (remoteMediaClient != null) {
            // Approximate position as interpolated by the Cast SDK; without a client the last
            // position stored in loadState is used, or 0.
            position = remoteMediaClient.getApproximateStreamPosition();
        } else {
            PlaybackState playbackState = this.loadState;
            position = playbackState != null ? playbackState.position : 0;
        }
        return position;
    }

    @Override
    public final void setSelectedTracks(TrackInfo[] playerTrackGroups) {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
    }

    @Override
    public final DrmConfig getMediaSource() {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        // The DRM config set on loadState, for instance by tryLoadFromSession; null before any
        // load or after a failed parse.
        PlaybackState playbackState = this.loadState;
        return playbackState != null ? playbackState.source : null;
    }

    @Override
    public final void removePlaybackEventListener(PlayerListener playerListener) {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        this.listeners.remove(playerListener);
    }

    @Override
    public final boolean isAdPlaying() {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        return false;
    }

    @Override
    public final Timeline getTimeline() {
        // Always null for cast playback, so callers must cope with a missing timeline.
        return null;
    }

    @Override
    public final MetaData getMetaData() {
        return this.metaData;
    }

    @Override
    public final void setPlaybackSpeed(float playbackSpeed) {
        // Speed changes are ignored, matching getPlaybackSpeed, which always reports 1.0.
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
    }

    @Override
    public final int getBufferedPercentage() {
        return 0;
    }

    @Override
    public final float getPlaybackSpeed() {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        return 1.0f;
    }

    @Override
    public final void setPlayWhenReady(boolean playWhenReady) {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        // Forwarded as play or pause; isPlaying changes only once updateState sees the receiver's
        // new status.
        RemoteMediaClient remoteMediaClient = this.remoteClient;
        if (remoteMediaClient != null) {
            if (playWhenReady) {
                remoteMediaClient.play();
            } else {
                remoteMediaClient.pause();
            }
        }
    }

    @Override
    public final void stop() {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        // Marks idle without notifying listeners. A later idle status from the receiver then
        // compares against 1, so it produces neither an ended state nor a state-change event.
        this.playerState = 1;
        RemoteMediaClient remoteMediaClient = this.remoteClient;
        if (remoteMediaClient != null) {
            remoteMediaClient.stop();
        }
    }

    @Override
    public final void onHostPause() {
    }

    @Override
    public final boolean isInitialized() {
        // Always true, because the receiver needs no local preparation.
        return true;
    }

    @Override
    public final boolean isBuffering() {
        // State 2 is the value updateState assigns while the receiver is buffering.
        return getPlaybackState() == 2;
    }

    @Override
    public final boolean isPaused() {
        // Derived from the play-when-ready flag, so a buffering receiver that is not paused counts
        // as not paused.
        return !isPlaying();
    }

    @Override
    public final int getState() {
        return getPlaybackState();
    }

    // Player's members under its own names: the methods above under the names this class uses.
    @Override
    public final void init(String query, CaptionErrorListener captionErrorListener) {
        // Routes to loadCaptions, which does nothing.
        loadCaptions(query, captionErrorListener);
    }

    @Override
    public final boolean isPlaying() {
        return getPlayWhenReady();
    }

    @Override
    public final void addListener(PlayerListener playerListener) {
        addPlaybackEventListener(playerListener);
    }

    @Override
    public final void removeListener(PlayerListener playerListener) {
        removePlaybackEventListener(playerListener);
    }

    @Override
    public final long getBufferedPosition() {
        return getBufferedTime();
    }

    @Override
    public final long getCurrentPosition() {
        return getCurrentTime();
    }

    @Override
    public final TrackInfo[] getTracks() {
        return getAvailableTracks();
    }

    @Override
    public final void selectTracks(TrackInfo[] playerTrackGroups) {
        setSelectedTracks(playerTrackGroups);
    }

    @Override
    public final DrmConfig getPlaybackInfo() {
        return getMediaSource();
    }

    @Override
    public final void setPlaybackInfo(PlaybackInfo playbackInfo) {
        // Routes to load, which needs a remote client to do anything.
        load(playbackInfo);
    }

    /** Loads the current item again (the retry of an error). */
    @Override
    public final void prepare() {
        // With no earlier load there is no item to retry, so nothing happens.
        if (this.loadState != null) {
            setPlaybackInfo(this.loadState.item);
        }
    }

    public CastPlayer(CastContext castContext) {
        this.metaData = new MetaData();
        this.statusLive = new MutableLiveData();
        this.matchLive = new MutableLiveData();
        this.metaCallback = new CastMediaLoader(this);
        this.castContext = castContext;
        this.sessionListener = new CastSessionListener(this);
        this.listeners = new CopyOnWriteArraySet();
        // Main-looper handler used only for posting notifications.
        this.handler = new Handler(Looper.getMainLooper());
        this.threadGuard = Analytics.create((String) null);
        SessionManager sessionManager = castContext.getSessionManager();
        // Registered before the current session is read, so sessions that start or end from now on
        // reach sessionListener.
        sessionManager.addSessionManagerListener(this.sessionListener, CastSession.class);
        CastSession currentCastSession = sessionManager.getCurrentCastSession();
        // fragmentRef is still null here, so only the client swap and its updateState run; no UI
        // switching happens.
        setRemoteClient(currentCastSession != null ? currentCastSession.getRemoteMediaClient() : null);
        // Resets to idle after any state set by setRemoteClient's updateState, so the following
        // updateState computes from idle; no listeners exist yet, so nothing is notified.
        this.playerState = 1;
        updateState();
    }

    public final void setRemoteClient(RemoteMediaClient remoteMediaClient) {
        // Passing the current client again does nothing, so callbacks are never registered twice.
        if (this.remoteClient != remoteMediaClient) {
            RemoteMediaClient remoteMediaClient2 = this.remoteClient;
            if (remoteMediaClient2 != null) {
                // The old client is detached from both the callback and the progress listener
                // before being replaced, so it stops driving this player.
                remoteMediaClient2.unregisterCallback(this.sessionListener);
                this.remoteClient.removeProgressListener(this.sessionListener);
            }
            this.remoteClient = remoteMediaClient;
            if (remoteMediaClient != null) {
                remoteMediaClient.registerCallback(this.sessionListener);
                // Progress updates arrive every 1000 ms from the new client.
                remoteMediaClient.addProgressListener(this.sessionListener, 1000);
                // Reads the new client's status at once rather than waiting for the first
                // callback.
                updateState();
                Reference fragmentRef = this.fragmentRef;
                if (fragmentRef != null && fragmentRef.get() != null) {
                    FragmentRef fragmentRef2 = (FragmentRef) this.fragmentRef.get();
                    // UI switching happens only when the fragment shows controls and has a cast
                    // player; chromecastStarted is logged in either case unless the cast player is
                    // null.
                    if (fragmentRef2.fragment.showControls) {
                        CastPlayer castPlayer = fragmentRef2.fragment.castPlayer;
                        if (castPlayer != null) {
                            fragmentRef2.fragment.switchPlayer(castPlayer, false);
                            if (fragmentRef2.fragment.currentPlayer != null) {
                                // Carries the local player's position over, so the receiver
                                // continues from the same point; seekTo drops it if the receiver
                                // has no media status yet.
                                fragmentRef2.fragment.castPlayer.seekTo(fragmentRef2.fragment.currentPlayer.getCurrentTime());
                            }
                            fragmentRef2.fragment.castConnectView.setVisibility(View.VISIBLE);
                            fragmentRef2.fragment.castConnectView.update(true, fragmentRef2.fragment.playbackInfo, fragmentRef2.fragment.castPlayer.statusLive);
                            fragmentRef2.fragment.controlView.setVisibility(View.GONE);
                        } else {
                            // No cast player on the fragment, so nothing is switched and no start
                            // event is logged.
                            return;
                        }
                    }
                    fragmentRef2.fragment.logEvent("chromecastStarted");
                    return;
                }
                return;
            }
            // Reached when the client became null, meaning the session ended: the fragment goes
            // back to its local player and chromecastEnded is logged.
            Reference fragmentRef3 = this.fragmentRef;
            if (fragmentRef3 != null && fragmentRef3.get() != null) {
                FragmentRef fragmentRef4 = (FragmentRef) this.fragmentRef.get();
                if (fragmentRef4.fragment.showControls) {
                    fragmentRef4.fragment.switchPlayer(fragmentRef4.fragment.currentPlayer, false);
                    fragmentRef4.fragment.castConnectView.update(false, fragmentRef4.fragment.playbackInfo, null);
                    fragmentRef4.fragment.castConnectView.setVisibility(View.GONE);
                    fragmentRef4.fragment.controlView.setVisibility(View.VISIBLE);
                }
                fragmentRef4.fragment.logEvent("chromecastEnded");
            }
        }
    }

    /**
     * Attaches to media already on the receiver instead of loading it again. It returns true when
     * the receiver's "playbackInfo" custom data equals playbackInfo.title. It returns false with
     * no client, no media session, no media info or a different title. Example: custom data
     * {"playbackInfo":"t1"} with title "t1" returns true; title "t2" returns false and leaves
     * loadState unchanged.
     */
    public final boolean tryLoadFromSession(PlaybackInfo playbackInfo) {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        if (this.remoteClient != null) {
            boolean hasMediaSession = this.remoteClient.hasMediaSession();
            String meta = null;
            MediaInfo mediaInfo;
            boolean matches;
            if (hasMediaSession && (mediaInfo = this.remoteClient.getMediaInfo()) != null) {
                JSONObject customData = mediaInfo.getCustomData();
                // optString yields an empty string for a missing key, so missing custom data never
                // matches a non-empty title.
                String sessionPlaybackInfo = customData != null ? customData.optString("playbackInfo") : null;
                if (customData != null) {
                    meta = customData.optString("meta");
                }
                // playbackInfo.title must not be null here, since equals is called on it.
                matches = playbackInfo.title.equals(sessionPlaybackInfo);
            } else {
                matches = false;
            }
            if (matches) {
                this.loadState = new PlaybackState(playbackInfo);
                try {
                    // The DRM config is rebuilt from the receiver's "meta" string rather than
                    // fetched again.
                    this.loadState.source = LicenseUtils.parseReceiverDrmConfig(playbackInfo, meta);
                } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
                    String stackTraceString = Log.getStackTraceString(e);
                    Log.e("CastVdoPlayer", stackTraceString);
                    // Posted rather than called, so listeners hear of the error after this method
                    // returns; true is still returned because the item did match.
                    this.handler.post(new ErrorNotifier(this, toError(3103, e), 0));
                    return true;
                }
                // Asks the receiver for a fresh status, so the callbacks registered on
                // sessionListener fire for the adopted item.
                this.remoteClient.requestStatus();
                return true;
            }
        }
        return false;
    }

    public final void release() {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        // Detaches everything the constructor and setRemoteClient registered; remoteClient and
        // loadState themselves are kept.
        this.castContext.getSessionManager().removeSessionManagerListener(this.sessionListener, CastSession.class);
        RemoteMediaClient remoteMediaClient = this.remoteClient;
        if (remoteMediaClient != null) {
            remoteMediaClient.unregisterCallback(this.sessionListener);
            this.remoteClient.removeProgressListener(this.sessionListener);
        }
        this.sessionListener = null;
        this.fragmentRef = null;
    }

    public final void updateState() {
        RemoteMediaClient remoteMediaClient = this.remoteClient;
        if (remoteMediaClient != null) {
            int playerState = remoteMediaClient.getPlayerState();
            // onLoaded fires once per PlaybackState, the first time the receiver plays or pauses
            // it; setting ready afterwards stops repeats, and the next load brings a new
            // PlaybackState.
            if (!(this.loadState == null || this.loadState.ready || !(playerState == MediaStatus.PLAYER_STATE_PLAYING || playerState == MediaStatus.PLAYER_STATE_PAUSED))) {
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    ((PlayerListener) it.next()).onLoaded(this.loadState.item);
                }
                this.loadState.ready = true;
            }
            // Playing or paused on the receiver means ready, buffering stays buffering, anything else is idle
            int receiverState = this.remoteClient.getPlayerState();
            int state;
            if (receiverState != MediaStatus.PLAYER_STATE_PLAYING && receiverState != MediaStatus.PLAYER_STATE_PAUSED) {
                state = receiverState != MediaStatus.PLAYER_STATE_BUFFERING ? 1 : 2;
            } else {
                state = 3;
            }
            // Going idle after buffering or ready means the media has ended
            if (state == 1) {
                int previousState = this.playerState;
                // Example: previous state 3 with the receiver now idle gives 4. On the next update
                // the previous state is 4, so a still-idle receiver gives 1, which produces a
                // second state change back to idle.
                if (previousState == 2 || previousState == 3) {
                    state = 4;
                }
            }
            // onMediaEnded goes to each listener only when an item is loaded.
            if (!(this.loadState == null || state != 4)) {
                Iterator it2 = this.listeners.iterator();
                while (it2.hasNext()) {
                    ((PlayerListener) it2.next()).onMediaEnded(this.loadState.item);
                }
            }
            boolean playing = !this.remoteClient.isPaused();
            // Listeners hear only real changes of state or playing flag; both fields are written
            // before notifying, so a listener reading getPlaybackState sees the new value.
            if (!(this.playerState == state && this.isPlaying == playing)) {
                this.playerState = state;
                this.isPlaying = playing;
                Iterator it3 = this.listeners.iterator();
                while (it3.hasNext()) {
                    ((PlayerListener) it3.next()).onPlayerStateChanged(playing, state);
                }
            }
            // remoteClient is checked again even though the outer branch already required it.
            if (this.remoteClient != null && this.remoteClient.hasMediaSession()) {
                MediaInfo mediaInfo = this.remoteClient.getMediaInfo();
                if (mediaInfo != null) {
                    JSONObject customData = mediaInfo.getCustomData();
                    String sessionPlaybackInfo = customData != null ? customData.optString("playbackInfo") : null;
                    // Without a loaded item matchLive keeps its previous value; LiveData.setValue
                    // requires the main thread.
                    if (this.loadState != null) {
                        this.matchLive.setValue(Boolean.valueOf(this.loadState.item.title.equals(sessionPlaybackInfo)));
                    }
                }
            }
        }
    }

    @Override
    public final void load(PlaybackInfo playbackInfo) {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        // Without a client, load only logs a warning and leaves loadState unchanged.
        if (this.remoteClient != null) {
            PlaybackState playbackState = new PlaybackState(playbackInfo);
            // Replaced before the meta path is computed, so even a failed load leaves the new item
            // in loadState for getMediaSource and prepare.
            this.loadState = playbackState;
            String metaPath = null;
            try {
                metaPath = LicenseUtils.getMetaPath(playbackInfo.title);
            } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
                Log.e("CastVdoPlayer", Log.getStackTraceString(e));
                // On a bad title, posts a task carrying this player and the new state to the main
                // handler and stops without fetching.
                this.handler.post(new TaskRunnable(16, this, playbackState));
                return;
            }
            // Any earlier fetch is cancelled with cancel() before a new loader replaces it, so only the
            // latest load delivers a result to metaCallback.
            MetaFetcher metaLoader = this.metaLoader;
            if (metaLoader != null) {
                metaLoader.cancel();
            }
            MetaFetcher metaLoader2 = new MetaFetcher();
            this.metaLoader = metaLoader2;
            // The base comes from a JVM system property with a built-in default, followed by
            // "/api/meta/" and the derived path.
            metaPath = System.getProperty("welnevio.platform", "https://dev.player.example") + "/api/meta/" + metaPath;
            CastMediaLoader metaCallback = this.metaCallback;
            // The fields are set under the fetcher's lock before it is posted to its work handler.
            // resultHandler captures the calling thread's looper, so the result comes back on the
            // thread that called load.
            synchronized (metaLoader2) {
                metaLoader2.resultHandler = new Handler(Looper.myLooper());
                metaLoader2.url = metaPath;
                metaLoader2.tag = playbackState;
                metaLoader2.callback = metaCallback;
                metaLoader2.workHandler.post(metaLoader2);
            }
            return;
        }
        Log.w("CastVdoPlayer", "Cannot load, cast session not available");
    }

    /**
     * Walks the tech list in order and returns the first usable entry. "dash" counts only when a
     * license server value is present and readable; a JSONException there is swallowed and the
     * walk continues. "hlse" counts unconditionally, other entries are skipped, and null means
     * none fit. Example: ["h6","dash","hlse"] with no license server gives "hlse".
     */
    public static String pickProtocol(String meta) throws JSONException {
        PlayerConfigParser playerConfigParser = new PlayerConfigParser(meta);
        String[] techList = playerConfigParser.getTechList();
        String techs = Arrays.toString(techList);
        Log.d("CastVdoPlayer", techs);
        for (String tech : techList) {
            if ("dash".equals(tech)) {
                try {
                    if (playerConfigParser.getWidevineLicenseServer() != null) {
                        return tech;
                    }
                } catch (JSONException unused) {
                }
            } else if ("hlse".equals(tech)) {
                return tech;
            }
        }
        return null;
    }

    /**
     * Returns the manifest URL and the license URL for "dash", the manifest and null for "hlse",
     * and throws IllegalArgumentException for anything else, so protocol should come from
     * pickProtocol.
     */
    public static Pair buildSourceUrl(String meta, String protocol, PlaybackInfo playbackInfo) throws UnsupportedEncodingException, JSONException {
        PlayerConfigParser playerConfigParser = new PlayerConfigParser(meta);
        if ("dash".equals(protocol)) {
            String widevineLicenseServer = playerConfigParser.getWidevineLicenseServer();
            JSONObject tokenJson = new JSONObject();
            String otp = playbackInfo.otp;
            // A token that PlayerUtils recognises as a JWT goes under "jwt", any other token under
            // "otp", and a null token is rejected.
            if (otp != null && PlayerUtils.isJwtToken(otp)) {
                tokenJson.put("jwt", otp);
            } else if (otp != null) {
                tokenJson.put("otp", otp);
            } else {
                throw new IllegalArgumentException();
            }
            tokenJson.put("playbackInfo", playbackInfo.title);
            // URL-safe, unwrapped token substituted for the :authToken placeholder of the license URL
            String authToken = Base64.encodeToString(tokenJson.toString().getBytes("UTF-8"), 10);
            // The license server must end in the placeholder. Example: token JSON
            // {"otp":"abc","playbackInfo":"t1"} is encoded, then replaces ":authToken" at the end
            // of the server value.
            if (widevineLicenseServer == null || authToken == null || !widevineLicenseServer.endsWith(":authToken")) {
                throw new IllegalArgumentException();
            }
            return Pair.create(playerConfigParser.getManifestUrl(protocol), widevineLicenseServer.replace(":authToken", authToken));
        } else if ("hlse".equals(protocol)) {
            // getManifestUrl reads only "dash" and "h6": the HLSE playlist is the "hlse" entry's manifest.
            return Pair.create(new JSONObject(meta).getJSONObject(protocol).getString("manifest"), null);
        } else {
            throw new IllegalArgumentException();
        }
    }
}
