/*
 * Adapts a PlayerActivity to two VdoPlayerControlView callbacks, so the control view can ask for
 * fresh PlaybackInfo and report fullscreen requests. Both methods only forward to static
 * PlayerActivity methods, passing the activity held here.
 */
package com.welnevio.app;

import app.player2.PlaybackInfo;

public final class PlayerVdoCallbacks implements VdoPlayerControlView.FullscreenActionListener, VdoPlayerControlView.VdoParamsGenerator {
    public final PlayerActivity activity;

    public PlayerVdoCallbacks(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override // com.welnevio.app.VdoPlayerControlView.VdoParamsGenerator
    public final PlaybackInfo getNewVdoInitParams() {
        return PlayerActivity.newPlaybackInfo(this.activity);
    }

    @Override // com.welnevio.app.VdoPlayerControlView.FullscreenActionListener
    public final boolean onFullscreenAction(boolean enterFullscreen) {
        // The boolean from onFullscreenToggle is returned to the control view as is.
        return PlayerActivity.onFullscreenToggle(this.activity, enterFullscreen);
    }
}
