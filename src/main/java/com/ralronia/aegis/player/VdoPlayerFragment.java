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
    public final CopyOnWriteArraySet<InitListener> z = new CopyOnWriteArraySet<>();
    /** Main-thread handler (y). */
    public final Handler y = new Handler(Looper.getMainLooper());
    /** The same handler under the name FragmentCallback reads. */
    public final Handler handler = y;
    public final FragmentCallback F = new FragmentCallback(this, 0);
    /** The player view, present between onCreateView and onDestroyView. */
    public VdoPlayerView x;
    /** An init was asked for and has not been answered yet (C). */
    public boolean C;
    /** The view is gone (D): no init may start. */
    public boolean D = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.x = new VdoPlayerView(getActivity());
        this.D = false;
        return this.x;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.C) {
            this.y.post(new TaskDispatcher(this, 16));
        }
    }

    /**
     * Starts the player; the listener hears the result (and, later, the de-initialisation).
     */
    public void initialize(InitListener initListener) {
        if (initListener != null) {
            this.z.add(initListener);
        }
        this.C = true;
        if (!this.D) {
            this.y.post(new TaskDispatcher(this, 16));
        }
    }

    @Override
    public void onDestroyView() {
        this.D = true;
        VdoPlayerView view = this.x;
        if (view != null) {
            view.releasePlayer();
            this.F.onDeInitializationSuccess();
        }
        this.x = null;
        super.onDestroyView();
    }
}
