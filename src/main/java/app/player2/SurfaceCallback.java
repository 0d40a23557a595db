package app.player2;

import android.view.SurfaceHolder;

/**
 * Tells the player view when its video surface exists; setup waits for both init() and the
 * surface.
 */
public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final VdoPlayerView view;

    public SurfaceCallback(VdoPlayerView view) {
        this.view = view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        view.setSurfaceReady(true);
        // Runs on every creation, so a surface recreated after surfaceDestroyed applies the mode
        // again.
        view.applyPlaybackMode(false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A change always follows creation; a holder that reports only changes still counts.
        if (!view.getSurfaceReady()) {
            surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so setup waits again until a new surface exists.
        view.setSurfaceReady(false);
    }
}
