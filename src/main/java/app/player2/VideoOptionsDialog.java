package app.player2;

/**
 * The handle through which a stream player sizes the player view's frames to the video; it is
 * held weakly by the player, so it does not keep the view alive.
 */
public final class VideoOptionsDialog {
    public final VdoPlayerView holder;

    public VideoOptionsDialog(VdoPlayerView holder) {
        // Final: this handle always reaches the same view.
        this.holder = holder;
    }
}
