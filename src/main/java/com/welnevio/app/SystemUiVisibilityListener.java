/*
 * Reacts to system UI visibility changes for one of two targets, picked by the action code. Action
 * 0 casts the target to PlayerActivity and forwards the flags; any other code treats the target as
 * a VdoPlayerUIFragment and shows its controls when the fullscreen flag is clear.
 */
package com.welnevio.app;

import android.util.Log;
import android.view.View;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    // Selects which target handles the visibility change
    public final int action;
    public final Object target;

    public SystemUiVisibilityListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override // android.view.View.OnSystemUiVisibilityChangeListener
    public final void onSystemUiVisibilityChange(int visibility) {
        switch (this.action) {
            case 0:
                PlayerActivity.onSystemUiVisibilityChanged((PlayerActivity) target, visibility);
                return;
            default:
                VdoPlayerUIFragment vdoPlayerUIFragment = (VdoPlayerUIFragment) target;
                vdoPlayerUIFragment.getClass();
                Log.v("VdoPlayerUIFragment", "onSystemUiVisibilityChange");
                // A clear SYSTEM_UI_FLAG_FULLSCREEN bit means the status bar is showing, so
                // visibility 0 shows the controls, while flags that include the fullscreen bit
                // leave them as they are.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    Log.v("VdoPlayerUIFragment", "system ui visible, making controls visible");
                    vdoPlayerUIFragment.showOrHideControls(true);
                    return;
                }
                return;
        }
    }
}
