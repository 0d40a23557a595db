package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

import app.player.PlaybackReporter;

/**
 * Local receiver of "action_playback_data" for the playback report: the stream's available
 * bitrates and whether playback is adaptive (quality "Auto").
 */
public final class PlaybackDataReceiver extends BroadcastReceiver {
    public final PlaybackReporter reporter;
    public final int kind;

    public PlaybackDataReceiver(PlaybackReporter reporter, int kind) {
        this.reporter = reporter;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each extra is applied only when present, so a broadcast carrying one value leaves the
        // other as it was.
        if (intent.hasExtra("available_bitrate_set")) {
            // Raw Set cast: a value of another type throws ClassCastException here.
            reporter.availableQualities = (Set) intent.getSerializableExtra("available_bitrate_set");
        }
        if (intent.hasExtra("is_adaptive_playback")) {
            reporter.autoQuality = intent.getBooleanExtra("is_adaptive_playback", false);
        }
    }
}
