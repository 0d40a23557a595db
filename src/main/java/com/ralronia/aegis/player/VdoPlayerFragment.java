package com.ralronia.aegis.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.CopyOnWriteArraySet;

import app.dispatch2.TaskDispatcher;
import app.player2.FragmentCallback;
import app.player2.InitListener;
import app.player2.VdoPlayerView;

/**
 * The SDK's player as a framework Fragment: it holds a VdoPlayerView and, once initialize() is
 * called and its view exists, starts the player; the host's InitListener then gets the Player.
 */
@SuppressWarnings("deprecation")
public class VdoPlayerFragment extends Fragment {
    /** Host listeners of init results. */
    public final CopyOnWriteArraySet<InitListener> initListeners = new CopyOnWriteArraySet<>();
    /** Main-thread handler. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final FragmentCallback initCallback = new FragmentCallback(this, 0);
    /** The player view, present between onCreateView and onDestroyView. */
    public VdoPlayerView playerView;
    /** An init was asked for and has not been answered yet. */
    public boolean initializing;
    /** The view is gone: no init may start. */
    public boolean viewDestroyed = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh view on each creation. viewDestroyed is cleared so initialize() may post the
        // start from now on.
        this.playerView = new VdoPlayerView(getActivity());
        this.viewDestroyed = false;
        return this.playerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An initialize() that came before the view existed runs now.
        if (this.initializing) {
            this.handler.post(new TaskDispatcher(this, 16));
        }
    }

    /**
     * Starts the player; the listener hears the result (and, later, the de-initialisation).
     */
    public void initialize(InitListener initListener) {
        // A null listener is allowed: init still starts and reports only to listeners already
        // added. The set holds a repeated listener once.
        if (initListener != null) {
            this.initListeners.add(initListener);
        }
        this.initializing = true;
        // Before onCreateView or after onDestroyView, the start waits for the next onViewCreated.
        if (!this.viewDestroyed) {
            this.handler.post(new TaskDispatcher(this, 16));
        }
    }

    @Override
    public void onDestroyView() {
        // Set first so no init is posted while the view is torn down.
        this.viewDestroyed = true;
        VdoPlayerView view = this.playerView;
        if (view != null) {
            view.releasePlayer();
            // De-initialisation is reported only when a view existed.
            this.initCallback.onDeInitializationSuccess();
        }
        this.playerView = null;
        super.onDestroyView();
    }
}
