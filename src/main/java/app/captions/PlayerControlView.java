/*
 * Drives the player's on-screen controls from one inflated layout. The constructor binds the
 * views, sends clicks, focus changes and seek bar events to a single ControlsClickListener, and
 * observes the fullscreen and visibility live data. setPlayer attaches playerEventListener to the
 * player, and the static helpers take the view as a parameter and change its views and fields from
 * outside. showControls, scheduleHide and cancelHide run the auto-hide cycle through one posted
 * HideControlsTask. The menu methods hand their lists to menuListener as OptionsDialog kinds.
 */
package app.captions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.MutableLiveData;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralronia.aegis.R;
import com.ralronia.aegis.player.VdoTexturePlayerView;
import com.ralronia.aegis.ui.view.internal.CustomAppCompatSeekbar;
import com.welnevio.app.VdoPlayerControlView.VdoParamsGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import app.cast.controls.LayoutDirectionOnShowListener;
import app.download.session.PlaybackSession;
import app.input.ViewListener;
import app.model.MetaData;
import app.model.PlayerError;
import app.model.TrackInfo;
import app.net.ErrorOverrides;
import app.offline.ActionSource;
import app.offline.OfflineMenuListener;
import app.player2.PlaybackInfo;
import app.player2.Player;
import app.player2.PlayerEventListener;
import app.player2.PlayerListener;
import config.PlayerOptions;
import config.QualityTrackLabels;
import kotlin.jvm.functions.Function1;
import player.core.ErrorMessage;
import playback.Chapter;
import subtitle.SubtitleSegment;

/**
 * The SDK's on-screen player controls: play/pause, skip, seek bar with chapters, speed, quality
 * and caption menus, caption search, fullscreen, error/retry and end screens, auto-hide. The
 * per-event updates come from PlayerEventListener; this class holds the views and the state they
 * share.
 */
public class PlayerControlView extends FrameLayout {
    /** Speeds offered when the player config lists none. */
    public static ArrayList<Float> playbackSpeeds = new ArrayList<>(Arrays.asList(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f));
    /** Errors caused by the item's token or params: a retry needs fresh params. */
    public static final Collection<Integer> retryErrorCodes = Arrays.asList(4011, 5122, 5127, 5132, 6171);

    /**
     * Delay in ms from the last scheduleHide to the hide task running; each call restarts it, so
     * 3000 hides the controls three seconds after the last restart.
     */
    static final int HIDE_DELAY_MS = 3000;

    public Player player;
    public MetaData playerOption;
    public PlayerOptions optionSet;
    public PlaybackInfo currentPlaybackInfo;
    /**
     * Read by showCaptionSearch to bound the caption search results to the clip.
     */
    public PlaybackInfo clipRange;
    /**
     * Set by showError to the playback info that was current when the error showed, and cleared
     * with the error screen.
     */
    public PlaybackInfo errorParams;
    public boolean errorShown;
    public boolean hasPendingSeek;
    public boolean alwaysShowButton;
    public ViewListener restartListener;
    public boolean fullscreen;
    public final MutableLiveData<Boolean> fullscreenLiveData = new MutableLiveData<>(false);
    public final MutableLiveData<int[]> insetsLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> visibilityLiveData = new MutableLiveData<>();
    public boolean useAltFullscreenIcon;
    public boolean showClearStorageOption;
    public boolean savedOffline;
    public boolean isTvMode;
    public boolean videoLoaded;
    /**
     * Index into playbackSpeeds of the current speed; 2 is 1.0f in the default list.
     * applyPlayerOption moves it to the 1.0 entry of custom speeds, updateSpeedText follows the
     * player's speed, and showSpeedMenu sends it as the marked row.
     */
    public int speedIndex = 2;
    /** Skip step in ms of the rewind and forward buttons. */
    public int rewindStepMs = 10000;
    /**
     * Both steps are replaced together by a positive defaultSkipTime from the player options.
     */
    public int forwardStepMs = 10000;
    public boolean seeking;
    public boolean seekInProgress;
    public boolean seekPending;
    public long pendingSeekMs;
    public int lastProgress;
    public int seekbarProgress;
    public boolean isPrepared;
    public boolean isLocked;
    /**
     * Whole seconds of the player's duration, written by updateTimeDisplay only when the duration
     * is positive.
     */
    public long durationSec;
    public boolean previewEnabled;
    public boolean captionSearchEnabled;
    public PlaybackSession sessionHandler;
    public ActionSource currentStep;
    public final Function1 onSeekPositionChanged = new PlayerSeekAction(this, 1);
    public final Animation hideAnimation;
    public final Animation showAnimation;
    /**
     * One shared instance, so removeCallbacks in scheduleHide and cancelHide cancels exactly the
     * hide that was posted.
     */
    public final HideControlsTask hideControlsRunnable = new HideControlsTask(this);
    public ControllerVisibilityListener controllerVisibilityListener;
    public CaptionsListener fullscreenActionListener;
    public VdoParamsGenerator vdoParamsGenerator;
    public OfflineMenuListener menuListener;
    public Object pipRequestListener;
    public Dialog captionSearchDialog;
    /**
     * One final instance, so setPlayer can remove from the old player the same listener it added.
     */
    public final PlayerListener playerEventListener = new PlayerEventListener(this, 2);

    public final View rootControls;
    public final View contentContainer;
    public final View trackSelectionLayout;
    public final View leftControls;
    public final View rightControls;
    public final View bottomControls;
    public final View centerBar;
    public final View centerOverlay;
    public final View bottomBar;
    public final View videoContainer;
    public final AppCompatImageButton playPauseButton;
    public final AppCompatImageButton forwardButton;
    public final AppCompatImageButton rewindButton;
    public final AppCompatImageButton previousButton;
    public final AppCompatImageButton nextButton;
    public final AppCompatTextView speedButton;
    public final AppCompatImageButton captionButton;
    public final AppCompatImageButton qualityButton;
    public final AppCompatImageButton optionsButton;
    public final AppCompatImageButton captionSearchButton;
    public final AppCompatImageButton fullscreenEnterButton;
    public final AppCompatImageButton fullscreenExitButton;
    public final AppCompatImageButton orientationButton;
    public final AppCompatImageButton overflowButton;
    public final AppCompatImageButton settingsButton;
    public final AppCompatImageButton lockButton;
    public final AppCompatImageButton backButton;
    public final AppCompatImageButton replayButton;
    public final AppCompatImageButton nextTrackButton;
    public final AppCompatTextView errorText;
    public final View errorLayout;
    public final View overlayLayout;
    public final AppCompatTextView overlayText;
    public final AppCompatTextView bottomText;
    public final AppCompatTextView liveIndicatorText;
    public final View loadingIndicator;
    public final View castContainer;
    public final MediaRouteButton mediaRouteButton;
    public final CustomAppCompatSeekbar seekBar;
    public final AppCompatTextView currentTimeText;
    public final AppCompatTextView totalTimeText;
    public final AppCompatTextView positionLabel;
    public final AppCompatTextView chapterLabel;
    public final View previewView;
    public final View previewFrame;
    /**
     * Not final and not bound in the constructor; applyPlayerOption turns on the scrubbing preview
     * only once this is set.
     */
    public VdoTexturePlayerView videoView;

    public PlayerControlView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.player_controller, this, true);
        rootControls = findViewById(R.id.vdo_root_controls);
        contentContainer = findViewById(R.id.vdo_controller_bg);
        trackSelectionLayout = findViewById(R.id.vdo_control_panel);
        leftControls = findViewById(R.id.vdo_left_controls);
        rightControls = findViewById(R.id.vdo_right_controls);
        bottomControls = findViewById(R.id.vdo_bottom_controls);
        centerBar = findViewById(R.id.vdo_center_bar);
        centerOverlay = findViewById(R.id.vdo_center_overlay);
        bottomBar = findViewById(R.id.vdo_chapters_bar);
        videoContainer = findViewById(R.id.vdo_video_container);
        playPauseButton = findViewById(R.id.vdo_play);
        forwardButton = findViewById(R.id.vdo_ffwd);
        rewindButton = findViewById(R.id.vdo_rewind);
        previousButton = findViewById(R.id.vdo_previous);
        nextButton = findViewById(R.id.vdo_next);
        speedButton = findViewById(R.id.vdo_speed);
        captionButton = findViewById(R.id.vdo_captions);
        qualityButton = findViewById(R.id.vdo_quality);
        optionsButton = findViewById(R.id.vdo_search);
        // captionSearchButton and overflowButton are the same view as optionsButton, so a
        // visibility or listener set through one applies to all three.
        captionSearchButton = optionsButton;
        fullscreenEnterButton = findViewById(R.id.vdo_enter_fullscreen);
        fullscreenExitButton = findViewById(R.id.vdo_exit_fullscreen);
        orientationButton = findViewById(R.id.vdo_orientation);
        overflowButton = optionsButton;
        settingsButton = findViewById(R.id.vdo_settings);
        // These four fields are bound by id: lockButton to the chapters view, backButton to the
        // end screen's replay view, replayButton to its close view and nextTrackButton to the
        // retry view, and code using them acts on those views.
        lockButton = findViewById(R.id.vdo_chapters);
        backButton = findViewById(R.id.vdo_end_replay);
        replayButton = findViewById(R.id.vdo_end_close);
        nextTrackButton = findViewById(R.id.vdo_retry);
        errorText = findViewById(R.id.vdo_error_text);
        errorLayout = findViewById(R.id.vdo_error);
        overlayLayout = findViewById(R.id.vdo_end_screen);
        overlayText = findViewById(R.id.vdo_end_text);
        bottomText = findViewById(R.id.vdo_caption_text);
        liveIndicatorText = findViewById(R.id.vdo_live);
        loadingIndicator = findViewById(R.id.vdo_loader);
        castContainer = findViewById(R.id.vdo_cast_container);
        mediaRouteButton = findViewById(R.id.vdo_media_route);
        seekBar = findViewById(R.id.vdo_seekbar);
        currentTimeText = findViewById(R.id.vdo_position);
        totalTimeText = findViewById(R.id.vdo_duration);
        positionLabel = findViewById(R.id.vdo_scrub_position);
        chapterLabel = findViewById(R.id.vdo_scrub_chapter);
        previewView = findViewById(R.id.vdo_scrub_preview);
        previewFrame = findViewById(R.id.vdo_scrub_preview_frame);

        hideAnimation = new AlphaAnimation(0.4f, 1.0f);
        hideAnimation.setDuration(300);
        showAnimation = new AlphaAnimation(0.4f, 1.0f);
        showAnimation.setDuration(300);

        // A single listener gets the clicks of these views and of the root, global focus changes
        // and the seek bar's events; a view left out of this array gets no click handling here.
        ControlsClickListener clickListener = new ControlsClickListener(this);
        View[] clickable = {playPauseButton, forwardButton, rewindButton, speedButton, captionButton, qualityButton,
                optionsButton, fullscreenEnterButton, fullscreenExitButton, orientationButton, settingsButton, lockButton,
                bottomBar, backButton, replayButton, nextTrackButton, errorText};
        for (View view : clickable) {
            view.setOnClickListener(clickListener);
        }
        setOnClickListener(clickListener);
        getViewTreeObserver().addOnGlobalFocusChangeListener(clickListener);
        seekBar.setSeekBarChangeListener(clickListener);
        // observeForever ties the observers to no lifecycle. fullscreenLiveData already holds
        // false, so StateObserver kind 0 is called with false at once, while visibilityLiveData
        // has no value until showControls or cancelHide sets one.
        fullscreenLiveData.observeForever(new StateObserver(this, 0));
        visibilityLiveData.observeForever(new StateObserver(this, 1));
        // With no fullscreen listener yet, this hides both fullscreen buttons until
        // setFullscreenActionListener supplies one.
        updateFullscreenButtons();
    }

    // ---- statics used by the player's listeners ----

    /** Shows the error screen with the error's message (or a generic one), hiding the loader. */
    public static void showError(PlayerControlView view, PlayerError error) {
        // The loader is hidden in both branches; a null error clears the error state and screen
        // instead of showing one.
        view.setLoadingVisible(false);
        if (error == null) {
            view.errorShown = false;
            view.errorParams = null;
            view.errorLayout.setVisibility(View.GONE);
            return;
        }
        view.errorShown = true;
        view.errorParams = view.currentPlaybackInfo;
        // An ErrorOverrides message for the code takes the place of the error's own description;
        // for code 4011 with message M the text reads "M (4011)".
        ErrorMessage localized = (ErrorMessage) ErrorOverrides.getInstance(view.getContext()).errorMessages.get(error.code);
        String message = localized != null ? localized.message : error.description;
        view.errorText.setText(String.format(Locale.US, "%s (%d)", message, error.code));
        view.errorLayout.setVisibility(View.VISIBLE);
        // Showing the controls also restarts the auto-hide delay, which is only posted while the
        // player plays.
        view.showControls();
    }

    /**
     * Takes the item's metadata and player options: skip step, speeds, chapter ticks and which
     * buttons show. An option is off only when it is explicitly false.
     */
    public static void applyPlayerOption(PlayerControlView view, MetaData metaData) {
        // playerOption is stored even without options; a null options block returns here and
        // leaves the buttons as they were.
        view.playerOption = metaData;
        PlayerOptions options = metaData != null && metaData.playerConfig != null ? metaData.playerConfig.playerOptions : null;
        view.optionSet = options;
        if (options == null) {
            return;
        }
        // A value of zero or less keeps the current steps, which start at 10000 ms each.
        if (options.defaultSkipTime > 0) {
            view.rewindStepMs = options.defaultSkipTime;
            view.forwardStepMs = options.defaultSkipTime;
        }
        if (options.customPlaybackSpeeds != null && !options.customPlaybackSpeeds.isEmpty()) {
            ArrayList<Float> speeds = new ArrayList<>();
            for (Double speed : options.customPlaybackSpeeds) {
                speeds.add(speed.floatValue());
            }
            // playbackSpeeds is static, so custom speeds replace the list for every control view.
            // speedIndex becomes the entry equal to 1.0f, or 0 when there is none: speeds 0.5,
            // 1.0, 2.0 give 1, and speeds 0.5, 2.0 give 0.
            playbackSpeeds = speeds;
            view.speedIndex = Math.max(0, speeds.indexOf(1.0f));
        }
        // An option hides its view only when it is explicitly false, and null keeps it shown. The
        // centre buttons, seek bar and times go INVISIBLE and keep their space, while speed and
        // fullscreen go GONE and free it.
        view.setViewVisibility(view.playPauseButton, isOff(options.showPlayPauseBtn) ? View.INVISIBLE : View.VISIBLE);
        view.setViewVisibility(view.forwardButton, isOff(options.showForwardControl) ? View.INVISIBLE : View.VISIBLE);
        view.setViewVisibility(view.rewindButton, isOff(options.showBackwardControl) ? View.INVISIBLE : View.VISIBLE);
        view.setViewVisibility(view.seekBar, isOff(options.showProgressBar) ? View.INVISIBLE : View.VISIBLE);
        view.setViewVisibility(view.currentTimeText, isOff(options.showTimeText) ? View.INVISIBLE : View.VISIBLE);
        view.setViewVisibility(view.totalTimeText, isOff(options.showTimeText) ? View.INVISIBLE : View.VISIBLE);
        view.setViewVisibility(view.speedButton, isOff(options.showSpeedControl) ? View.GONE : View.VISIBLE);
        view.setViewVisibility(view.fullscreenEnterButton, isOff(options.showFullScreenControl) ? View.GONE : View.VISIBLE);
        view.setViewVisibility(view.fullscreenExitButton, isOff(options.showFullScreenControl) ? View.GONE : View.VISIBLE);
        // Unlike the other options, the scrubbing preview is opt-in: it needs an explicit true and
        // a videoView that is already set.
        view.previewEnabled = Boolean.TRUE.equals(options.showScrubbingPreview) && view.videoView != null;
        view.captionSearchEnabled = !isOff(options.showOptionToSearchCaptions);
        // Chapter markers need a non-empty chapter list and chapters not switched off; their
        // duration comes from the metadata, not from the player.
        if (metaData.chapters != null && !metaData.chapters.isEmpty() && !isOff(options.enableChapters)) {
            view.seekBar.initMarkers(metaData.duration, metaData.chapters);
        }
        // Outside fullscreen, the two fullscreen buttons are then recomputed from the listener and
        // state, replacing the visibility set just above.
        if (!view.fullscreen) {
            view.updateFullscreenButtons();
        }
    }

    /**
     * Boolean.FALSE.equals accepts null: only a boxed false counts as off, and null counts as on.
     */
    static boolean isOff(Boolean option) {
        return Boolean.FALSE.equals(option);
    }

    /** The idle state: no error screen, no end screen, no loader. */
    public static void showIdleLayout(PlayerControlView view) {
        view.errorLayout.setVisibility(View.GONE);
        view.overlayLayout.setVisibility(View.GONE);
        view.setLoadingVisible(false);
    }

    /** After a seek has ended: the scrub labels go and the centre buttons come back. */
    public static void updateAfterSeek(PlayerControlView view) {
        view.positionLabel.setVisibility(View.GONE);
        view.chapterLabel.setVisibility(View.GONE);
        view.previewView.setVisibility(View.GONE);
        // previewFrame is null-checked, unlike the other scrub views.
        if (view.previewFrame != null) {
            view.previewFrame.setVisibility(View.GONE);
        }
        // The centre buttons go back to the visibility the options give them, so buttons switched
        // off stay invisible; with no options all three show.
        view.playPauseButton.setVisibility(isOff(view.optionSet != null ? view.optionSet.showPlayPauseBtn : null) ? View.INVISIBLE : View.VISIBLE);
        view.rewindButton.setVisibility(isOff(view.optionSet != null ? view.optionSet.showBackwardControl : null) ? View.INVISIBLE : View.VISIBLE);
        view.forwardButton.setVisibility(isOff(view.optionSet != null ? view.optionSet.showForwardControl : null) ? View.INVISIBLE : View.VISIBLE);
        view.centerOverlay.setVisibility(View.VISIBLE);
        view.updateTimeDisplay();
    }

    /** The title of the chapter playing at ms, or null without chapters. */
    public static String chapterTitleAt(PlayerControlView view, long ms) {
        MetaData metaData = view.playerOption;
        if (metaData == null || metaData.chapters == null || metaData.chapters.isEmpty()) {
            return null;
        }
        String title = null;
        for (Chapter chapter : metaData.chapters) {
            try {
                // startTime is read as whole seconds and compared in ms, and the last chapter in
                // list order that starts at or before ms wins. With starts 0, 60 and 120 and ms
                // 90000, the second title is returned.
                if (Long.parseLong(chapter.startTime) * 1000 <= ms) {
                    title = chapter.title;
                }
            } catch (NumberFormatException e) {
                // An unparsable start ends the scan and returns the title found before it.
                return title;
            }
        }
        return title;
    }

    /** The text of the searched cue shown at ms (from the caption search results), or null. */
    public static String getCaptionTextAt(PlayerControlView view, long ms) {
        // Only the dialog last opened by showCaptionSearch is searched; before any search this
        // returns null.
        Dialog dialog = view.captionSearchDialog;
        if (dialog == null) {
            return null;
        }
        RecyclerView list = dialog.findViewById(R.id.rv_search_result);
        if (list == null || !(list.getAdapter() instanceof SegmentAdapter)) {
            return null;
        }
        for (Object item : ((SegmentAdapter) list.getAdapter()).segments) {
            SubtitleSegment segment = (SubtitleSegment) item;
            // A cue matches from its start, inclusive, to its end, exclusive, and the first match
            // in list order is returned.
            if (segment.start <= ms && ms < segment.end) {
                return segment.getText();
            }
        }
        return null;
    }

    // ---- wiring ----

    public void setPlayer(Player player) {
        // the control view follows the player's events (PlayerEventListener's control-view kind)
        if (this.player != null) {
            // The old player loses the listener before the new one gets it, so events from a
            // replaced player no longer reach this view; a null player only detaches.
            this.player.removeListener(playerEventListener);
        }
        if (player != null) {
            player.addListener(playerEventListener);
        }
        this.player = player;
        // The icon, times and speed label are refreshed at once instead of waiting for the next
        // player event.
        updatePlayPauseIcon();
        updateTimeDisplay();
        updateSpeedText();
    }

    public void setVdoParamsGenerator(VdoParamsGenerator generator) {
        this.vdoParamsGenerator = generator;
    }

    public void setFullscreenActionListener(CaptionsListener listener) {
        this.fullscreenActionListener = listener;
        updateFullscreenButtons();
    }

    public void setControllerVisibilityListener(ControllerVisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    public void setMenuListener(OfflineMenuListener listener) {
        this.menuListener = listener;
    }

    public OfflineMenuListener getMenuListener() {
        return this.menuListener;
    }

    public void setPipRequestListener(Object listener) {
        this.pipRequestListener = listener;
    }

    public void setCastVisibility(boolean visible) {
        castContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCurrentStep(ActionSource step) {
        this.currentStep = step;
    }

    // ---- show / hide ----

    public void showControls() {
        // The visible state goes through visibilityLiveData, whose StateObserver applies it; the
        // times are refreshed before the hide is rescheduled.
        visibilityLiveData.setValue(View.VISIBLE);
        updatePlayPauseIcon();
        updateTimeDisplay();
        scheduleHide();
    }

    /** Hides the controls now (run by HideControlsTask and by a tap on visible controls). */
    public void cancelHide() {
        // The pending hide is removed first so it cannot run again after the controls are already
        // hidden.
        removeCallbacks(hideControlsRunnable);
        visibilityLiveData.setValue(View.GONE);
    }

    /** Restarts the auto-hide delay while playing, unless hiding is switched off. */
    public void scheduleHide() {
        // Removing first keeps at most one hide pending. While seeking, paused or without a
        // player, no hide is posted, so the controls stay until a later call.
        removeCallbacks(hideControlsRunnable);
        if (!seeking && player != null && player.isPlaying()) {
            postDelayed(hideControlsRunnable, HIDE_DELAY_MS);
        }
    }

    public void scheduleHideControls() {
        scheduleHide();
    }

    public void showOrHideControls(boolean show) {
        if (show) {
            showControls();
        } else {
            cancelHide();
        }
    }

    public boolean isControllerVisible() {
        // Reads the control panel's actual visibility, not the last value of visibilityLiveData.
        return trackSelectionLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isPlayingOrReady() {
        // Media3's STATE_READY counts too, so a paused player with its media ready returns true.
        return player != null && (player.isPlaying() || player.getState() == androidx.media3.common.Player.STATE_READY);
    }

    public boolean hasPendingSeek() {
        return seekPending;
    }

    // ---- actions ----

    public void seekBy(int ms) {
        if (player == null) {
            return;
        }
        // The target is capped at the duration when the duration is known, then floored at zero.
        // At 55000 of 60000 ms, +10000 seeks to 60000, and at 5000 ms, -10000 seeks to 0. With a
        // duration of zero or less, only the floor applies.
        long target = player.getCurrentPosition() + ms;
        long duration = player.getDuration();
        if (duration > 0 && target > duration) {
            target = duration;
        }
        player.seekTo(Math.max(0L, target));
        updateTimeDisplay();
    }

    public void setSeekbarProgress(int progress) {
        seekbarProgress = progress;
        lastProgress = progress;
        // During a drag the thumb is left where the user holds it, but the progress fields and the
        // time label still follow.
        if (!seeking) {
            seekBar.setProgress(progress);
        }
        currentTimeText.setText(formatTime(progress));
    }

    public void setLoadingVisible(boolean visible) {
        loadingIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void showSpeedMenu() {
        if (menuListener != null) {
            // The current speed goes as its index string, which OptionsDialog compares with row
            // positions to mark the row; kind 1 is the speed list.
            menuListener.showOptionsDialog(String.valueOf(speedIndex), 1, playbackSpeeds);
        }
    }

    /** Lists the player's tracks of the type (2 video quality, 3 captions) in the options dialog. */
    public void showTrackSelection(int type, QualityTrackLabels labels) {
        if (player == null || menuListener == null) {
            return;
        }
        ArrayList<TrackOption> options = new ArrayList<>();
        // The first row is the off entry for captions (type 3) and the automatic entry for
        // quality. Only tracks of the requested type follow it, and video rows carry the duration.
        options.add(new TrackOption(type == 3 ? TrackInfo.DISABLED : TrackInfo.AUTO, 0, 0L));
        TrackInfo[] tracks = player.getTracks();
        long durationMs = player.getDuration();
        if (tracks != null) {
            for (TrackInfo track : tracks) {
                if (track.type == type) {
                    options.add(new TrackOption(track, 0, type == 2 ? durationMs : 0L));
                }
            }
        }
        // The current choice is the text of the last selected track of this type, built like the
        // rows so OptionsDialog can match it against their labels.
        String selected = "";
        TrackInfo[] selectedTracks = player.getSelectedTracks();
        if (selectedTracks != null) {
            for (TrackInfo track : selectedTracks) {
                if (track != null && track.type == type) {
                    selected = new TrackOption(track, 0, type == 2 ? durationMs : 0L).toString();
                }
            }
        }
        // Captions open as dialog kind 3 and quality as kind 6.
        menuListener.showOptionsDialog(selected, type == 3 ? 3 : 6, options);
    }

    /** The caption search dialog: a search field, the matching cues and an error line. */
    public void showCaptionSearch() {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.vdo_caption_search_dialog, null, false);
        SearchView searchView = content.findViewById(R.id.et_search);
        RecyclerView resultList = content.findViewById(R.id.rv_search_result);
        AppCompatTextView messageView = content.findViewById(R.id.tv_error_msg);
        Context context = getContext();
        // The hint comes from the ErrorOverrides UI strings and falls back to the string resource.
        searchView.setQueryHint(ErrorOverrides.getInstance(context).getUiString("TYPE_HERE", context.getString(R.string.TYPE_HERE)));
        searchView.setIconifiedByDefault(false);
        PlaybackInfo clip = clipRange;
        // The clip counts as set when it starts after 0 or ends before Integer.MAX_VALUE;
        // otherwise the adapter gets the bounds 0 and Long.MAX_VALUE.
        boolean clipped = clip != null && (clip.clipStart > 0 || clip.clipEnd < Integer.MAX_VALUE);
        SegmentAdapter adapter = new SegmentAdapter(context, clipped, clipped ? clip.clipStart : 0L,
                clipped ? clip.clipEnd : Long.MAX_VALUE, new ViewListener(this, 0));
        resultList.setLayoutManager(new LinearLayoutManager(context));
        resultList.setAdapter(adapter);
        searchView.setOnQueryTextListener(new CaptionSearchListener(this, adapter, messageView));
        AlertDialog dialog = new AlertDialog.Builder(context).setView(content).create();
        dialog.setOnShowListener(new LayoutDirectionOnShowListener(this, searchView, 1));
        // Stored before showing, so getCaptionTextAt can read the cues from this dialog's result
        // list.
        captionSearchDialog = dialog;
        dialog.show();
    }

    /** Takes the fullscreen state the screen is in (orientation changes), without asking the listener. */
    public void setFullscreenState(boolean fullscreen) {
        // Only the flag, its live data and the buttons change; fullscreenActionListener is not
        // called.
        this.fullscreen = fullscreen;
        fullscreenLiveData.setValue(fullscreen);
        updateFullscreenButtons();
    }

    public void updateFullscreenButtons() {
        // Without a listener both buttons are gone. With one, only the button for the other state
        // shows: enter when windowed, exit in fullscreen.
        boolean canToggle = fullscreenActionListener != null;
        fullscreenEnterButton.setVisibility(canToggle && !fullscreen ? View.VISIBLE : View.GONE);
        fullscreenExitButton.setVisibility(canToggle && fullscreen ? View.VISIBLE : View.GONE);
    }

    public void updateTimeDisplay() {
        if (player == null) {
            return;
        }
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        // Duration, seek bar max and total time update only for a positive duration. The ms values
        // are cast to int, so they hold up to Integer.MAX_VALUE ms.
        if (duration > 0) {
            durationSec = duration / 1000;
            seekBar.setMax((int) duration);
            totalTimeText.setText(formatTime((int) duration));
        }
        // During a drag the thumb and buffered progress are left alone, while the current time
        // label always follows the player.
        if (!seeking) {
            seekBar.setProgress((int) position);
            seekBar.setSecondaryProgress((int) player.getBufferedPosition());
        }
        currentTimeText.setText(formatTime((int) position));
    }

    public void updateSpeedText() {
        float speed = player != null ? player.getPlaybackSpeed() : 1.0f;
        // indexOf compares Float values, and a speed not in the list keeps the previous
        // speedIndex. A whole speed reads without decimals: 1.0 gives "1x", 1.5 gives "1.5x".
        int index = playbackSpeeds.indexOf(speed);
        if (index >= 0) {
            speedIndex = index;
        }
        speedButton.setText(speed == (int) speed ? String.format(Locale.US, "%dx", (int) speed) : String.format(Locale.US, "%sx", speed));
    }

    public void updatePlayPauseIcon() {
        boolean playing = player != null && player.isPlaying();
        // The button shows the action it performs: pause while playing and play otherwise, with a
        // matching content description.
        playPauseButton.setImageResource(playing ? R.drawable.vdo_ic_pause : R.drawable.vdo_ic_play);
        playPauseButton.setContentDescription(playing ? "pause" : "play");
    }

    /** Keeps the controls clear of cutouts and system bars: insets are left, top, right, bottom. */
    public void applySafeInsets(int[] insets) {
        // The array needs at least four entries; only the root controls get the padding.
        rootControls.setPadding(insets[0], insets[1], insets[2], insets[3]);
    }

    /** "m:ss", or "h:mm:ss" from one hour: the labels' one format (DrmUtils.formatTime). */
    public static String formatTime(int ms) {
        // ms is an int, so callers cast long positions before formatting.
        return drm.DrmUtils.formatTime(ms);
    }

    /** Shows or hides the clear-storage option (SwitchTask.onQueryResult). */
    public void setShowClearStorageOption(boolean show) {
        // Only the flag is stored; nothing in this method rebuilds a menu.
        showClearStorageOption = show;
    }
}
