/*
 * Inflates its layout once and wires each button to whichever Player is current. The
 * PlayerListener callbacks keep the controls in step, mostly by calling refreshControls. Until
 * setPlayer gets a player, taps only show the panel and only the play button is visible. Two
 * runnables are posted on the view's own queue: refreshAction a second after each refresh while
 * playing, and hideAction three seconds after each show. The dragging flag, set by the seek bar,
 * stops refreshes from moving the thumb and stops hide from closing the panel. A retry runs the
 * params generator on a new thread and posts its result back.
 */
package com.welnevio.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dispatch.TaskRunnable;
import app.model.MetaData;
import app.model.PlayerError;
import app.model.TrackInfo;
import app.player2.PlaybackInfo;
import app.player2.Player;
import app.player2.PlayerListener;
import app.player2.Timeline;

/**
 * The player screen's own controls over the SDK's player: play/pause, rewind/forward, a seek bar
 * with position and duration, fullscreen toggle, a loader, and an error view whose tap retries
 * with fresh parameters. Shown on tap, hidden after a few seconds.
 */
public class VdoPlayerControlView extends FrameLayout implements PlayerListener {

    /** Asked to enter or leave fullscreen; returns true when it handled the change. */
    public interface FullscreenActionListener {
        boolean onFullscreenAction(boolean enterFullscreen);
    }

    /** Gives fresh playback parameters, e.g. for a retry after an error. May run off the UI thread. */
    public interface VdoParamsGenerator {
        PlaybackInfo getNewVdoInitParams();
    }

    /**
     * Each show cancels hideAction and posts it again, so this countdown restarts with every tap
     * on a control.
     */
    private static final int SHOW_TIMEOUT_MS = 3000;
    private static final int REFRESH_INTERVAL_MS = 1000;
    /**
     * Rewind and forward move by 10 seconds; seekBy keeps the target inside 0 and the known
     * duration.
     */
    private static final int SEEK_STEP_MS = 10000;

    private final View controlPanel;
    private final View playButton;
    private final View pauseButton;
    private final View enterFullscreenButton;
    private final View exitFullscreenButton;
    private final View loader;
    private final View errorView;
    private final TextView errorTextView;
    private final TextView positionView;
    private final TextView durationView;
    private final SeekBar seekBar;
    /**
     * Both runnables are created once, so removeCallbacks can cancel the exact instance that was
     * posted earlier.
     */
    private final VdoControlViewRunnable refreshAction = new VdoControlViewRunnable(this, 0);
    private final VdoControlViewRunnable hideAction = new VdoControlViewRunnable(this, 1);

    private Player player;
    private FullscreenActionListener fullscreenActionListener;
    private VdoParamsGenerator vdoParamsGenerator;
    /**
     * Changes only when the fullscreen listener accepts a toggle. It decides which of the two
     * fullscreen buttons is visible.
     */
    private boolean fullscreen;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch.
     */
    private boolean dragging;

    public VdoPlayerControlView(Context context) {
        this(context, null);
    }

    public VdoPlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.vdo_control_view, this);
        controlPanel = findViewById(R.id.vdo_control_panel);
        playButton = findViewById(R.id.vdo_play);
        pauseButton = findViewById(R.id.vdo_pause);
        enterFullscreenButton = findViewById(R.id.vdo_enter_fullscreen);
        exitFullscreenButton = findViewById(R.id.vdo_exit_fullscreen);
        loader = findViewById(R.id.vdo_loader);
        errorView = findViewById(R.id.vdo_error);
        errorTextView = findViewById(R.id.vdo_error_text);
        positionView = findViewById(R.id.vdo_position);
        durationView = findViewById(R.id.vdo_duration);
        seekBar = findViewById(R.id.vdo_seekbar);

        // Each control calls show after acting, which keeps the panel up and restarts the hide
        // countdown.
        playButton.setOnClickListener(v -> {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            show();
        });
        pauseButton.setOnClickListener(v -> {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            show();
        });
        findViewById(R.id.vdo_rewind).setOnClickListener(v -> seekBy(-SEEK_STEP_MS));
        findViewById(R.id.vdo_ffwd).setOnClickListener(v -> seekBy(SEEK_STEP_MS));
        enterFullscreenButton.setOnClickListener(v -> toggleFullscreen(true));
        exitFullscreenButton.setOnClickListener(v -> toggleFullscreen(false));
        errorView.setOnClickListener(v -> retry());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags update the label here; programmatic progress set by
                // refreshControls already writes the label itself.
                if (fromUser) {
                    positionView.setText(Utils.digitalClockTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // Auto-hide is cancelled for the whole drag; onStopTrackingTouch calls show, which
                // posts it again.
                removeCallbacks(hideAction);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                if (player != null) {
                    // Seeks once, on release, not on every progress change. Progress is in
                    // milliseconds because setMax is given the duration.
                    player.seekTo(bar.getProgress());
                }
                show();
            }
        });
        // A tap on the view itself toggles the panel, but hide may still keep it up.
        setOnClickListener(v -> {
            if (controlPanel.getVisibility() == VISIBLE) {
                hide();
            } else {
                show();
            }
        });
        errorView.setVisibility(GONE);
        // fullscreen starts false, so the enter button shows first.
        updateFullscreenButtons();
    }

    /**
     * The listener moves from the old player to the new one, so only the current player reports
     * here. Passing null detaches and leaves only the play button visible.
     */
    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.removeListener(this);
        }
        this.player = player;
        if (player != null) {
            player.addListener(this);
        }
        refreshControls(this);
    }

    public void setFullscreenActionListener(FullscreenActionListener listener) {
        this.fullscreenActionListener = listener;
    }

    public void setVdoParamsGenerator(VdoParamsGenerator generator) {
        this.vdoParamsGenerator = generator;
    }

    public void show() {
        controlPanel.setVisibility(VISIBLE);
        refreshControls(this);
        removeCallbacks(hideAction);
        postDelayed(hideAction, SHOW_TIMEOUT_MS);
    }

    public void hide() {
        removeCallbacks(hideAction);
        // Controls stay up while the user drags the seek bar or nothing is playing.
        if (dragging || player == null || !player.isPlaying()) {
            return;
        }
        controlPanel.setVisibility(GONE);
    }

    /**
     * Raises the panel but posts no hide of its own. The error stays until a retry or
     * onLoading/onLoaded clears it.
     */
    public void showError(String message) {
        loader.setVisibility(GONE);
        errorTextView.setText(message);
        errorView.setVisibility(VISIBLE);
        controlPanel.setVisibility(VISIBLE);
    }

    /** Updates the play/pause buttons, position, duration and seek bar; repeats while playing. */
    static void refreshControls(VdoPlayerControlView view) {
        // Cancelled first, so repeated calls from callbacks never leave two refresh chains
        // running.
        view.removeCallbacks(view.refreshAction);
        Player player = view.player;
        boolean playing = player != null && player.isPlaying();
        view.playButton.setVisibility(playing ? GONE : VISIBLE);
        view.pauseButton.setVisibility(playing ? VISIBLE : GONE);
        if (player == null) {
            return;
        }
        // Negative values are clamped to 0, so a negative duration shows as 00:00.
        long duration = Math.max(0, player.getDuration());
        long position = Math.max(0, player.getCurrentPosition());
        view.durationView.setText(Utils.digitalClockTime(duration));
        // SeekBar takes int, so milliseconds are capped at Integer.MAX_VALUE, about 24.8 days.
        view.seekBar.setMax((int) Math.min(Integer.MAX_VALUE, duration));
        view.seekBar.setSecondaryProgress((int) Math.min(Integer.MAX_VALUE, player.getBufferedPosition()));
        if (!view.dragging) {
            view.positionView.setText(Utils.digitalClockTime(position));
            view.seekBar.setProgress((int) Math.min(Integer.MAX_VALUE, position));
        }
        view.loader.setVisibility(player.isBuffering() ? VISIBLE : GONE);
        // The next tick is scheduled only while playing. Once paused, the next callback or show
        // refreshes the controls again.
        if (playing) {
            view.postDelayed(view.refreshAction, REFRESH_INTERVAL_MS);
        }
    }

    /** Loads the parameters the generator gave, on the UI thread; none means the retry failed. */
    public static void applyInitParams(VdoPlayerControlView view, PlaybackInfo info) {
        // A null result or a missing player shows the generic error text instead of loading
        // anything.
        if (info == null || view.player == null) {
            view.showError(view.getContext().getString(R.string.error));
            return;
        }
        view.player.setPlaybackInfo(info);
    }

    private void retry() {
        if (vdoParamsGenerator == null) {
            return;
        }
        // The error view is swapped for the loader before the background call. onLoaded or a later
        // showError settles them again.
        errorView.setVisibility(GONE);
        loader.setVisibility(VISIBLE);
        // Copied to a local variable, so a later setVdoParamsGenerator does not change the
        // generator this retry uses.
        VdoParamsGenerator generator = vdoParamsGenerator;
        // The generator runs off the UI thread. post hands its result back through the view's
        // message queue.
        new Thread(() -> post(new TaskRunnable(15, this, generator.getNewVdoInitParams()))).start();
    }

    private void seekBy(long deltaMs) {
        if (player != null) {
            // Clamped at 0, and at the duration when it is positive. At 5 s, rewinding goes to 0;
            // at 95 s of a 100 s video, forwarding goes to 100 s.
            long target = Math.max(0, player.getCurrentPosition() + deltaMs);
            long duration = player.getDuration();
            player.seekTo(duration > 0 ? Math.min(target, duration) : target);
        }
        show();
    }

    private void toggleFullscreen(boolean enter) {
        // The flag and buttons change only when a listener exists and returns true. Otherwise the
        // tap just shows the panel.
        if (fullscreenActionListener != null && fullscreenActionListener.onFullscreenAction(enter)) {
            fullscreen = enter;
            updateFullscreenButtons();
        }
        show();
    }

    private void updateFullscreenButtons() {
        enterFullscreenButton.setVisibility(fullscreen ? GONE : VISIBLE);
        exitFullscreenButton.setVisibility(fullscreen ? VISIBLE : GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both pending runnables are cancelled, so none of them runs against a detached view.
        removeCallbacks(refreshAction);
        removeCallbacks(hideAction);
    }

    @Override
    public void onTracksChanged(TrackInfo[] currentTracks, TrackInfo[] selectedTracks) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        refreshControls(this);
    }

    @Override
    public void onPlaybackSpeedChanged(float speed) {
    }

    @Override
    public void onLoading(PlaybackInfo playbackInfo) {
        errorView.setVisibility(GONE);
        loader.setVisibility(VISIBLE);
    }

    @Override
    public void onLoaded(PlaybackInfo playbackInfo) {
        loader.setVisibility(GONE);
        errorView.setVisibility(GONE);
        refreshControls(this);
    }

    @Override
    public void onLoadError(PlaybackInfo playbackInfo, PlayerError playerError) {
        // Shows the error's description followed by its code in parentheses; onError formats its
        // error the same way.
        showError(playerError.description + " (" + playerError.code + ")");
    }

    @Override
    public void onProgress(long currentTime) {
    }

    @Override
    public void onBufferUpdate(long bufferPosition) {
    }

    @Override
    public void onMetaDataLoaded(MetaData metaData) {
        refreshControls(this);
    }

    @Override
    public void onMediaEnded(PlaybackInfo playbackInfo) {
        refreshControls(this);
        // The panel stays up at the end, because hide returns early whenever the player is not
        // playing.
        show();
    }

    @Override
    public void onError(PlaybackInfo playbackInfo, PlayerError playerError) {
        showError(playerError.description + " (" + playerError.code + ")");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }
}
