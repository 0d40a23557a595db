package app.player;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

/**
 * PlaybackReporter's periodic tasks on the main handler, started when an item first gets ready:
 * kind 0 every 10 s records a beat at the current second and broadcasts the totals
 * ("action_vdo_tc_tp"); kind 1 every 5 s counts a poll that finds the player buffering; kind 2
 * every second adds the time played and marks the second played; kind 3 every 5 minutes updates
 * the session's report data.
 */
public final class PlaybackTask implements Runnable {
    public final PlaybackReporter reporter;
    public final int kind;

    public PlaybackTask(PlaybackReporter reporter, int kind) {
        this.reporter = reporter;
        this.kind = kind;
    }

    @Override
    public void run() {
        PlaybackReporter reporter = this.reporter;
        ExoPlayer player = reporter.player;
        // With no player the task returns without reposting, so this kind stops for good.
        if (player == null) {
            return;
        }
        // Every kind reposts itself; post each kind only once, or its rate doubles.
        switch (kind) {
            case 0: {
                long covered = 0;
                // Counts the seconds marked played; times 1000 gives ms like totalPlayTime. For
                // example, 90 marked seconds is 90000.
                for (int played : reporter.playedSeconds) {
                    covered += played;
                }
                if (reporter.session != null) {
                    reporter.session.recordBeat((int) (player.getCurrentPosition() / 1000));
                }
                Intent intent = new Intent("action_vdo_tc_tp");
                intent.putExtra("vdo_total_played", reporter.totalPlayTime);
                intent.putExtra("vdo_total_covered", covered * 1000);
                LocalBroadcastManager.getInstance(reporter.context).sendBroadcast(intent);
                reporter.handler.postDelayed(this, 10000);
                return;
            }
            case 1:
                if (player.getPlaybackState() == Player.STATE_BUFFERING) {
                    reporter.bufferCount++;
                }
                reporter.handler.postDelayed(this, 5000);
                return;
            case 2: {
                long now = SystemClock.elapsedRealtime();
                if (player.isPlaying()) {
                    // The first tick after play starts only sets the start time. Ticks at 5000 and
                    // 6010 then add 1010 ms.
                    if (reporter.lastRecordedTime > 0) {
                        reporter.totalPlayTime += now - reporter.lastRecordedTime;
                    }
                    reporter.lastRecordedTime = now;
                    int second = (int) (player.getCurrentPosition() / 1000);
                    // Positions outside the array are not marked.
                    if (second >= 0 && second < reporter.playedSeconds.length) {
                        reporter.playedSeconds[second] = 1;
                    }
                } else {
                    // Resets on pause, so time spent paused is not added on resume.
                    reporter.lastRecordedTime = 0;
                }
                reporter.handler.postDelayed(this, 1000);
                return;
            }
            default:
                try {
                    if (reporter.session != null) {
                        reporter.session.setTech(reporter.buildPlaybackData());
                    }
                } catch (Exception e) {
                    // A failed report update does not stop the task; it still reposts below.
                    Log.getStackTraceString(e);
                }
                // 5 * 60 * 1000 = 300000 ms.
                reporter.handler.postDelayed(this, 5 * 60 * 1000);
        }
    }
}
