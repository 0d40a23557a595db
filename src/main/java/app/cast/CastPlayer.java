package app.cast;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaSeekOptions;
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


/**
 * Player backed by a Cast RemoteMediaClient. Receiver state is read live when a client is
 * attached; loadState supplies position and duration otherwise. Most getters run the threadGuard
 * check first when one exists.
 */
public final class CastPlayer implements Player {
    public final CastContext castContext;
    public MetaFetcher metaLoader;
    public final Analytics threadGuard;
    public CastSessionListener sessionListener;
    public final Handler handler;
    public final CopyOnWriteArraySet listeners;
    public int playerState;
    public boolean isPlaying;
    public MetaData tracks;
    public final MutableLiveData statusLive;
    public final MutableLiveData matchLive;
    public RemoteMediaClient remoteClient;
    public final CastMediaLoader metaCallback;
    public PlaybackState loadState;
    public WeakReference fragmentRef;

    @Override
    public final boolean isOfflinePlayback() {
        return false;
    }

    @Override
    public final void loadCaptions(String str, CaptionErrorListener captionErrorListener) {
    }

    @Override
    public final int getPlaybackState() {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        return this.playerState;
    }

    @Override
    public final long getDuration() {
        long j;
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        RemoteMediaClient remoteMediaClient = this.remoteClient;
        if (remoteMediaClient != null) {
            j = remoteMediaClient.getStreamDuration();
        } else {
            PlaybackState playbackState = this.loadState;
            j = playbackState != null ? playbackState.duration : 0;
        }
        return j;
    }

    public static PlayerError toError(int i, Exception exception) {
        String message = exception.getMessage();
        if (message == null || message.length() == 0) {
            message = "meta data in bad format";
        }
        return new PlayerError(i, message, -1);
    }

    @Override
    public final void seekTo(long j) {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        if ((this.remoteClient != null ? this.remoteClient.getMediaStatus() : null) != null) {
            this.remoteClient.seek(new MediaSeekOptions.Builder().setPosition(j).build());
        }
    }

    @Override
    public final TrackInfo[] getSelectedTracks() {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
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
        long j;
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        RemoteMediaClient remoteMediaClient = this.remoteClient;
        if (remoteMediaClient != null) {
            j = remoteMediaClient.getApproximateStreamPosition();
        } else {
            PlaybackState playbackState = this.loadState;
            j = playbackState != null ? playbackState.position : 0;
        }
        return j;
    }

    @Override
    public final void setSelectedTracks(TrackInfo[] trackInfoArr) {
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
        return null;
    }

    @Override
    public final MetaData getMetaData() {
        return this.tracks;
    }

    @Override
    public final void setPlaybackSpeed(float f) {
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
    public final void setPlayWhenReady(boolean z) {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        RemoteMediaClient remoteMediaClient = this.remoteClient;
        if (remoteMediaClient != null) {
            if (z) {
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
        return true;
    }

    @Override
    public final boolean isBuffering() {
        return getPlaybackState() == 2;
    }

    @Override
    public final boolean isPaused() {
        return !isPlaying();
    }

    @Override
    public final int getState() {
        return getPlaybackState();
    }

    // Player's members under its own names: the methods above under the names this class uses.
    @Override
    public final void init(String str, CaptionErrorListener captionErrorListener) {
        loadCaptions(str, captionErrorListener);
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
    public final void selectTracks(TrackInfo[] trackInfoArr) {
        setSelectedTracks(trackInfoArr);
    }

    @Override
    public final DrmConfig getPlaybackInfo() {
        return getMediaSource();
    }

    @Override
    public final void setPlaybackInfo(PlaybackInfo playbackInfo) {
        load(playbackInfo);
    }

    /** Loads the current item again (the retry of an error). */
    @Override
    public final void prepare() {
        if (this.loadState != null) {
            setPlaybackInfo(this.loadState.item);
        }
    }

    public CastPlayer(CastContext castContext) {
        this.tracks = new MetaData();
        this.statusLive = new MutableLiveData();
        this.matchLive = new MutableLiveData();
        this.metaCallback = new CastMediaLoader(this);
        this.castContext = castContext;
        this.sessionListener = new CastSessionListener(this);
        this.listeners = new CopyOnWriteArraySet();
        this.handler = new Handler(Looper.getMainLooper());
        this.threadGuard = Analytics.create((String) null);
        SessionManager sessionManager = castContext.getSessionManager();
        sessionManager.addSessionManagerListener(this.sessionListener, CastSession.class);
        CastSession currentCastSession = sessionManager.getCurrentCastSession();
        setRemoteClient(currentCastSession != null ? currentCastSession.getRemoteMediaClient() : null);
        this.playerState = 1;
        updateState();
    }

    /**
     * Swaps the remote client. The old client's callback and progress listener are always removed
     * before the new one is registered, so events from a dropped session stop reaching
     * sessionListener. Passing the client already held does nothing, which keeps repeated session
     * callbacks from reattaching the UI.
     */
    public final void setRemoteClient(RemoteMediaClient remoteMediaClient) {
        if (this.remoteClient != remoteMediaClient) {
            RemoteMediaClient remoteMediaClient2 = this.remoteClient;
            if (remoteMediaClient2 != null) {
                remoteMediaClient2.unregisterCallback(this.sessionListener);
                this.remoteClient.removeProgressListener(this.sessionListener);
            }
            this.remoteClient = remoteMediaClient;
            if (remoteMediaClient != null) {
                remoteMediaClient.registerCallback(this.sessionListener);
                // Progress updates are requested every 1000 ms, and each one goes to
                // sessionListener.
                remoteMediaClient.addProgressListener(this.sessionListener, 1000);
                // State is refreshed right away so listeners see the receiver's current state
                // before the next callback arrives.
                updateState();
                Reference fragmentRef = this.fragmentRef;
                // The fragment is held weakly. If it has been collected, the UI hand-off is
                // skipped and no start event is logged.
                if (fragmentRef != null && fragmentRef.get() != null) {
                    FragmentRef fragmentRef2 = (FragmentRef) this.fragmentRef.get();
                    if (fragmentRef2.fragment.showControls) {
                        CastPlayer castPlayer = fragmentRef2.fragment.castPlayer;
                        if (castPlayer != null) {
                            fragmentRef2.fragment.switchPlayer(castPlayer, false);
                            // Carries the local position over to the receiver so casting resumes
                            // where local playback was. This happens only after switchPlayer has
                            // made the cast player current.
                            if (fragmentRef2.fragment.currentPlayer != null) {
                                fragmentRef2.fragment.castPlayer.seekTo(fragmentRef2.fragment.currentPlayer.getCurrentTime());
                            }
                            fragmentRef2.fragment.castConnectView.setVisibility(0);
                            fragmentRef2.fragment.castConnectView.bind(true, fragmentRef2.fragment.playbackInfo, fragmentRef2.fragment.castPlayer.statusLive);
                            fragmentRef2.fragment.controlView.setVisibility(8);
                        } else {
                            // If the fragment has no cast player, nothing is shown and
                            // chromecastStarted is not logged.
                            return;
                        }
                    }
                    fragmentRef2.fragment.logEvent("chromecastStarted");
                    return;
                }
                return;
            }
            // Reached only when the client becomes null, which means the session ended. Control
            // goes back to the fragment's local player and the local controls are shown again.
            Reference fragmentRef3 = this.fragmentRef;
            if (fragmentRef3 != null && fragmentRef3.get() != null) {
                FragmentRef fragmentRef4 = (FragmentRef) this.fragmentRef.get();
                if (fragmentRef4.fragment.showControls) {
                    fragmentRef4.fragment.switchPlayer(fragmentRef4.fragment.currentPlayer, false);
                    fragmentRef4.fragment.castConnectView.bind(false, fragmentRef4.fragment.playbackInfo, null);
                    fragmentRef4.fragment.castConnectView.setVisibility(8);
                    fragmentRef4.fragment.controlView.setVisibility(0);
                }
                fragmentRef4.fragment.logEvent("chromecastEnded");
            }
        }
    }

    /**
     * Adopts media already playing on the receiver when its customData "playbackInfo" equals this
     * item's title. Returns true whenever a match is found, even if building the media source
     * fails. In that case the error is posted to the main handler with code 3103. Returns false
     * with no client, no media session or no match.
     */
    public final boolean tryLoadFromSession(PlaybackInfo playbackInfo) {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        if (this.remoteClient != null) {
            boolean hasMediaSession = this.remoteClient.hasMediaSession();
            String str = null;
            MediaInfo mediaInfo;
            boolean z;
            if (hasMediaSession && (mediaInfo = this.remoteClient.getMediaInfo()) != null) {
                JSONObject customData = mediaInfo.getCustomData();
                // optString gives an empty string for a missing key, so an absent "playbackInfo"
                // only matches a title that is itself empty.
                String optString = customData != null ? customData.optString("playbackInfo") : null;
                if (customData != null) {
                    str = customData.optString("meta");
                }
                z = playbackInfo.title.equals(optString);
            } else {
                z = false;
            }
            if (z) {
                this.loadState = new PlaybackState(playbackInfo);
                try {
                    this.loadState.source = LicenseUtils.parseReceiverDrmConfig(playbackInfo, str);
                } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
                    String stackTraceString = Log.getStackTraceString(e);
                    String str3 = "CastVdoPlayer";
                    Log.e(str3, stackTraceString);
                    this.handler.post(new ErrorNotifier(this, toError(3103, e), 0));
                    return true;
                }
                // Asks the receiver for fresh status. updateState then fires onLoaded, because
                // loadState.ready is still false.
                this.remoteClient.requestStatus();
                return true;
            }
        }
        return false;
    }

    /**
     * Detaches from the session manager and the current client. sessionListener is set to null
     * afterwards, so the player should not be reused after release.
     */
    public final void release() {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        this.castContext.getSessionManager().removeSessionManagerListener(this.sessionListener, CastSession.class);
        RemoteMediaClient remoteMediaClient = this.remoteClient;
        if (remoteMediaClient != null) {
            remoteMediaClient.unregisterCallback(this.sessionListener);
            this.remoteClient.removeProgressListener(this.sessionListener);
        }
        this.sessionListener = null;
        this.fragmentRef = null;
    }

    /**
     * Maps the receiver player state to this player's states and notifies listeners. Receiver
     * states 2 and 3 (playing, paused) become 3, state 4 (buffering) becomes 2, and anything else
     * becomes 1.
     */
    public final void updateState() {
        RemoteMediaClient remoteMediaClient = this.remoteClient;
        if (remoteMediaClient != null) {
            int playerState = remoteMediaClient.getPlayerState();
            // onLoaded fires at most once per loadState: the first time the receiver reports
            // playing or paused while the item is not yet ready.
            if (!(this.loadState == null || this.loadState.ready || !(playerState == 2 || playerState == 3))) {
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    ((PlayerListener) it.next()).onLoaded(this.loadState.item);
                }
                this.loadState.ready = true;
            }
            // Playing or paused on the receiver means ready, buffering stays buffering, anything else is idle
            int playerState2 = this.remoteClient.getPlayerState();
            int i2;
            if (playerState2 != 2 && playerState2 != 3) {
                i2 = playerState2 != 4 ? 1 : 2;
            } else {
                i2 = 3;
            }
            // Going idle after buffering or ready means the media has ended
            if (i2 == 1) {
                int i3 = this.playerState;
                if (i3 == 2 || i3 == 3) {
                    i2 = 4;
                }
            }
            // onMediaEnded fires every time the derived state is 4. That happens only on the
            // update where the state drops from 2 or 3 to idle, because after it playerState
            // becomes 4 and a later idle stays 1.
            if (!(this.loadState == null || i2 != 4)) {
                Iterator it2 = this.listeners.iterator();
                while (it2.hasNext()) {
                    ((PlayerListener) it2.next()).onMediaEnded(this.loadState.item);
                }
            }
            boolean z = !this.remoteClient.isPaused();
            // Listeners are told only when the state or the playing flag actually changes, so
            // progress ticks don't flood them with duplicate events.
            if (!(this.playerState == i2 && this.isPlaying == z)) {
                this.playerState = i2;
                this.isPlaying = z;
                Iterator it3 = this.listeners.iterator();
                while (it3.hasNext()) {
                    ((PlayerListener) it3.next()).onPlayerStateChanged(z, i2);
                }
            }
            // Publishes whether the receiver is still playing this player's item. The comparison
            // uses the same title-to-"playbackInfo" check as tryLoadFromSession.
            if (this.remoteClient != null && this.remoteClient.hasMediaSession()) {
                MediaInfo mediaInfo = this.remoteClient.getMediaInfo();
                if (mediaInfo != null) {
                    JSONObject customData = mediaInfo.getCustomData();
                    String optString = customData != null ? customData.optString("playbackInfo") : null;
                    if (this.loadState != null) {
                        this.matchLive.setValue(Boolean.valueOf(this.loadState.item.title.equals(optString)));
                    }
                }
            }
        }
    }

    /**
     * Starts an asynchronous metadata fetch for the item. Without a cast client it only logs a
     * warning, and loadState is left unchanged.
     */
    @Override
    public final void load(PlaybackInfo playbackInfo) {
        Analytics analytics = this.threadGuard;
        if (analytics != null) {
            analytics.verifyThread();
        }
        if (this.remoteClient != null) {
            PlaybackState playbackState = new PlaybackState(playbackInfo);
            this.loadState = playbackState;
            String str = null;
            try {
                str = LicenseUtils.getMetaPath(playbackInfo.title);
            } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
                Log.e("CastVdoPlayer", Log.getStackTraceString(e));
                // A title that can't be turned into a meta path is reported through a posted task
                // rather than thrown, so the error reaches listeners on the main thread.
                this.handler.post(new TaskRunnable(16, this, playbackState));
                return;
            }
            // Any earlier fetch is cancelled with g() before a new loader replaces it, so only the
            // latest load delivers a result to metaCallback.
            MetaFetcher metaLoader = this.metaLoader;
            if (metaLoader != null) {
                metaLoader.g();
            }
            MetaFetcher metaLoader2 = new MetaFetcher();
            this.metaLoader = metaLoader2;
            str = System.getProperty("welnevio.platform", "https://dev.player.example") + "/api/meta/" + str;
            CastMediaLoader metaCallback = this.metaCallback;
            synchronized (metaLoader2) {
                // The result handler is bound to the calling thread's looper, so the callback
                // comes back on the thread that called load.
                metaLoader2.c = new Handler(Looper.myLooper());
                metaLoader2.e = str;
                metaLoader2.d = playbackState;
                metaLoader2.f = metaCallback;
                metaLoader2.workHandler.post(metaLoader2);
            }
            return;
        }
        Log.w("CastVdoPlayer", "Cannot load, cast session not available");
    }

    /**
     * Picks the first usable protocol in the config's tech order. "dash" counts only when a
     * Widevine license server is present, and a JSONException while reading it just skips that
     * entry. "hlse" is always accepted. Returns null when neither qualifies, including for an
     * empty tech list.
     */
    public static String pickProtocol(String str) throws JSONException {
        PlayerConfigParser playerConfigParser = new PlayerConfigParser(str);
        String[] techList = playerConfigParser.getTechList();
        String techs = Arrays.toString(techList);
        Log.d("CastVdoPlayer", techs);
        for (String str2 : techList) {
            if ("dash".equals(str2)) {
                try {
                    if (playerConfigParser.getWidevineLicenseServer() != null) {
                        return str2;
                    }
                } catch (JSONException unused) {
                }
            } else if ("hlse".equals(str2)) {
                return str2;
            }
        }
        return null;
    }

    /**
     * Returns the manifest URL and the license URL for the chosen protocol. HLSE has no license
     * URL, so the second value is null. Any protocol other than "dash" or "hlse" throws
     * IllegalArgumentException.
     */
    public static Pair buildSourceUrl(String str, String str2, PlaybackInfo playbackInfo) throws UnsupportedEncodingException, JSONException {
        PlayerConfigParser playerConfigParser = new PlayerConfigParser(str);
        if ("dash".equals(str2)) {
            String widevineLicenseServer = playerConfigParser.getWidevineLicenseServer();
            JSONObject jSONObject = new JSONObject();
            String otp = playbackInfo.otp;
            // A JWT-shaped otp is sent under "jwt" and any other otp under "otp". A null otp makes
            // the item unplayable, so it throws.
            if (otp != null && PlayerUtils.isJwtToken(otp)) {
                jSONObject.put("jwt", otp);
            } else if (otp != null) {
                jSONObject.put("otp", otp);
            } else {
                throw new IllegalArgumentException();
            }
            jSONObject.put("playbackInfo", playbackInfo.title);
            // URL-safe, unwrapped token substituted for the :authToken placeholder of the license URL
            String encodeToString = Base64.encodeToString(jSONObject.toString().getBytes("UTF-8"), 10);
            // The license server must end in ":authToken". Otherwise there is nowhere to put the
            // token and the request would go out without auth, so it throws instead.
            if (widevineLicenseServer == null || encodeToString == null || !widevineLicenseServer.endsWith(":authToken")) {
                throw new IllegalArgumentException();
            }
            return Pair.create(playerConfigParser.getManifestUrl(str2), widevineLicenseServer.replace(":authToken", encodeToString));
        } else if ("hlse".equals(str2)) {
            // getManifestUrl reads only "dash" and "h6": the HLSE playlist is the "hlse" entry's manifest.
            return Pair.create(new JSONObject(str).getJSONObject(str2).getString("manifest"), null);
        } else {
            throw new IllegalArgumentException();
        }
    }
}
