package security;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.player.BaseVdoPlayer;

/**
 * Checks every 3 s whether USB debugging (adb) is on while a stream player plays, and tells the
 * player (error 1202) once it is. Clearing target and removing the callbacks stops it.
 */
public final class AdbWatchdog implements Runnable {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public BaseVdoPlayer target;

    public AdbWatchdog(Context context) {
        // The application context is kept so that a watchdog running through a playback does not
        // hold an activity. The passed context is used only when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void run() {
        BaseVdoPlayer player = this.target;
        if (player == null) {
            return;
        }
        // Once adb is found on, the check is not posted again, so the player is told once per run
        // chain.
        if (Settings.Global.getInt(context.getContentResolver(), "adb_enabled", 0) != 0) {
            player.onAdbEnabled();
            return;
        }
        // The check reposts itself only while a target is set and adb stays off.
        handler.postDelayed(this, 3000);
    }
}
