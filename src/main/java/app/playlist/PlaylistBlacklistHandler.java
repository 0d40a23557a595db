package app.playlist;

import android.net.Uri;
import android.os.SystemClock;

import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.util.HashMap;
import java.util.List;

/**
 * Blacklists a failed variant URI, but only while the tracker has no selected playlist.
 */
public final class PlaylistBlacklistHandler implements LoadErrorListener {
    public final PlaylistTracker tracker1;

    @Override
    public void release() {
        // Unregisters itself from the tracker, so no more load errors reach it.
        this.tracker1.listeners.remove(this);
    }

    public PlaylistBlacklistHandler(PlaylistTracker tracker) {
        this.tracker1 = tracker;
    }

    @Override
    public boolean onLoadError(Uri uri, LoadErrorHandlingPolicy.LoadErrorInfo error, boolean isFinal) {
        HashMap blackList;
        PlaylistTracker tracker = this.tracker1;
        Object initialPlaylist = tracker.selectedPlaylist;
        // Once a playlist is selected, errors are passed over and the method returns false.
        if (initialPlaylist != null) {
            return false;
        } else {
            long current = SystemClock.elapsedRealtime();
            PlaylistSnapshot resolvedUris = tracker.playlist;
            int sdkInt = Util.SDK_INT;
            List elements = resolvedUris.items;
            int blacklisted = 0;
            blackList = tracker.blacklistedEntries;

            // Count the variants that are still blacklisted.
            int ticks = 0;
            while (ticks < elements.size()) {
                PlaylistVariant variant = (PlaylistVariant) elements.get(ticks);
                Uri key = variant.key;
                BlacklistEntry entry = (BlacklistEntry) blackList.get(key);
                if (entry != null) {
                    // Entries whose time has run out are not counted, though they stay in the map.
                    if (current < entry.blacklistUntil) {
                        ++blacklisted;
                    }
                }
                ++ticks;
            }
            List resolvedUris1 = tracker.playlist.items;
            // Reports the total number of variants alongside how many are still blacklisted, so
            // the policy can avoid excluding every variant.
            LoadErrorHandlingPolicy.FallbackOptions errorInfo = new LoadErrorHandlingPolicy.FallbackOptions(1, 0, resolvedUris1.size(), blacklisted);
            LoadErrorHandlingPolicy.FallbackSelection errorAction = tracker.errorPolicy.getFallbackSelectionFor(errorInfo, error);
            // Only action type 2 extends the blacklist, and only for a URI that already has an
            // entry; URIs that have none are never added.
            if (errorAction != null && errorAction.type == 2) {
                BlacklistEntry entry = (BlacklistEntry) blackList.get(uri);
                if (entry != null) {
                    long elapsedTime = errorAction.exclusionDurationMs;
                    BlacklistEntry.blacklist(entry, elapsedTime);
                    return false;
                }

            }
            // Every path returns false.
            return false;
        }
    }
}
