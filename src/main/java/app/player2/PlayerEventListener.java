package app.player2;

import android.app.ActivityManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.cast.framework.CastContext;
import com.ralronia.aegis.player.VdoPlayerSupportFragment;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;
import com.ralronia.aegis.ui.view.internal.CustomAppCompatSeekbar;

import app.captions.PlayerControlView;
import app.cast.CastPlayer;
import app.dispatch.ResultCallback;
import app.download.session.PlayerConfigParser;
import app.offline.AudioFocusHelper;
import app.player.ui.QueryResultHandler;
import app.text.PlayerUtils;

import search.CaptionSearchHandler;

import drm.DrmUtils;

import app.model.MetaData;
import app.model.PlayerError;
import app.model.TrackInfo;

import app.media.MediaManager;

import config.PlayerOptions;

import app.request.DownloadQuery;

import util.StringUtils;
import kotlin.jvm.internal.Intrinsics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;

/**
 * One listener class serves three targets, chosen by type; each callback switches on it and casts
 * target to match.
 */
public final class PlayerEventListener implements PlayerListener {
    // 0: VdoPlayerSupportFragment, 1: VdoPlayerUIFragment, otherwise PlayerControlView
    public final int type;
    public final Object target;

    /**
     * The caller must pass an obj whose class matches i, because a mismatch fails at the first
     * cast.
     */
    public PlayerEventListener(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void onBufferUpdate(long bufferTimeMs) {
        switch (this.type) {
            case 0:
            case 1:
                return;
            default: {
                PlayerControlView playerControlView = ((PlayerControlView) this.target);
                if (!playerControlView.isPrepared) {
                    // Buffered time is drawn as secondary progress only when the view is not
                    // prepared.
                    playerControlView.seekBar.setSecondaryProgress(((int) bufferTimeMs));
                }
                return;
            }
        }
    }

    @Override
    public final void onError(PlaybackInfo vdoParams, PlayerError errorDescription) {
        int errorCode = errorDescription.code;
        switch (this.type) {
            case 0: {
                VdoPlayerSupportFragment fragment = (VdoPlayerSupportFragment) this.target;
                if (fragment.getActivity() != null) {
                    ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
                    ActivityManager.getMyMemoryState(processInfo);
                    // release the player unless the app is in the foreground
                    if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        fragment.playerView.releasePlayer();
                    }
                }
                return;
            }
            case 1:
                Log.e("VdoPlayerUIFragment", new StringBuilder().append("onError code " + errorCode + ": " + errorDescription.description).toString());
                return;
            default: {
                Intrinsics.checkNotNullParameter(vdoParams, "vdoParams");
                PlayerControlView playerControlView = (PlayerControlView) this.target;
                playerControlView.currentPlaybackInfo = vdoParams;
                // Codes in retryErrorCodes mark the view as having a pending seek, so a later
                // retry can resume from currentPlaybackInfo.
                playerControlView.hasPendingSeek = PlayerControlView.retryErrorCodes.contains(errorCode);
                PlayerControlView.showError(playerControlView, errorDescription);
                return;
            }
        }
    }

    @Override
    public final void onLoadError(PlaybackInfo vdoParams, PlayerError errorDescription) {
        switch (this.type) {
            case 0:
                break;
            case 1:
                Log.e("VdoPlayerUIFragment", new StringBuilder().append("onLoadError code: " + errorDescription.code + ": " + errorDescription.description).toString());
                break;
            default: {
                Intrinsics.checkNotNullParameter(vdoParams, "vdoParams");
                Intrinsics.checkNotNullParameter(errorDescription, "errorDescription");
                PlayerControlView playerControlView = (PlayerControlView) this.target;
                playerControlView.currentPlaybackInfo = vdoParams;
                playerControlView.hasPendingSeek = PlayerControlView.retryErrorCodes.contains(errorDescription.code);
                PlayerControlView.showError(playerControlView, errorDescription);
                return;
            }
        }
    }

    @Override
    public final void onLoaded(PlaybackInfo info) {
        switch (this.type) {
            case 0: {
                try {
                    VdoPlayerSupportFragment fragment = (VdoPlayerSupportFragment) this.target;
                    fragment.mediaLoadListener.onMediaLoaded();
                    VdoPlayerView playerView = fragment.playerView;
                    if (playerView == null) {
                        throw new PlayerNotReadyException();
                    }
                    MetaData metaData = playerView.getPlayer().getMetaData();
                    if (metaData != null && metaData.ready) {
                        VdoPlayerSupportFragment.applyMetaData((VdoPlayerSupportFragment) this.target, metaData);
                    }
                } catch (PlayerNotReadyException e) {
                    // no player view attached
                }
                return;
            }
            case 1: {
                VdoPlayerUIFragment vdoPlayerUIFragment = (VdoPlayerUIFragment) this.target;
                vdoPlayerUIFragment.currentInfo = info;
                vdoPlayerUIFragment.videoId = info.id;
                ((VdoPlayerUIFragment) this.target).playbackInfo = info.title;
                ((VdoPlayerUIFragment) this.target).otp = info.token;
                VdoPlayerUIFragment vdoPlayerUIFragment2 = (VdoPlayerUIFragment) this.target;
                // Breaking this label skips only listener registration; logging and the offline
                // and cast handling below still run.
                registerQuery:
                if (vdoPlayerUIFragment2.getContext() != null) {
                    MediaManager instance = MediaManager.getInstance(vdoPlayerUIFragment2.requireContext());
                    String decodeVideoId;
                    try {
                        // With no videoId the drmKey is used as the query id. Any decode failure
                        // leaves it null, and then no listeners are registered.
                        decodeVideoId = vdoPlayerUIFragment2.playbackInfo != null ? PlayerUtils.decodeVideoId(vdoPlayerUIFragment2.playbackInfo) : info.drmKey;
                    } catch (UnsupportedEncodingException e) {
                        Log.getStackTraceString(e);
                        char[] chars = PlayerUtils.CHARS;
                        decodeVideoId = null;
                    } catch (IllegalArgumentException e2) {
                        Log.getStackTraceString(e2);
                        char[] chars = PlayerUtils.CHARS;
                        decodeVideoId = null;
                    } catch (JSONException e3) {
                        Log.getStackTraceString(e3);
                        char[] chars = PlayerUtils.CHARS;
                        decodeVideoId = null;
                    }
                    if (decodeVideoId != null) {
                        DownloadQuery query = new DownloadQuery(15);
                        try {
                            query.setMediaId(decodeVideoId);
                        } catch (Exception e4) {
                            e4.getMessage();
                            char[] chars = PlayerUtils.CHARS;
                            // skip listener registration when the query can't be built
                            break registerQuery;
                        }
                        instance.addSuccessListener(query, new QueryResultHandler(vdoPlayerUIFragment2, info, 0));
                        instance.addErrorListener(query, new QueryResultHandler(vdoPlayerUIFragment2, info, 1));
                    }
                }
                Log.i("VdoPlayerUIFragment", "onLoaded");
                // Config lookup and the cast handoff run only for content that cannot play
                // offline.
                if (!PlayerUtils.canPlayOffline(info)) {
                    VdoPlayerUIFragment vdoPlayerUIFragment3 = (VdoPlayerUIFragment) this.target;
                    String str = info.drmKey;
                    // An empty drmKey is treated as missing and the id is decoded from J instead.
                    // An IllegalArgumentException from that decode is not caught here.
                    if (str == null || str.isEmpty()) {
                        try {
                            str = PlayerUtils.decodeVideoId(((VdoPlayerUIFragment) this.target).playbackInfo);
                        } catch (UnsupportedEncodingException e5) {
                            str = null;
                        } catch (JSONException e6) {
                            str = null;
                        }
                    } else {
                        str = info.drmKey;
                    }
                    if (str != null) {
                        vdoPlayerUIFragment3.cachedConfig = PlayerConfigParser.getInstance().getCachedEntry(str, info.live);
                    }
                    // With an active cast session, local playback is held so the cast player can
                    // load the same media from the session.
                    if (((VdoPlayerUIFragment) this.target).castContextRef != null && ((VdoPlayerUIFragment) this.target).castContextRef.get() != null && ((CastContext) ((VdoPlayerUIFragment) this.target).castContextRef.get()).getSessionManager().getCurrentCastSession() != null) {
                        ((VdoPlayerUIFragment) this.target).currentPlayer.setPlayWhenReady(false);
                        VdoPlayerUIFragment vdoPlayerUIFragment4 = (VdoPlayerUIFragment) this.target;
                        if (vdoPlayerUIFragment4.castPlayer != null) {
                            vdoPlayerUIFragment4.castConnectView.update(true, vdoPlayerUIFragment4.playbackInfo, ((VdoPlayerUIFragment) this.target).castPlayer.statusLive);
                            VdoPlayerUIFragment vdoPlayerUIFragment5 = (VdoPlayerUIFragment) this.target;
                            CastPlayer castPlayer = vdoPlayerUIFragment5.castPlayer;
                            // Q is set to the cast player only after the cast UI update, and only
                            // when P is not null.
                            vdoPlayerUIFragment5.activePlayer = castPlayer;
                            castPlayer.tryLoadFromSession(info);
                        }
                    }
                    if (((VdoPlayerUIFragment) this.target).showControls) {
                        ((VdoPlayerUIFragment) this.target).logEvent("usingPlayerUI");
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                PlayerControlView playerControlView = (PlayerControlView) this.target;
                playerControlView.clipRange = info;
                playerControlView.alwaysShowButton = false;
                Player player = playerControlView.player;
                Intrinsics.checkNotNull(player);
                PlayerControlView.applyPlayerOption(playerControlView, player.getMetaData());
                // The success listener is added on every load with a new query, so repeated loads
                // add further listeners.
                MediaManager.getInstance(playerControlView.getContext()).addSuccessListener(new DownloadQuery(15), new ResultCallback(16, this, playerControlView));
                playerControlView.updateTimeDisplay();
                // The max is first set from durationSec and is then overwritten below by the
                // player duration, so the final max is the duration value.
                playerControlView.seekBar.setMax(((int) playerControlView.durationSec));
                TextView textView = playerControlView.totalTimeText;
                Player player2 = playerControlView.player;
                Intrinsics.checkNotNull(player2);
                textView.setText(DrmUtils.formatTime(((int) player2.getDuration())));
                ProgressBar progressBar = playerControlView.seekBar;
                Player player3 = playerControlView.player;
                Intrinsics.checkNotNull(player3);
                progressBar.setMax(((int) player3.getDuration()));
                Player player4 = playerControlView.player;
                Intrinsics.checkNotNull(player4);
                TrackInfo[] tracks = player4.getTracks();
                Player player5 = playerControlView.player;
                Intrinsics.checkNotNull(player5);
                TrackInfo[] selectedTracks = player5.getSelectedTracks();
                Log.i("VdoPlayerControlView", tracks.length + " tracks available");
                ArrayList audioTracks = new ArrayList();
                int length = tracks.length;
                int i = 0;
                while (i < length) {
                    TrackInfo trackInfo = tracks[i];
                    // Type 3 tracks are the ones that control the caption and caption-search
                    // buttons; type 2 tracks are counted as video qualities below.
                    if (trackInfo.type == 3) {
                        audioTracks.add(trackInfo);
                    }
                    i++;
                }
                Intrinsics.checkNotNull(selectedTracks);
                boolean z = false;
                int length2 = selectedTracks.length;
                int i2 = 0;
                while (true) {
                    if (i2 >= length2) {
                        break;
                    } else if (selectedTracks[i2].type == 3) {
                        z = true;
                        break;
                    } else {
                        i2++;
                    }
                }
                Player player6 = playerControlView.player;
                // Caption controls show only when audio-type tracks exist and the player is not
                // initialized.
                if (audioTracks.size() > 0 && (player6 == null || !player6.isInitialized())) {
                    PlayerOptions optionSet = playerControlView.optionSet;
                    if (optionSet != null && Intrinsics.areEqual(optionSet.showCaptionsControl, true) && (optionSet = playerControlView.optionSet) != null && optionSet.propsToRemove != null && !optionSet.propsToRemove.contains("captions")) {
                        playerControlView.setViewVisibility(playerControlView.captionButton, 0);
                    } else {
                        playerControlView.captionButton.setVisibility(8);
                    }
                    PlayerOptions optionSet2 = playerControlView.optionSet;
                    // Caption search also needs a selected type 3 track (z); the options button is
                    // hidden otherwise.
                    if (optionSet2 != null && Intrinsics.areEqual(optionSet2.showOptionToSearchCaptions, true) && (optionSet2 = playerControlView.optionSet) != null && optionSet2.propsToRemove != null && !optionSet2.propsToRemove.contains("captionSearch") && z) {
                        playerControlView.setViewVisibility(playerControlView.optionsButton, 0);
                    } else {
                        playerControlView.optionsButton.setVisibility(8);
                    }
                } else {
                    playerControlView.captionButton.setVisibility(8);
                    playerControlView.optionsButton.setVisibility(8);
                    PlayerOptions optionSet3 = playerControlView.optionSet;
                    if (!(optionSet3 == null || optionSet3.hiddenButtons == null)) {
                        // With no eligible tracks the names are removed from hiddenButtons, so a
                        // later load can show these buttons again.
                        optionSet3.hiddenButtons.remove("captions");
                    }
                    PlayerOptions optionSet4 = playerControlView.optionSet;
                    if (!(optionSet4 == null || optionSet4.hiddenButtons == null)) {
                        optionSet4.hiddenButtons.remove("captionSearch");
                    }
                }
                MetaData metaData2 = playerControlView.playerOption;
                boolean showChapters = false;
                if (metaData2 != null) {
                    Intrinsics.checkNotNull(metaData2.chapters);
                    if (!((Collection) metaData2.chapters).isEmpty()) {
                        Player player7 = playerControlView.player;
                        showChapters = player7 == null || !player7.isInitialized();
                    }
                }
                if (showChapters) {
                    PlayerOptions optionSet5 = playerControlView.optionSet;
                    ArrayList hiddenButtons = optionSet5 != null ? optionSet5.hiddenButtons : null;
                    // A null optionSet or list hides nothing, so the chapters button shows.
                    if (hiddenButtons == null || !hiddenButtons.contains("chapters")) {
                        playerControlView.setViewVisibility(playerControlView.lockButton, 0);
                    }
                } else {
                    playerControlView.setViewVisibility(playerControlView.lockButton, 8);
                    PlayerOptions optionSet6 = playerControlView.optionSet;
                    if (!(optionSet6 == null || optionSet6.hiddenButtons == null)) {
                        optionSet6.hiddenButtons.remove("chapters");
                    }
                }
                Player player8 = playerControlView.player;
                Intrinsics.checkNotNull(player8);
                TrackInfo[] tracks2 = player8.getTracks();
                Log.i("VdoPlayerControlView", tracks2.length + " tracks available");
                ArrayList videoTracks = new ArrayList();
                int length3 = tracks2.length;
                int i3 = 0;
                while (i3 < length3) {
                    TrackInfo trackInfo2 = tracks2[i3];
                    if (trackInfo2.type == 2) {
                        videoTracks.add(trackInfo2);
                    }
                    i3++;
                }
                // A quality picker appears only when there is more than one video track; a single
                // rendition leaves it hidden.
                if (videoTracks.size() > 1) {
                    PlayerOptions optionSet7 = playerControlView.optionSet;
                    if (optionSet7 != null && Intrinsics.areEqual(optionSet7.showQualityControl, true) && (optionSet7 = playerControlView.optionSet) != null && optionSet7.propsToRemove != null && !optionSet7.propsToRemove.contains("quality")) {
                        playerControlView.setViewVisibility(playerControlView.qualityButton, 0);
                    } else {
                        playerControlView.qualityButton.setVisibility(8);
                    }
                } else {
                    playerControlView.qualityButton.setVisibility(8);
                    PlayerOptions optionSet8 = playerControlView.optionSet;
                    if (!(optionSet8 == null || optionSet8.hiddenButtons == null)) {
                        optionSet8.hiddenButtons.remove("quality");
                    }
                }
                playerControlView.updateSpeedText();
                playerControlView.leftControls.setVisibility(0);
                playerControlView.bottomControls.setVisibility(0);
                playerControlView.rightControls.setVisibility(0);
                playerControlView.centerBar.setVisibility(0);
                View view = playerControlView.castContainer;
                if (view != null) {
                    view.setVisibility(0);
                }
                // Control groups become visible only at this point, after onLoading hid the bars
                // during loading.
                playerControlView.showControls();
                return;
            }
        }
    }

    @Override
    public final void onLoading(PlaybackInfo info) {
        switch (this.type) {
            case 0:
                break;
            case 1:
                Log.i("VdoPlayerUIFragment", "onLoading");
                break;
            default: {
                PlayerControlView playerControlView = (PlayerControlView) this.target;
                playerControlView.alwaysShowButton = false;
                // Clearing the playback info and the error view keeps a stale error from an
                // earlier item from showing for the new one.
                playerControlView.currentPlaybackInfo = null;
                PlayerControlView.showError(playerControlView, null);
                // Progress, buffer and both time labels are reset to zero so the previous item's
                // position does not flash.
                playerControlView.seekbarProgress = 0;
                CustomAppCompatSeekbar customAppCompatSeekbar = playerControlView.seekBar;
                customAppCompatSeekbar.setProgress(0);
                customAppCompatSeekbar.setSecondaryProgress(0);
                String formatTime = DrmUtils.formatTime(0);
                playerControlView.totalTimeText.setText(formatTime);
                playerControlView.currentTimeText.setText(DrmUtils.formatTime(0));
                playerControlView.captionButton.setVisibility(8);
                playerControlView.optionsButton.setVisibility(8);
                playerControlView.captionSearchButton.setVisibility(8);
                playerControlView.loadingIndicator.setVisibility(8);
                playerControlView.errorLayout.setVisibility(8);
                AppCompatTextView appCompatTextView = playerControlView.bottomText;
                appCompatTextView.setText("");
                playerControlView.bottomBar.setVisibility(8);
                appCompatTextView.setVisibility(8);
                playerControlView.setLoadingVisible(true);
                return;
            }
        }
    }

    @Override
    public final void onMediaEnded(PlaybackInfo info) {
        switch (this.type) {
            case 0:
                break;
            case 1:
                Log.i("VdoPlayerUIFragment", "onMediaEnded");
                break;
            default: {
                PlayerControlView playerControlView = (PlayerControlView) this.target;
                // The end screen appears only when endScreenOption is true; focus moves to back so
                // keyboard and remote users land on it.
                if (playerControlView.optionSet != null && Intrinsics.areEqual(playerControlView.optionSet.showReplayAtEnd, true)) {
                    playerControlView.overlayLayout.setVisibility(0);
                    playerControlView.cancelHide();
                    playerControlView.backButton.requestFocus();
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void onMetaDataLoaded(MetaData metaData) {
        switch (this.type) {
            case 0:
                VdoPlayerSupportFragment.applyMetaData((VdoPlayerSupportFragment) this.target, metaData);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onPlaybackSpeedChanged(float playbackSpeed) {
        switch (this.type) {
            case 0:
                break;
            case 1:
                Log.i("VdoPlayerUIFragment", "onPlaybackSpeedChanged " + playbackSpeed);
                break;
            default: {
                PlayerControlView playerControlView = (PlayerControlView) this.target;
                ArrayList speeds = PlayerControlView.playbackSpeeds;
                playerControlView.updateSpeedText();
                return;
            }
        }
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (this.type) {
            case 0:
                break;
            case 1: {
                VdoPlayerUIFragment vdoPlayerUIFragment = (VdoPlayerUIFragment) this.target;
                // Counts as "playing" only when playWhenReady is true and the state is not 1, 2 or
                // 4; focus is requested only in that case.
                boolean z = (playbackState == 1 || playbackState == 4 || playbackState == 2 || !playWhenReady) ? false : true;
                // When d0 is set, neither focus handling nor S is updated.
                if (vdoPlayerUIFragment.stopped) {
                    return;
                }
                if (z) {
                    AudioFocusHelper audioFocusHelper = vdoPlayerUIFragment.connectivityMonitor;
                    if (audioFocusHelper != null) {
                        // A cleared AudioManager reference is treated as focus denied, not as an
                        // error.
                        if (audioFocusHelper.audioManagerRef == null || audioFocusHelper.audioManagerRef.get() == null) {
                            z = false;
                        } else if (Build.VERSION.SDK_INT < 26) {
                            z = 1 == ((AudioManager) audioFocusHelper.audioManagerRef.get()).requestAudioFocus(audioFocusHelper.focusListener, 3, 1);
                        } else {
                            if (1 != ((AudioManager) audioFocusHelper.audioManagerRef.get()).requestAudioFocus(audioFocusHelper.focusRequest)) {
                                z = false;
                            }
                        }
                    } else {
                        z = false;
                    }
                    if (!z) {
                        Log.i("VdoPlayerUIFragment", "Audio focus not granted");
                    }
                } else if (playbackState == 4 && vdoPlayerUIFragment.connectivityMonitor != null) {
                    vdoPlayerUIFragment.connectivityMonitor.abandonFocus();
                }
                vdoPlayerUIFragment.lastPlayWhenReady = playWhenReady;
                return;
            }
            default: {
                PlayerControlView playerControlView = (PlayerControlView) this.target;
                ArrayList speeds = PlayerControlView.playbackSpeeds;
                playerControlView.updatePlayPauseIcon();
                playerControlView.setLoadingVisible(playbackState == 2);
                if (playbackState == 3 && playerControlView.seekPending) {
                    if (!(playerControlView.pendingSeekMs == 0)) {
                        Player player = playerControlView.player;
                        Long currentPosition = player != null ? player.getCurrentPosition() : null;
                        if (!(currentPosition == null || playerControlView.player == null)) {
                            // A queued relative seek is applied once the player reports state 3,
                            // measured from the current position and clamped to 0..duration.
                            // Example: position 20000 ms, pending 10000 ms, duration 25000 ms
                            // gives a seek to 25000 ms.
                            long longValue = currentPosition.longValue() + playerControlView.pendingSeekMs;
                            Player player2 = playerControlView.player;
                            Intrinsics.checkNotNull(player2);
                            playerControlView.player.seekTo(Math.max(0, Math.min(longValue, player2.getDuration())));
                        }
                        // Cleared only when the offset was nonzero, so a zero offset never
                        // triggers a seek but still clears the seekPending flag below.
                        playerControlView.pendingSeekMs = 0;
                    }
                    playerControlView.seekPending = false;
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void onProgress(long positionMs) {
        switch (this.type) {
            case 0:
            case 1:
                return;
            default: {
                PlayerControlView playerControlView = (PlayerControlView) this.target;
                playerControlView.updateTimeDisplay();
                // The seek bar and caption text follow playback only when the view is neither
                // prepared nor locked.
                if (!playerControlView.isPrepared && !playerControlView.isLocked) {
                    CustomAppCompatSeekbar customAppCompatSeekbar = playerControlView.seekBar;
                    int i = (int) positionMs;
                    customAppCompatSeekbar.setProgress(i);
                    playerControlView.seekbarProgress = i;
                    Player player = playerControlView.player;
                    Intrinsics.checkNotNull(player);
                    // When the player reports initialized, the caption bar is not updated.
                    if (player.isInitialized()) {
                        return;
                    }
                    String captionTextAt = PlayerControlView.getCaptionTextAt(playerControlView, positionMs);
                    View view = playerControlView.bottomBar;
                    AppCompatTextView appCompatTextView = playerControlView.bottomText;
                    // Caption text shows only when text exists at this position and
                    // timeDisplayOption is true; otherwise both views are hidden.
                    if (captionTextAt == null || playerControlView.optionSet == null || !Intrinsics.areEqual(playerControlView.optionSet.showTimeText, true)) {
                        view.setVisibility(8);
                        appCompatTextView.setVisibility(8);
                    } else {
                        appCompatTextView.setText(captionTextAt);
                        appCompatTextView.setVisibility(0);
                        view.setVisibility(0);
                    }
                }
                if (!playerControlView.seekBar.clippingUiDisabled) {
                    Long clipEnd = playerControlView.clipRange != null ? playerControlView.clipRange.clipEnd : null;
                    // A null clipRange or clipEnd fails here, so onLoaded must have stored a
                    // clipRange with clipEnd before progress ticks arrive unless seekBar.F is set.
                    Intrinsics.checkNotNull(clipEnd);
                    // The pause window spans 500 ms either side of clipEnd. Example: clipEnd 60000
                    // pauses anywhere from 59500 to 60500 ms, so a progress tick that lands just
                    // past the end still stops playback.
                    long longValue = clipEnd.longValue() - 500;
                    Long l = null;
                    if (playerControlView.clipRange != null) {
                        l = playerControlView.clipRange.clipEnd;
                    }
                    Intrinsics.checkNotNull(l);
                    if (positionMs <= 500 + l.longValue() && longValue <= positionMs) {
                        if (playerControlView.player != null) {
                            playerControlView.player.setPlayWhenReady(false);
                        }
                        playerControlView.seekBar.setClippingUiDisabled(true);
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
        switch (this.type) {
            case 0:
            case 1:
                return;
            default:
                ((PlayerControlView) this.target).updateTimeDisplay();
                return;
        }
    }

    @Override
    public final void onTracksChanged(TrackInfo[] availableTracks, TrackInfo[] selectedTracks) {
        boolean z;
        switch (this.type) {
            case 0:
                break;
            case 1: {
                Log.i("VdoPlayerUIFragment", "onTracksChanged");
                StringBuilder append = new StringBuilder().append("available video bitrates: ");
                for (TrackInfo trackInfo : availableTracks) {
                    if (trackInfo.type == 2) {
                        // Bitrates are logged in kbps with integer division. Example: 1500999 bps
                        // shows as 1500.
                        append.append(trackInfo.bitrate / 1000).append(" kbps, ");
                    }
                }
                Log.i("VdoPlayerUIFragment", append.toString());
                StringBuilder append2 = new StringBuilder().append("selected video bitrate: ");
                int length3 = selectedTracks.length;
                for (int i2 = 0; i2 < length3; i2++) {
                    TrackInfo trackInfo2 = selectedTracks[i2];
                    if (trackInfo2.type == 2) {
                        append2.append(trackInfo2.bitrate / 1000).append(" kbps");
                    }
                }
                Log.i("VdoPlayerUIFragment", append2.toString());
                break;
            }
            default: {
                PlayerControlView playerControlView = (PlayerControlView) this.target;
                z = false;
                if (selectedTracks != null) {
                    int length = selectedTracks.length;
                    int i = 0;
                    while (i < length) {
                        if (selectedTracks[i].type == 3) {
                            z = true;
                            break;
                        }
                        i++;
                    }
                }
                // A selected type 3 track with caption search enabled puts "captionSearch" at the
                // front of hiddenButtons, once only; without such a track it is removed.
                if (z && playerControlView.captionSearchEnabled && playerControlView.optionSet != null && playerControlView.optionSet.hiddenButtons != null && !playerControlView.optionSet.hiddenButtons.contains("captionSearch")) {
                    playerControlView.optionSet.hiddenButtons.add(0, "captionSearch");
                } else if (!z && playerControlView.optionSet != null && playerControlView.optionSet.hiddenButtons != null) {
                    playerControlView.optionSet.hiddenButtons.remove("captionSearch");
                }
                // The caption-search handler is attached only when every condition for showing the
                // button holds; otherwise the options button is hidden.
                if (playerControlView.optionSet != null && Intrinsics.areEqual(playerControlView.optionSet.showOptionToSearchCaptions, true) && playerControlView.optionSet != null && playerControlView.optionSet.propsToRemove != null && !playerControlView.optionSet.propsToRemove.contains("captionSearch") && z) {
                    Player player = playerControlView.player;
                    if (player != null) {
                        player.init("query", new CaptionSearchHandler(playerControlView));
                        return;
                    }
                    return;
                }
                playerControlView.setViewVisibility(playerControlView.optionsButton, 8);
                return;
            }
        }
    }
}
