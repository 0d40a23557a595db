package com.welnevio.app;

import android.util.Log;
import android.view.View;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

/**
 * Target type depends on action: PlayerActivity for 0, VdoPlayerUIFragment otherwise; a mismatch
 * fails the cast.
 */
public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    // Selects which target handles the visibility change
    public final int action;
    public final Object target;

    public SystemUiVisibilityListener(Object obj, int action) {
        this.action = action;
        this.target = obj;
    }

    @Override // android.view.View.OnSystemUiVisibilityChangeListener
    public final void onSystemUiVisibilityChange(int i) {
        int action = this.action;
        Object obj = this.target;
        switch (action) {
            case 0:
                PlayerActivity.onSystemUiVisibilityChanged((PlayerActivity) obj, i);
                return;
            default:
                VdoPlayerUIFragment vdoPlayerUIFragment = (VdoPlayerUIFragment) obj;
                vdoPlayerUIFragment.getClass();
                Log.v("VdoPlayerUIFragment", "onSystemUiVisibilityChange");
                // 4 = View.SYSTEM_UI_FLAG_FULLSCREEN
                if ((i & 4) == 0) {
                    Log.v("VdoPlayerUIFragment", "system ui visible, making controls visible");
                    vdoPlayerUIFragment.showOrHideControls(true);
                    return;
                }
                return;
        }
    }
}
