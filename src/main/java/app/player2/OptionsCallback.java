package app.player2;

/**
 * The handle through which a stream player reaches its player view (watermarks, state); it is
 * held weakly by the player, so it does not keep the view alive.
 */
public final class OptionsCallback {
    /**
     * Final: this handle always reaches the same view.
     */
    public final VdoPlayerView view;

    public OptionsCallback(VdoPlayerView view) {
        this.view = view;
    }
}
