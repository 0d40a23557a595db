/*
 * Holds one secure SurfaceView that fills this layout, exposes its holder, forwards surface
 * callbacks to it, and stores a shutter callback.
 */
package app.player;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public final class SecureVideoView extends FrameLayout {
    public final SurfaceView surfaceView;
    public final SurfaceHolder surfaceHolder;
    public ShutterCallback shutterCallback;

    public SecureVideoView(Activity context) {
        super(context, null, 0);

        // A background set elsewhere is kept; only a missing one is replaced.
        if (getBackground() == null) {
            setBackgroundColor(0xFF00FF00);
        }

        this.surfaceView = new SurfaceView(context);
        // A secure surface is kept out of screenshots and non-secure displays.
        this.surfaceView.setSecure(true);
        // MATCH_PARENT in both directions, so the surface fills this view.
        addView(this.surfaceView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.surfaceHolder = this.surfaceView.getHolder();
    }

    public void setShutterCallback(ShutterCallback callback) {
        this.shutterCallback = callback;
    }

    public void setSurfCallback(SurfaceHolder.Callback callback) {
        // A null callback is ignored, and each call adds a listener instead of replacing the
        // previous one.
        if (callback != null) {
            this.surfaceHolder.addCallback(callback);
        }
    }
}
