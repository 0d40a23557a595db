/*
 * Connects a TextureView's SurfaceTexture lifecycle to the view's player. When the texture
 * appears, a new Surface is kept in view.surface and handed to the player. When the texture is
 * destroyed, the Surface is detached from the player, released and cleared.
 */
package playback;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.ralronia.aegis.player.VdoTexturePlayerView;

/**
 * Gives a VdoTexturePlayerView's texture to its player as a video Surface, and takes it back when
 * the texture goes.
 */
public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final VdoTexturePlayerView view;

    public SurfaceListener(VdoTexturePlayerView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        view.surface = new Surface(surfaceTexture);
        // With no player attached, the Surface is only stored in view.surface.
        if (view.player != null) {
            view.player.setVideoSurface(view.surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached first so that it stops rendering before the Surface is released
        // below.
        if (view.player != null) {
            view.player.clearVideoSurface(view.surface);
        }
        if (view.surface != null) {
            view.surface.release();
            view.surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
