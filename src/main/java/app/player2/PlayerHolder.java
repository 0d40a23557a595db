/*
 * Wraps a single VdoPlayerView in an immutable field.
 */
package app.player2;

public final class PlayerHolder {
    public final VdoPlayerView player;

    public PlayerHolder(VdoPlayerView player) {
        this.player = player;
    }
}
