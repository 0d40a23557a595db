/*
 * Routes player callbacks to one of three UI targets, chosen by the type code fixed at
 * construction. Type 0 casts target to VdoPlayerSupportFragment, type 1 to VdoPlayerUIFragment,
 * and any other value to PlayerControlView, so one instance serves exactly one target. Each
 * callback switches on type, and for the fragment types many callbacks do nothing or only log. For
 * the control view, onLoading resets the seek bar, time texts and buttons, and onLoaded rebuilds
 * button visibility from tracks, chapters and PlayerOptions. onProgress and onPlayerStateChanged
 * then drive the seek bar, caption text, the clip-end pause and queued seeks. onLoaded and
 * onTracksChanged both edit optionSet.hiddenButtons, so the list reflects whichever of them ran
 * last.
 */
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

import util.ManifestUris;
import kotlin.jvm.internal.Intrinsics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;

public final class PlayerEventListener implements PlayerListener {
    // 0: VdoPlayerSupportFragment, 1: VdoPlayerUIFragment, otherwise PlayerControlView
    public final int type;
    /**
     * Held as Object so one class can serve all three targets; each branch casts it again rather
     * than keeping a typed reference.
     */
    public final Object target;

    /**
     * The caller must pass a target whose class matches type, because a mismatch fails at the first
     * cast.
     */
    public PlayerEventListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onBufferUpdate(long bufferTimeMs) {
        // Only the control view reacts to buffer updates. The seek bar's max is last set from
        // player.getDuration() in onLoaded, so the buffered position and the max share the same
        // unit.
        switch (this.type) {
            case 0:
            case 1:
                return;
            default: {
                PlayerControlView playerControlView = ((PlayerControlView) this.target);
                // While isPrepared is true the secondary progress is left as it is; the same flag
                // also gates primary progress in onProgress.
                if (!playerControlView.isPrepared) {
                    playerControlView.seekBar.setSecondaryProgress(((int) bufferTimeMs));
                }
                return;
            }
        }
    }

    @Override
    public final void onError(PlaybackInfo vdoParams, PlayerError errorDescription) {
        // The code is read before the switch, so a null errorDescription throws for every type,
        // before the control-view branch runs its parameter check.
        int errorCode = errorDescription.code;
        switch (this.type) {
            case 0: {
                VdoPlayerSupportFragment fragment = (VdoPlayerSupportFragment) this.target;
                if (fragment.getActivity() != null) {
                    // getMyMemoryState fills the supplied object with this process's importance.
                    // It is consulted only while the fragment is still attached to an activity; a
                    // detached fragment does nothing.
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
                // Stores the playback info that failed; onLoading later clears this field back to
                // null.
                playerControlView.currentPlaybackInfo = vdoParams;
                // hasPendingSeek is true only for codes contained in retryErrorCodes, and any
                // other code clears it, so the latest error decides its value.
                playerControlView.hasPendingSeek = PlayerControlView.retryErrorCodes.contains(errorCode);
                // showError is static and takes the view explicitly; onLoading calls it with null
                // to clear the error display.
                PlayerControlView.showError(playerControlView, errorDescription);
                return;
            }
        }
    }

    @Override
    public final void onLoadError(PlaybackInfo vdoParams, PlayerError errorDescription) {
        // Unlike onError, the description is read only inside the branches, so type 0 returns
        // without touching either argument.
        switch (this.type) {
            case 0:
                break;
            case 1:
                Log.e("VdoPlayerUIFragment", new StringBuilder().append("onLoadError code: " + errorDescription.code + ": " + errorDescription.description).toString());
                break;
            default: {
                // Both arguments are checked before any field of the view changes, so a null
                // argument leaves the view untouched.
                Intrinsics.checkNotNullParameter(vdoParams, "vdoParams");
                Intrinsics.checkNotNullParameter(errorDescription, "errorDescription");
                PlayerControlView playerControlView = (PlayerControlView) this.target;
                playerControlView.currentPlaybackInfo = vdoParams;
                // Uses the same retry rule and error display as onError, so load errors and
                // playback errors end in the same view state.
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
                    // onMediaLoaded fires before the playerView check, so the load listener is
                    // told about the load even when no view exists.
                    VdoPlayerSupportFragment fragment = (VdoPlayerSupportFragment) this.target;
                    fragment.mediaLoadListener.onMediaLoaded();
                    VdoPlayerView playerView = fragment.playerView;
                    if (playerView == null) {
                        // Throwing lets the single catch below skip the metadata step through one
                        // exit path.
                        throw new PlayerNotReadyException();
                    }
                    MetaData metaData = playerView.getPlayer().getMetaData();
                    // Metadata is applied here only when it is already marked ready; otherwise,
                    // for this type, only onMetaDataLoaded applies it.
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
                // The fragment keeps the load result and copies id, title and token into its own
                // fields. The playbackInfo field receives info.title and is the input decoded
                // below.
                vdoPlayerUIFragment.currentInfo = info;
                vdoPlayerUIFragment.videoId = info.id;
                ((VdoPlayerUIFragment) this.target).playbackInfo = info.title;
                ((VdoPlayerUIFragment) this.target).otp = info.token;
                VdoPlayerUIFragment uiFragment = (VdoPlayerUIFragment) this.target;
                // The label lets a failed query build leave the registration block with break,
                // while still reaching the logging and cast steps after it.
                registerQuery:
                if (uiFragment.getContext() != null) {
                    // getContext is tested first because requireContext throws when the fragment
                    // is detached.
                    MediaManager mediaManager = MediaManager.getInstance(uiFragment.requireContext());
                    String queryId;
                    try {
                        // The id is decoded from playbackInfo when that is set, and otherwise
                        // taken from info.drmKey. Any of the three caught decode exceptions leaves
                        // queryId null, which skips registration.
                        queryId = uiFragment.playbackInfo != null ? PlayerUtils.decodeVideoId(uiFragment.playbackInfo) : info.drmKey;
                    } catch (UnsupportedEncodingException e) {
                        Log.getStackTraceString(e);
                        queryId = null;
                    } catch (IllegalArgumentException e2) {
                        Log.getStackTraceString(e2);
                        queryId = null;
                    } catch (JSONException e3) {
                        Log.getStackTraceString(e3);
                        queryId = null;
                    }
                    if (queryId != null) {
                        DownloadQuery query = new DownloadQuery(15);
                        try {
                            query.setMediaId(queryId);
                        } catch (Exception e4) {
                            e4.getMessage();
                            // skip listener registration when the query can't be built
                            break registerQuery;
                        }
                        // Both handlers get the fragment and info for the same query and differ
                        // only in their last argument: 0 for the success listener and 1 for the
                        // error listener.
                        mediaManager.addSuccessListener(query, new QueryResultHandler(uiFragment, info, 0));
                        mediaManager.addErrorListener(query, new QueryResultHandler(uiFragment, info, 1));
                    }
                }
                Log.i("VdoPlayerUIFragment", "onLoaded");
                // Everything below runs only when canPlayOffline returns false; when it returns
                // true, the method ends after the log line.
                if (!PlayerUtils.canPlayOffline(info)) {
                    VdoPlayerUIFragment configFragment = (VdoPlayerUIFragment) this.target;
                    String videoId = info.drmKey;
                    // An empty drmKey is treated as missing and the id is decoded from playbackInfo instead.
                    // An IllegalArgumentException from that decode is not caught here.
                    if (videoId == null || videoId.isEmpty()) {
                        try {
                            videoId = PlayerUtils.decodeVideoId(((VdoPlayerUIFragment) this.target).playbackInfo);
                        } catch (UnsupportedEncodingException e5) {
                            videoId = null;
                        } catch (JSONException e6) {
                            videoId = null;
                        }
                    } else {
                        videoId = info.drmKey;
                    }
                    if (videoId != null) {
                        // The cached config is looked up by the resolved id together with
                        // info.live; when no id resolves, cachedConfig keeps its previous value.
                        configFragment.cachedConfig = PlayerConfigParser.getInstance().getCachedEntry(videoId, info.live);
                    }
                    // The reference, its referent and the current cast session are null-checked in
                    // that order, so a cleared reference or no active session skips casting
                    // entirely.
                    if (((VdoPlayerUIFragment) this.target).castContextRef != null && ((VdoPlayerUIFragment) this.target).castContextRef.get() != null && ((CastContext) ((VdoPlayerUIFragment) this.target).castContextRef.get()).getSessionManager().getCurrentCastSession() != null) {
                        ((VdoPlayerUIFragment) this.target).currentPlayer.setPlayWhenReady(false);
                        VdoPlayerUIFragment castFragment = (VdoPlayerUIFragment) this.target;
                        if (castFragment.castPlayer != null) {
                            castFragment.castConnectView.update(true, castFragment.playbackInfo, ((VdoPlayerUIFragment) this.target).castPlayer.statusLive);
                            VdoPlayerUIFragment castingFragment = (VdoPlayerUIFragment) this.target;
                            CastPlayer castPlayer = castingFragment.castPlayer;
                            // activePlayer is set to the cast player only after the cast UI update, and only
                            // when castPlayer is not null.
                            castingFragment.activePlayer = castPlayer;
                            // The cast player is handed the same info this callback received.
                            castPlayer.tryLoadFromSession(info);
                        }
                    }
                    // logEvent runs only when showControls is true; both paths return without
                    // further work.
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
                // onProgress reads clipEnd from this stored object on every tick.
                playerControlView.clipRange = info;
                playerControlView.alwaysShowButton = false;
                Player player = playerControlView.player;
                // checkNotNull throws when no player is attached, so this branch requires the view
                // to have a player; the same check repeats before each later use.
                Intrinsics.checkNotNull(player);
                PlayerControlView.applyPlayerOption(playerControlView, player.getMetaData());
                // Registers a success listener on a fresh DownloadQuery, passing this listener and
                // the view into a ResultCallback.
                MediaManager.getInstance(playerControlView.getContext()).addSuccessListener(new DownloadQuery(15), new ResultCallback(16, this, playerControlView));
                playerControlView.updateTimeDisplay();
                // The seek bar max is set twice, first from durationSec and then again below from
                // player.getDuration(), so only the second value remains.
                playerControlView.seekBar.setMax(((int) playerControlView.durationSec));
                TextView textView = playerControlView.totalTimeText;
                Player player2 = playerControlView.player;
                Intrinsics.checkNotNull(player2);
                // The duration is narrowed to int before formatting, and the same narrowed value
                // becomes the seek bar max.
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
                // Collects the type 3 tracks, which this method treats as caption tracks when
                // deciding the caption and options buttons.
                ArrayList captionTracks = new ArrayList();
                int length = tracks.length;
                int index = 0;
                while (index < length) {
                    TrackInfo trackInfo = tracks[index];
                    if (trackInfo.type == 3) {
                        captionTracks.add(trackInfo);
                    }
                    index++;
                }
                // Here selectedTracks must be non-null, unlike onTracksChanged, which treats a
                // null array as no selection.
                Intrinsics.checkNotNull(selectedTracks);
                boolean captionSelected = false;
                int length2 = selectedTracks.length;
                int selectedIndex = 0;
                // The loop stops at the first selected type 3 track; for an empty array
                // captionSelected stays false.
                while (true) {
                    if (selectedIndex >= length2) {
                        break;
                    } else if (selectedTracks[selectedIndex].type == 3) {
                        captionSelected = true;
                        break;
                    } else {
                        selectedIndex++;
                    }
                }
                Player player6 = playerControlView.player;
                // Caption controls show only when caption tracks exist and the player is not
                // initialized.
                if (captionTracks.size() > 0 && (player6 == null || !player6.isInitialized())) {
                    PlayerOptions optionSet = playerControlView.optionSet;
                    // The caption button needs showCaptionsControl to be true, propsToRemove to be
                    // non-null and no "captions" entry in it. A null propsToRemove hides the
                    // button even when the flag is true.
                    if (optionSet != null && Intrinsics.areEqual(optionSet.showCaptionsControl, true) && (optionSet = playerControlView.optionSet) != null && optionSet.propsToRemove != null && !optionSet.propsToRemove.contains("captions")) {
                        playerControlView.setViewVisibility(playerControlView.captionButton, View.VISIBLE);
                    } else {
                        playerControlView.captionButton.setVisibility(View.GONE);
                    }
                    PlayerOptions optionSet2 = playerControlView.optionSet;
                    // Caption search also needs a selected type 3 track (captionSelected); the options button is
                    // hidden otherwise.
                    if (optionSet2 != null && Intrinsics.areEqual(optionSet2.showOptionToSearchCaptions, true) && (optionSet2 = playerControlView.optionSet) != null && optionSet2.propsToRemove != null && !optionSet2.propsToRemove.contains("captionSearch") && captionSelected) {
                        playerControlView.setViewVisibility(playerControlView.optionsButton, View.VISIBLE);
                    } else {
                        playerControlView.optionsButton.setVisibility(View.GONE);
                    }
                } else {
                    // With no caption tracks, or with an initialized player, both buttons are
                    // hidden and their names are removed from hiddenButtons; onTracksChanged can
                    // add "captionSearch" back later.
                    playerControlView.captionButton.setVisibility(View.GONE);
                    playerControlView.optionsButton.setVisibility(View.GONE);
                    PlayerOptions optionSet3 = playerControlView.optionSet;
                    if (!(optionSet3 == null || optionSet3.hiddenButtons == null)) {
                        optionSet3.hiddenButtons.remove("captions");
                    }
                    PlayerOptions optionSet4 = playerControlView.optionSet;
                    if (!(optionSet4 == null || optionSet4.hiddenButtons == null)) {
                        optionSet4.hiddenButtons.remove("captionSearch");
                    }
                }
                // Chapters come from the playerOption metadata. showChapters is true only when the
                // chapters list is non-empty and the player is missing or not initialized; a null
                // chapters list throws at checkNotNull.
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
                        // lockButton is the view toggled for the chapters case.
                        playerControlView.setViewVisibility(playerControlView.lockButton, View.VISIBLE);
                    }
                } else {
                    playerControlView.setViewVisibility(playerControlView.lockButton, View.GONE);
                    PlayerOptions optionSet6 = playerControlView.optionSet;
                    if (!(optionSet6 == null || optionSet6.hiddenButtons == null)) {
                        optionSet6.hiddenButtons.remove("chapters");
                    }
                }
                Player player8 = playerControlView.player;
                Intrinsics.checkNotNull(player8);
                // Tracks are fetched and logged a second time, and this pass keeps only type 2
                // tracks for the quality decision.
                TrackInfo[] tracks2 = player8.getTracks();
                Log.i("VdoPlayerControlView", tracks2.length + " tracks available");
                ArrayList videoTracks = new ArrayList();
                int length3 = tracks2.length;
                int videoIndex = 0;
                while (videoIndex < length3) {
                    TrackInfo trackInfo2 = tracks2[videoIndex];
                    if (trackInfo2.type == 2) {
                        videoTracks.add(trackInfo2);
                    }
                    videoIndex++;
                }
                // The quality button needs more than one type 2 track: two such tracks can show
                // it, while a single one hides it and removes "quality" from hiddenButtons.
                if (videoTracks.size() > 1) {
                    PlayerOptions optionSet7 = playerControlView.optionSet;
                    // Applies the same rule as the caption button, using showQualityControl and a
                    // "quality" entry in propsToRemove.
                    if (optionSet7 != null && Intrinsics.areEqual(optionSet7.showQualityControl, true) && (optionSet7 = playerControlView.optionSet) != null && optionSet7.propsToRemove != null && !optionSet7.propsToRemove.contains("quality")) {
                        playerControlView.setViewVisibility(playerControlView.qualityButton, View.VISIBLE);
                    } else {
                        playerControlView.qualityButton.setVisibility(View.GONE);
                    }
                } else {
                    playerControlView.qualityButton.setVisibility(View.GONE);
                    PlayerOptions optionSet8 = playerControlView.optionSet;
                    if (!(optionSet8 == null || optionSet8.hiddenButtons == null)) {
                        optionSet8.hiddenButtons.remove("quality");
                    }
                }
                playerControlView.updateSpeedText();
                // The control groups are made visible after every button decision, and
                // showControls runs last, when the button states are final.
                playerControlView.leftControls.setVisibility(View.VISIBLE);
                playerControlView.bottomControls.setVisibility(View.VISIBLE);
                playerControlView.rightControls.setVisibility(View.VISIBLE);
                playerControlView.centerBar.setVisibility(View.VISIBLE);
                View view = playerControlView.castContainer;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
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
                // Resets the control view before the next load. The stored info and error are
                // cleared, the seek bar and both time texts go to zero, and the caption, options
                // and search buttons, loading indicator, error layout and bottom text are hidden.
                PlayerControlView playerControlView = (PlayerControlView) this.target;
                playerControlView.alwaysShowButton = false;
                playerControlView.currentPlaybackInfo = null;
                PlayerControlView.showError(playerControlView, null);
                playerControlView.seekbarProgress = 0;
                CustomAppCompatSeekbar customAppCompatSeekbar = playerControlView.seekBar;
                customAppCompatSeekbar.setProgress(0);
                customAppCompatSeekbar.setSecondaryProgress(0);
                String formatTime = DrmUtils.formatTime(0);
                playerControlView.totalTimeText.setText(formatTime);
                playerControlView.currentTimeText.setText(DrmUtils.formatTime(0));
                playerControlView.captionButton.setVisibility(View.GONE);
                playerControlView.optionsButton.setVisibility(View.GONE);
                playerControlView.captionSearchButton.setVisibility(View.GONE);
                playerControlView.loadingIndicator.setVisibility(View.GONE);
                playerControlView.errorLayout.setVisibility(View.GONE);
                AppCompatTextView appCompatTextView = playerControlView.bottomText;
                // The bottom text is emptied before it is hidden, so a later onProgress that shows
                // it never displays stale caption text.
                appCompatTextView.setText("");
                playerControlView.bottomBar.setVisibility(View.GONE);
                appCompatTextView.setVisibility(View.GONE);
                // setLoadingVisible(true) comes last, after loadingIndicator was hidden above, so
                // the final loading state is left to that method.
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
                // The end screen appears only when showReplayAtEnd is true; focus moves to back so
                // keyboard and remote users land on it.
                if (playerControlView.optionSet != null && Intrinsics.areEqual(playerControlView.optionSet.showReplayAtEnd, true)) {
                    playerControlView.overlayLayout.setVisibility(View.VISIBLE);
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
                // Only type 0 acts, and it applies the metadata without the ready check that
                // onLoaded performs.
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
                // updateSpeedText takes no argument, so the displayed speed comes from the view's
                // own state; playbackSpeed is used only in the type 1 log.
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
                // playing is true only when playWhenReady is set and the state is none of 1, 2 or
                // 4. For example, state 3 with playWhenReady true gives true, and state 3 with
                // false gives false.
                boolean playing = (playbackState == 1 || playbackState == 4 || playbackState == 2 || !playWhenReady) ? false : true;
                // When stopped is set, neither focus handling nor lastPlayWhenReady is updated.
                if (vdoPlayerUIFragment.stopped) {
                    return;
                }
                if (playing) {
                    // Focus is requested through connectivityMonitor; a missing helper or a
                    // cleared AudioManager reference counts as not granted.
                    AudioFocusHelper audioFocusHelper = vdoPlayerUIFragment.connectivityMonitor;
                    if (audioFocusHelper != null) {
                        if (audioFocusHelper.audioManagerRef == null || audioFocusHelper.audioManagerRef.get() == null) {
                            playing = false;
                        } else if (Build.VERSION.SDK_INT < 26) {
                            playing = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == ((AudioManager) audioFocusHelper.audioManagerRef.get()).requestAudioFocus(audioFocusHelper.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        } else {
                            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != ((AudioManager) audioFocusHelper.audioManagerRef.get()).requestAudioFocus(audioFocusHelper.focusRequest)) {
                                playing = false;
                            }
                        }
                    } else {
                        playing = false;
                    }
                    // A refused request is only logged; this code does not pause playback.
                    if (!playing) {
                        Log.i("VdoPlayerUIFragment", "Audio focus not granted");
                    }
                } else if (playbackState == 4 && vdoPlayerUIFragment.connectivityMonitor != null) {
                    vdoPlayerUIFragment.connectivityMonitor.abandonFocus();
                }
                // Records the incoming flag for every call that is not stopped, whatever the focus
                // outcome.
                vdoPlayerUIFragment.lastPlayWhenReady = playWhenReady;
                return;
            }
            default: {
                PlayerControlView playerControlView = (PlayerControlView) this.target;
                // The play/pause icon refreshes on every change, and the loading indicator shows
                // exactly while the state is 2.
                playerControlView.updatePlayPauseIcon();
                playerControlView.setLoadingVisible(playbackState == 2);
                // A queued seek waits for state 3 with seekPending set. pendingSeekMs is zeroed
                // after a non-zero offset is handled, even if no position was available, and
                // seekPending clears even for a zero offset.
                if (playbackState == 3 && playerControlView.seekPending) {
                    if (!(playerControlView.pendingSeekMs == 0)) {
                        Player player = playerControlView.player;
                        Long currentPosition = player != null ? player.getCurrentPosition() : null;
                        if (!(currentPosition == null || playerControlView.player == null)) {
                            // A queued relative seek is applied once the player reports state 3,
                            // measured from the current position and clamped to 0..duration.
                            // Example: position 20000 ms, pending 10000 ms, duration 25000 ms
                            // gives a seek to 25000 ms.
                            long seekTarget = currentPosition.longValue() + playerControlView.pendingSeekMs;
                            Player player2 = playerControlView.player;
                            Intrinsics.checkNotNull(player2);
                            // The lower clamp stops negative targets: position 3000 ms with
                            // pending -5000 ms gives a seek to 0.
                            playerControlView.player.seekTo(Math.max(0, Math.min(seekTarget, player2.getDuration())));
                        }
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
                // The time display refreshes on every tick, even when isPrepared or isLocked
                // suppresses seek bar updates.
                playerControlView.updateTimeDisplay();
                if (!playerControlView.isPrepared && !playerControlView.isLocked) {
                    CustomAppCompatSeekbar customAppCompatSeekbar = playerControlView.seekBar;
                    int progress = (int) positionMs;
                    customAppCompatSeekbar.setProgress(progress);
                    // seekbarProgress is kept equal to the value just set on the bar; onLoading
                    // resets both to 0.
                    playerControlView.seekbarProgress = progress;
                    Player player = playerControlView.player;
                    Intrinsics.checkNotNull(player);
                    // Once the player is initialized the method returns here, which skips both the
                    // caption text and the clip-end check below.
                    if (player.isInitialized()) {
                        return;
                    }
                    String captionTextAt = PlayerControlView.getCaptionTextAt(playerControlView, positionMs);
                    View view = playerControlView.bottomBar;
                    AppCompatTextView appCompatTextView = playerControlView.bottomText;
                    // Caption text shows only when text exists at this position and
                    // showTimeText is true; otherwise both views are hidden.
                    if (captionTextAt == null || playerControlView.optionSet == null || !Intrinsics.areEqual(playerControlView.optionSet.showTimeText, true)) {
                        view.setVisibility(View.GONE);
                        appCompatTextView.setVisibility(View.GONE);
                    } else {
                        appCompatTextView.setText(captionTextAt);
                        appCompatTextView.setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                if (!playerControlView.seekBar.clippingUiDisabled) {
                    Long clipEnd = playerControlView.clipRange != null ? playerControlView.clipRange.clipEnd : null;
                    // A null clipRange or clipEnd fails here, so onLoaded must have stored a
                    // clipRange with clipEnd before progress ticks arrive unless seekBar.clippingUiDisabled is set.
                    Intrinsics.checkNotNull(clipEnd);
                    // Playback pauses anywhere within 500 ms of clipEnd on either side. For
                    // example, clipEnd 60000 pauses for positions 59500 to 60500, while 59499 or
                    // 60501 keep playing.
                    long pauseFrom = clipEnd.longValue() - 500;
                    Long clipEndMs = null;
                    if (playerControlView.clipRange != null) {
                        clipEndMs = playerControlView.clipRange.clipEnd;
                    }
                    Intrinsics.checkNotNull(clipEndMs);
                    if (positionMs <= 500 + clipEndMs.longValue() && pauseFrom <= positionMs) {
                        if (playerControlView.player != null) {
                            playerControlView.player.setPlayWhenReady(false);
                        }
                        // Setting clippingUiDisabled makes later ticks skip this block, so the
                        // pause is issued once per clip.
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
        boolean captionSelected;
        switch (this.type) {
            case 0:
                break;
            case 1: {
                Log.i("VdoPlayerUIFragment", "onTracksChanged");
                // Type 2 bitrates are logged in kbps using integer division, so 2500000 becomes
                // 2500. availableTracks must be non-null here, because the loop dereferences it.
                StringBuilder available = new StringBuilder().append("available video bitrates: ");
                for (TrackInfo trackInfo : availableTracks) {
                    if (trackInfo.type == 2) {
                        available.append(trackInfo.bitrate / 1000).append(" kbps, ");
                    }
                }
                Log.i("VdoPlayerUIFragment", available.toString());
                StringBuilder selected = new StringBuilder().append("selected video bitrate: ");
                int length3 = selectedTracks.length;
                for (int index = 0; index < length3; index++) {
                    TrackInfo trackInfo2 = selectedTracks[index];
                    if (trackInfo2.type == 2) {
                        // Each selected type 2 track is appended with no separator, so two
                        // selected video tracks print as adjoining numbers.
                        selected.append(trackInfo2.bitrate / 1000).append(" kbps");
                    }
                }
                Log.i("VdoPlayerUIFragment", selected.toString());
                break;
            }
            default: {
                PlayerControlView playerControlView = (PlayerControlView) this.target;
                captionSelected = false;
                // A null selectedTracks counts as no caption selected.
                if (selectedTracks != null) {
                    int length = selectedTracks.length;
                    int index = 0;
                    while (index < length) {
                        if (selectedTracks[index].type == 3) {
                            captionSelected = true;
                            break;
                        }
                        index++;
                    }
                }
                // "captionSearch" is inserted at the front of hiddenButtons only when a type 3
                // track is selected, captionSearchEnabled is set and the entry is absent, so
                // repeated calls add no duplicate. When no type 3 track is selected, the entry is
                // removed.
                if (captionSelected && playerControlView.captionSearchEnabled && playerControlView.optionSet != null && playerControlView.optionSet.hiddenButtons != null && !playerControlView.optionSet.hiddenButtons.contains("captionSearch")) {
                    playerControlView.optionSet.hiddenButtons.add(0, "captionSearch");
                } else if (!captionSelected && playerControlView.optionSet != null && playerControlView.optionSet.hiddenButtons != null) {
                    playerControlView.optionSet.hiddenButtons.remove("captionSearch");
                }
                // The search handler is registered through player.init under the key "query",
                // using the same option rule onLoaded applies to the options button; when that
                // rule holds, optionsButton is left as it is.
                if (playerControlView.optionSet != null && Intrinsics.areEqual(playerControlView.optionSet.showOptionToSearchCaptions, true) && playerControlView.optionSet != null && playerControlView.optionSet.propsToRemove != null && !playerControlView.optionSet.propsToRemove.contains("captionSearch") && captionSelected) {
                    Player player = playerControlView.player;
                    if (player != null) {
                        player.init("query", new CaptionSearchHandler(playerControlView));
                        return;
                    }
                    return;
                }
                // When any of the conditions above fails, optionsButton is hidden.
                playerControlView.setViewVisibility(playerControlView.optionsButton, View.GONE);
                return;
            }
        }
    }
}
