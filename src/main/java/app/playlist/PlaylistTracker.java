package app.playlist;

import android.net.Uri;

import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An adaptive-stream playlist tracker's state: its load error listeners, the selected media
 * playlist (null before one is chosen), the multivariant playlist, the exclusion entry of each
 * variant URI and the load error policy.
 */
public final class PlaylistTracker {
    /**
     * Copy-on-write: listeners may be added or removed while the list is being iterated, without a
     * concurrent modification error.
     */
    public final CopyOnWriteArrayList<LoadErrorListener> listeners = new CopyOnWriteArrayList<>();
    public Object selectedPlaylist;
    public PlaylistSnapshot playlist;
    /**
     * Plain HashMap: all access must stay on one thread or be synchronized.
     */
    public final HashMap<Uri, BlacklistEntry> blacklistedEntries = new HashMap<>();
    public final LoadErrorHandlingPolicy errorPolicy;

    public PlaylistTracker(LoadErrorHandlingPolicy errorPolicy) {
        this.errorPolicy = errorPolicy;
    }
}
