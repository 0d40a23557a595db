/*
 * Reacts to playlist load errors by asking the tracker's error policy for a fallback. When the
 * policy picks track exclusion, it extends the failing URI's blacklist entry. It acts only while
 * the tracker has no selected playlist, and every path returns false. release removes it from the
 * tracker's listener list.
 */
package app.playlist;

import android.net.Uri;
import android.os.SystemClock;

import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.util.HashMap;
import java.util.List;

public final class PlaylistBlacklistHandler implements LoadErrorListener {
    public final PlaylistTracker tracker;

    @Override
    public void release() {
        this.tracker.listeners.remove(this);
    }

    public PlaylistBlacklistHandler(PlaylistTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public boolean onLoadError(Uri uri, LoadErrorHandlingPolicy.LoadErrorInfo error, boolean isFinal) {
        HashMap blacklist;
        PlaylistTracker tracker = this.tracker;
        Object selectedPlaylist = tracker.selectedPlaylist;
        // Once a playlist is selected, this handler changes nothing.
        if (selectedPlaylist != null) {
            return false;
        } else {
            long now = SystemClock.elapsedRealtime();
            PlaylistSnapshot playlist = tracker.playlist;
            int sdkInt = Util.SDK_INT;
            List elements = playlist.items;
            int blacklisted = 0;
            blacklist = tracker.blacklistedEntries;

            // Count the variants that are still blacklisted.
            int index = 0;
            while (index < elements.size()) {
                PlaylistVariant variant = (PlaylistVariant) elements.get(index);
                Uri key = variant.key;
                BlacklistEntry entry = (BlacklistEntry) blacklist.get(key);
                if (entry != null) {
                    // Only entries still in force count. For example, four variants with one
                    // excluded until later and one whose time has passed give blacklisted = 1.
                    if (now < entry.blacklistUntil) {
                        ++blacklisted;
                    }
                }
                ++index;
            }
            List variants = tracker.playlist.items;
            // Describes one location with none excluded, and uses the variant count and the
            // still-excluded count as the tracks.
            LoadErrorHandlingPolicy.FallbackOptions fallbackOptions = new LoadErrorHandlingPolicy.FallbackOptions(1, 0, variants.size(), blacklisted);
            LoadErrorHandlingPolicy.FallbackSelection fallback = tracker.errorPolicy.getFallbackSelectionFor(fallbackOptions, error);
            // Type 2 is Media3's track fallback; a null or location fallback changes nothing.
            if (fallback != null && fallback.type == 2) {
                BlacklistEntry entry = (BlacklistEntry) blacklist.get(uri);
                // Only URIs that already have an entry are extended; no entry is created for an
                // unknown URI.
                if (entry != null) {
                    long exclusionDurationMs = fallback.exclusionDurationMs;
                    BlacklistEntry.blacklist(entry, exclusionDurationMs);
                    return false;
                }

            }
            return false;
        }
    }
}
