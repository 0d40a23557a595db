package com.ralronia.aegis.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.concurrent.CopyOnWriteArraySet;

import app.dispatch2.TaskDispatcher;
import app.model.MetaData;
import app.player2.FragmentCallback;
import app.player2.InitListener;
import app.player2.PlayerEventListener;
import app.player2.PlayerListener;
import app.player2.VdoPlayerView;
import player.core.PlayerErrors;

/**
 * The SDK's player as an androidx Fragment: it holds a VdoPlayerView and, once initialize() is
 * called and its view exists, starts the player; the host's InitListener then gets the Player.
 */
public class VdoPlayerSupportFragment extends Fragment {
    /** Host listeners of init results. */
    public final CopyOnWriteArraySet<InitListener> initListeners = new CopyOnWriteArraySet<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final FragmentCallback initCallback = new FragmentCallback(this, 1);
    public final PlayerListener playerListener = new PlayerEventListener(this, 0);
    /** Told when an item has loaded: the screen stays on while a video is loaded. */
    public final MediaLoadListener mediaLoadListener = () -> {
        // The view may be gone by the time an item loads; then nothing changes.
        if (this.playerView != null) {
            this.playerView.setKeepScreenOn(true);
        }
    };
    /** The player view, present between onCreateView and onDestroyView. */
    public VdoPlayerView playerView;
    /** An init was asked for and has not been answered yet. */
    public boolean initializing;
    /** The view is gone: no init may start. */
    public boolean viewDestroyed = true;

    /**
     * Called when the player has loaded an item.
     */
    public interface MediaLoadListener {
        void onMediaLoaded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireActivity throws when the fragment is not attached.
        this.playerView = new VdoPlayerView(requireActivity());
        this.viewDestroyed = false;
        return this.playerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.initializing) {
            // An initialize() that came before the view existed runs now.
            this.handler.post(new TaskDispatcher(this, 18));
        }
    }

    /**
     * Starts the player; the listener hears the result (and, later, the de-initialisation).
     */
    public void initialize(InitListener initListener) {
        // A null listener is allowed: init still starts. The set holds a repeated listener once.
        if (initListener != null) {
            this.initListeners.add(initListener);
        }
        this.initializing = true;
        // Before onCreateView or after onDestroyView, the start waits for the next onViewCreated.
        if (!this.viewDestroyed) {
            this.handler.post(new TaskDispatcher(this, 18));
        }
    }

    /**
     * Runs a pending init once the view exists; without an activity it fails with 6110.
     */
    public final void runPendingInit() {
        // A posted task that finds no pending init or no view does nothing.
        if (!this.initializing || this.playerView == null) {
            return;
        }
        // Without an activity the init is dropped: initializing is cleared and each listener gets
        // error 6110 with its message.
        if (getActivity() == null) {
            this.initializing = false;
            String message = PlayerErrors.getErrorMessage(6110);
            for (InitListener listener : this.initListeners) {
                listener.onInitializationFailure(this.playerView, new app.model.PlayerError(6110, message, -1));
            }
            return;
        }
        // initializing stays true here; only the no-activity path clears it.
        this.playerView.init(this.initCallback);
    }

    /**
     * Applies loaded metadata to the view: its aspect ratio, when the meta gives one.
     */
    public static void applyMetaData(VdoPlayerSupportFragment fragment, MetaData metaData) {
        VdoPlayerView view = fragment.playerView;
        // metaData must not be null. A zero or negative ratio leaves the view's ratio as it is.
        if (view != null && metaData.aspectRatio > 0) {
            view.setAspectRatio((float) metaData.aspectRatio);
        }
    }

    @Override
    public void onDestroyView() {
        this.viewDestroyed = true;
        VdoPlayerView view = this.playerView;
        if (view != null) {
            // Cleared before release, undoing what the load listener set.
            view.setKeepScreenOn(false);
            view.releasePlayer();
            this.initCallback.onDeInitializationSuccess();
        }
        this.playerView = null;
        super.onDestroyView();
    }
}
