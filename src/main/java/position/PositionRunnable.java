package position;

import app.player.BaseVdoPlayer;

/** Saves a player's position to the auto_resume table; posted to the player's worker thread. */
public final class PositionRunnable implements Runnable {
    public final BaseVdoPlayer player;
    public final long position;
    public final int kind;

    public PositionRunnable(BaseVdoPlayer player, long position, int kind) {
        this.player = player;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        String mediaId = player.mediaIdForCaption;
        // Without a media id there is no key for the row, so the position is dropped.
        if (mediaId == null) {
            return;
        }
        // The position is stored as a decimal string, e.g. 12500 becomes "12500".
        player.downloadDatabase.updatePosition(mediaId, String.valueOf(position));
    }
}
