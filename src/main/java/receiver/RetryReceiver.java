package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.player.BaseVdoPlayer;
import app.player.LoadSpecPreparer;
import app.player.PlaybackError;
import app.player.PlaybackSession;

/**
 * Receives "vdo-action-retry-playback" (licence errors 2036 / 2039, whose token was cleared): the
 * current playback of this preparer is prepared once more with a fresh licence request; a second
 * failure goes to the listeners as the error.
 */
public final class RetryReceiver extends BroadcastReceiver {
    public final LoadSpecPreparer preparer;
    public final int kind;

    public RetryReceiver(LoadSpecPreparer preparer, int kind) {
        this.preparer = preparer;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LoadSpecPreparer preparer = this.preparer;
        // A null intent or a released preparer means no playback is waiting for the retry.
        if (intent == null || preparer.released) {
            return;
        }
        PlaybackError error = (PlaybackError) intent.getSerializableExtra("error");
        PlaybackSession session = preparer.player.mediaSource;
        // Broadcasts are ignored for a session that belongs to another preparer or has no player.
        if (session == null || session.preparer != preparer || session.player == null) {
            return;
        }
        BaseVdoPlayer player = session.player;
        // retryCount allows one automatic re-prepare; after that the error goes to the handler as
        // message 108.
        if (preparer.retryCount < 1) {
            preparer.retryCount++;
            player.prepareMediaSource();
            return;
        }
        // error is null if the intent has no "error" extra, and it is passed on as it is.
        player.handler.obtainMessage(108, error).sendToTarget();
    }
}
