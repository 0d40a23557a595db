/*
 * Polls the player's position and buffered position and tells each registered listener only about
 * values that changed since the last poll. It then posts the player's progressUpdater on the
 * handler to run again 500 ms later.
 */
package app.player;

import app.player2.PlayerListener;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ProgressUpdater implements Runnable {
    public final BaseVdoPlayer player;
    /**
     * Both start at 0, so the first run reports any nonzero position or buffer.
     */
    public long lastPosition;
    public long lastBuffered;

    public ProgressUpdater(BaseVdoPlayer player) {
        this.player = player;
        this.lastPosition = 0;
        this.lastBuffered = 0;
    }

    @Override
    public final void run() {
        BaseVdoPlayer player = this.player;
        long position = player.getCurrentPosition();
        long buffered = player.getBufferedPosition();
        long previousPosition = this.lastPosition;
        CopyOnWriteArraySet<PlayerListener> set = player.listeners;
        if (position != previousPosition) {
            for (PlayerListener playerListener : set) {
                playerListener.onProgress(position);
            }
        }
        if (buffered != this.lastBuffered) {
            for (PlayerListener playerListener : set) {
                playerListener.onBufferUpdate(buffered);
            }
        }
        this.lastPosition = position;
        this.lastBuffered = buffered;
        // reschedules itself every 500 ms
        player.handler.postDelayed(player.progressUpdater, 500L);
    }
}
