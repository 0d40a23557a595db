/*
 * Stacks the player view, the SDK controls, a hidden cast card and a hidden swipe-feedback overlay
 * in one FrameLayout. A start needs both an initialize() call and an existing view: whichever
 * comes second calls init on the view with initCallback. When the shared CastContext arrives, the
 * fragment wires the card, turns on the controls' cast entry and creates a CastPlayer that reaches
 * back through fragmentRef. switchPlayer points the controls at the local or the cast player.
 * onDestroyView releases both players and drops the views, so late callbacks find null views.
 */
package com.ralronia.aegis.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.framework.CastContext;
import com.ralronia.aegis.cast.internal.CastConnectView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import app.cast.CastPlayer;
import app.gesture.CallbackHandler;
import app.offline.AudioFocusHelper;
import app.offline.ItemCallback;
import app.offline.OptionSelectorDialog;
import app.player.ui.FragmentHolder;
import app.player.ui.FragmentRef;
import app.player.ui.PlayerMenuListener;
import app.player.ui.PlayerOptionsListener;
import app.player2.FragmentCallback;
import app.player2.InitListener;
import app.player2.PlaybackInfo;
import app.player2.Player;
import app.player2.PlayerEventListener;
import app.player2.PlayerListener;
import app.player2.VdoPlayerView;

/**
 * The SDK's player screen with its own UI: the player view under the SDK's controls
 * (VdoPlayerControlView), the cast card and the cast player. initialize() starts the player; the
 * host hears the result through its InitListener. When a cast session starts the cast player
 * takes over (CastPlayer.setRemoteClient) and the card replaces the controls.
 */
public class VdoPlayerUIFragment extends Fragment {
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Given to every init of the view; onDestroyView also reports de-initialisation through it.
     */
    public final FragmentCallback initCallback = new FragmentCallback(this, 2);
    /**
     * The cast player holds this only through a weak reference.
     */
    public final FragmentRef fragmentRef = new FragmentRef(this);
    public final PlayerListener playbackListener = new PlayerEventListener(this, 1);
    public final FragmentHolder castSessionListener = new FragmentHolder(this);
    public final CallbackHandler uiVisibilityListener = new CallbackHandler(this, 4);
    public final PlayerMenuListener castVideoListener = new PlayerMenuListener(this, 0);
    /**
     * Registered as the CastContext's cast-state listener, which requires it to be a
     * PlayerOptionsListener (see the cast in onViewCreated).
     */
    public final ItemCallback sessionListener = new PlayerOptionsListener(this);
    public Object castPlayerListener;
    /**
     * The host listener from the latest initialize(); reinitialize() reuses it, and onDestroyView
     * reports de-initialisation only when it is set.
     */
    public InitListener mediaListener;
    /**
     * Pauses the active player on a permanent audio-focus loss; onDestroyView gives up its focus.
     */
    public AudioFocusHelper connectivityMonitor;

    public VdoPlayerView playerFragment;
    public VdoPlayerControlView controlView;
    public CastConnectView castConnectView;
    public RelativeLayout loadingLayout;
    public TextView topTextView;
    public TextView bottomTextView;
    public Dialog progressDialog;

    /** The local player once initialised. */
    public Player currentPlayer;
    /** The player the controls drive: the local one, or the cast player while casting. */
    public Player activePlayer;
    /**
     * Created once the CastContext arrives; null before that and after onDestroyView.
     */
    public CastPlayer castPlayer;
    public WeakReference<CastContext> castContextRef;

    public PlaybackInfo pendingPlaybackInfo;
    public PlaybackInfo currentInfo;
    public String videoId;
    public String playbackInfo;
    public String otp;
    public String customPlayerId;
    public Object cachedConfig;

    public boolean showControls = true;
    /**
     * Set by initialize(); onViewCreated uses it to start a player that was asked for before the
     * view existed.
     */
    public boolean initializing;
    public boolean pendingRetry;
    public boolean dialogShown;
    public boolean savedOffline;
    public boolean stopped;
    public boolean lastPlayWhenReady;
    /** An orientation change is pending (the orientation task acts on it once, then clears it). */
    public boolean orientationChangePending;
    /** The screen is fullscreen. */
    public boolean fullscreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = requireActivity();
        FrameLayout root = new FrameLayout(activity);
        this.playerFragment = new VdoPlayerView(activity);
        // Children added later draw on top, so the order is player, controls, cast card, overlay.
        root.addView(this.playerFragment, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.controlView = new VdoPlayerControlView(activity, null);
        root.addView(this.controlView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.castConnectView = new CastConnectView(activity, null);
        this.castConnectView.setVisibility(View.GONE);
        root.addView(this.castConnectView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // the gesture overlay: what a swipe changes (top) and to what value (bottom)
        this.loadingLayout = new RelativeLayout(activity);
        this.loadingLayout.setVisibility(View.GONE);
        this.topTextView = new TextView(activity);
        this.bottomTextView = new TextView(activity);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.loadingLayout.addView(this.topTextView, topParams);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.loadingLayout.addView(this.bottomTextView, bottomParams);
        // The overlay spans the full width, wraps its height and sits centred vertically.
        root.addView(this.loadingLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.connectivityMonitor = new AudioFocusHelper(activity, change -> {
            // Only AUDIOFOCUS_LOSS pauses playback; transient losses such as
            // AUDIOFOCUS_LOSS_TRANSIENT leave it running.
            if (change == AudioManager.AUDIOFOCUS_LOSS && this.activePlayer != null) {
                this.activePlayer.setPlayWhenReady(false);
            }
        });
        // Cleared here so that a view recreated after onDestroyView counts as running again.
        this.stopped = false;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        // The success listener runs on the main thread, possibly after the view is gone.
        CastContext.getSharedInstance(context, Executors.newSingleThreadExecutor()).addOnSuccessListener(castContext -> {
            // A null card means onDestroyView already ran, so nothing is wired to views that no
            // longer exist.
            if (this.castConnectView == null) {
                return;
            }
            this.castContextRef = new WeakReference<>(castContext);
            this.castConnectView.setCastContext(castContext);
            castContext.addCastStateListener((PlayerOptionsListener) this.sessionListener);
            this.controlView.setCastVisibility(true);
            CastPlayer cast = new CastPlayer(castContext);
            cast.fragmentRef = new WeakReference<>(this.fragmentRef);
            this.castPlayer = cast;
        });
        // This covers initialize() called before the view existed; a later call reaches init
        // directly.
        if (this.initializing) {
            this.playerFragment.init(this.initCallback);
        }
    }

    /**
     * Starts the player; the listener hears the result (and, later, the de-initialisation).
     */
    public void initialize(InitListener initListener) {
        this.mediaListener = initListener;
        this.initializing = true;
        this.pendingRetry = false;
        // The view is null before onCreateView and after onDestroyView; the init then waits for
        // onViewCreated.
        if (this.playerFragment != null) {
            this.playerFragment.init(this.initCallback);
        }
    }

    /** The controls (and the seek-position hand-over) follow this player from now on. */
    public void switchPlayer(Player player, boolean restored) {
        // A null player is ignored, and the controls keep driving the previous one.
        if (player == null) {
            return;
        }
        this.activePlayer = player;
        if (this.controlView != null) {
            this.controlView.setPlayer(player);
        }
        Log.i("VdoPlayerUIFragment", "switchPlayer " + player.getClass().getSimpleName() + (restored ? " (restored)" : ""));
    }

    /** Save offline: the download options sheet for this item. */
    public void showErrorDialog(String otp, String playbackInfo, String playerId) {
        // Shown on the child fragment manager, so the sheet belongs to this fragment;
        // castSessionListener receives its result.
        new OptionSelectorDialog(otp, playbackInfo, playerId, this.castSessionListener).show(getChildFragmentManager(), OptionSelectorDialog.class.getName());
    }

    public void logEvent(String event) {
        Log.i("VdoPlayerUIFragment", "event: " + event);
    }

    /** Controls for an item saved on the device: no feedback entry, the storage entry instead. */
    public void showOfflineControls() {
        this.savedOffline = true;
        if (this.controlView != null) {
            this.controlView.savedOffline = true;
            this.controlView.showClearStorageOption = true;
        }
    }

    public void showOnlineControls() {
        this.savedOffline = false;
        if (this.controlView != null) {
            this.controlView.savedOffline = false;
            this.controlView.showClearStorageOption = false;
        }
    }

    /** The first tap on the play button after the player was de-initialised starts it again. */
    public void reinitialize() {
        // This reuses the last listener given; if none was given, it passes null, so no host hears
        // the result.
        initialize(this.mediaListener);
    }

    /** Enters (true) or leaves fullscreen. */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (fullscreen) {
            hideSystemBars();
        } else {
            showSystemBars();
        }
    }

    /** Shows (true) or hides the controls. */
    public void showOrHideControls(boolean show) {
        if (this.controlView != null) {
            this.controlView.showOrHideControls(show);
        }
    }

    /** Hides the system bars (fullscreen). */
    public void hideSystemBars() {
        Activity activity = getActivity();
        // With no activity attached there is no window, so nothing happens.
        if (activity != null) {
            WindowInsetsControllerCompat insets = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
            // With this behaviour a swipe shows the bars for a moment, and then they hide again.
            insets.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            insets.hide(WindowInsetsCompat.Type.systemBars());
        }
    }

    /** Shows the system bars again (out of fullscreen). */
    public void showSystemBars() {
        Activity activity = getActivity();
        if (activity != null) {
            WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).show(WindowInsetsCompat.Type.systemBars());
        }
    }

    /** Once the controls hide, a fullscreen screen hides the system bars again. */
    public void updateSystemUiForFullscreen() {
        // Outside fullscreen the bars are left as they are.
        if (this.fullscreen) {
            hideSystemBars();
        }
    }

    @Override
    public void onDestroyView() {
        this.stopped = true;
        // The cast player is released before the local one and nulled, so later cast callbacks
        // find none.
        if (this.castPlayer != null) {
            this.castPlayer.release();
            this.castPlayer = null;
        }
        if (this.connectivityMonitor != null) {
            this.connectivityMonitor.abandonFocus();
        }
        if (this.playerFragment != null) {
            this.playerFragment.setKeepScreenOn(false);
            this.playerFragment.releasePlayer();
            // De-initialisation is reported only when a host listener exists to hear it.
            if (this.mediaListener != null) {
                this.initCallback.onDeInitializationSuccess();
            }
        }
        // Nulling the views makes late callbacks, such as the CastContext listener, skip their
        // work.
        this.playerFragment = null;
        this.controlView = null;
        this.castConnectView = null;
        super.onDestroyView();
    }
}
