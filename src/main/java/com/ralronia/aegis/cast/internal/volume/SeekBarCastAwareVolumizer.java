/*
 * Keeps a 0 to 100 SeekBar in step with the volume of the current cast session. The constructor
 * reads that volume once. After that, each user drag writes to whatever session is current at that
 * moment. Volume changes made elsewhere do not move the bar. As a lifecycle observer it detaches
 * from the bar and removes itself on destroy, which happens only if it was added to the owner's
 * lifecycle.
 */
package com.ralronia.aegis.cast.internal.volume;

import android.app.Activity;
import android.widget.SeekBar;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

/**
 * Binds a SeekBar (0..100) to the cast device's volume: it shows the volume when bound and sets
 * the current cast session's volume as the user moves it; it lets go when the activity ends.
 */
public final class SeekBarCastAwareVolumizer implements DefaultLifecycleObserver, SeekBar.OnSeekBarChangeListener {
    public final Activity activity;
    public final SessionManager sessionManager;
    public SeekBar seekBar;

    public SeekBarCastAwareVolumizer(Activity activity, SessionManager sessionManager, SeekBar seekBar) {
        this.activity = activity;
        this.sessionManager = sessionManager;
        this.seekBar = seekBar;
        seekBar.setMax(100);
        CastSession session = sessionManager.getCurrentCastSession();
        if (session != null) {
            // Cast volume runs from 0.0 to 1.0; for example 0.426 × 100 = 42.6 rounds to progress
            // 43.
            seekBar.setProgress((int) Math.round(session.getVolume() * 100));
        }
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        CastSession session = this.sessionManager.getCurrentCastSession();
        // Only user drags reach the device, so setProgress calls from code never send a volume;
        // with no session the drag just moves the bar.
        if (fromUser && session != null) {
            try {
                // Example: progress 43 sends 0.43.
                session.setVolume(progress / 100.0);
            } catch (java.io.IOException | IllegalStateException e) {
                android.util.Log.e("CastVolumizer", "unable to set volume", e);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // The null check makes a second onDestroy do nothing to the bar.
        if (this.seekBar != null) {
            this.seekBar.setOnSeekBarChangeListener(null);
            this.seekBar = null;
        }
        owner.getLifecycle().removeObserver(this);
    }
}
