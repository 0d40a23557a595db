package player;

import android.content.Context;
import android.os.Build;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.MediaMetricsListener;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import java.util.HashSet;
import java.util.Set;

import app.download.DownloadDatabase;
import app.player.PlaybackReporter;
import drm.session.MediaDrmCallback;

/**
 * The process-wide owner of the one ExoPlayer that the player views and the playback service
 * share, with the DRM session provider its media sources use and the reporter that watches it.
 * Each user registers an id in sessionIds under the class lock; the player is released when the
 * last one releases.
 */
public final class PlaybackManager {
    public static PlaybackManager instance;
    /**
     * Static and guarded by the PlaybackManager class lock, so every instance shares one count of
     * users.
     */
    public static final Set<String> sessionIds = new HashSet<>();

    public final Context context;
    public final ExoPlayer player;
    public final PlaybackReporter reporter;
    /** the playback mode asked for in the settings ("DEFAULT", "CONTINUE_PLAYBACK_ON_BACK_PRESS", ...) */
    public final String playbackMode;

    public PlaybackManager(Context context) {
        // The application context is used when there is one, so the long-lived player does not
        // hold an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.playbackMode = this.context.getSharedPreferences("com_ralronia_aegis_setting", Context.MODE_PRIVATE)
                .getString("VDO_REQUESTED_PLAYBACK_MODE", "DEFAULT");
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this.context)
                .setDrmSessionManagerProvider(new MediaDrmCallback(this.context));
        this.player = new ExoPlayer.Builder(this.context).setMediaSourceFactory(mediaSourceFactory).build();
        // MediaMetricsListener needs API 31 (S); on older devices the reporter gets null.
        MediaMetricsListener metrics = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? MediaMetricsListener.create(this.context) : null;
        this.reporter = new PlaybackReporter(this.context, this.player, DownloadDatabase.getInstance(this.context), metrics);
        // The reporter listens as both player and analytics listener; release() releases it before
        // the player.
        this.player.addListener(this.reporter);
        this.player.addAnalyticsListener(this.reporter);
    }

    /** Drops the caller's id; the last one out releases the reporter and the player. */
    public final void release(Context context, String id) {
        // Only the removal and the emptiness check run under the lock. An unknown id changes
        // nothing, but if the set is then empty the player is released anyway.
        synchronized (PlaybackManager.class) {
            sessionIds.remove(id);
            if (!sessionIds.isEmpty()) {
                return;
            }
            // The static reference is cleared only if it still points to this manager, so a newer
            // instance is kept.
            if (instance == this) {
                instance = null;
            }
        }
        reporter.release();
        player.release();
    }
}
