/*
 * Watches download events and switches the owning player fragment between offline and online
 * controls, but only for the entry whose id matches the current media. onQueued is the one place
 * that works out that id, from the fragment's playback info or else its current info. Until a
 * queue event has set it, the other callbacks ignore every event. A queue event for the matching
 * entry also shows a one-time toast while the fragment's dialog flag is set.
 */
package app.player.ui;

import android.util.Log;
import android.widget.Toast;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import app.text.PlayerUtils;

import app.download.state.DownloadStateEvent;
import app.offline.DownloadEventListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * A {@link DownloadEventListener} for the owner {@link VdoPlayerUIFragment} that switches its
 * controls when the download of the current media changes state.
 */
public final class DownloadStatusListener implements DownloadEventListener {
    /**
     * The reference to owner {@link VdoPlayerUIFragment}.
     */
    public final VdoPlayerUIFragment fragment;
    /**
     * Id of the download entry for the current media.
     */
    public String downloadId;

    public DownloadStatusListener(final VdoPlayerUIFragment vdoPlayerUIFragment) {
        this.fragment = vdoPlayerUIFragment;
        this.downloadId = null;
    }

    @Override
    public void onQueued(final String entryId, final DownloadStateEvent event) {
        try {
            // If the lookup throws one of the caught exceptions, the assignment is skipped and
            // downloadId keeps its earlier value, which may still be null.
            this.downloadId = this.fragment.playbackInfo != null ? PlayerUtils.getDownloadId(this.fragment.playbackInfo) : this.fragment.currentInfo.downloadId;
        } catch (UnsupportedEncodingException | IllegalArgumentException | NullPointerException | JSONException e) {
            Log.getStackTraceString(e);
        }
        if (downloadId != null && downloadId.equals(entryId)) {
            final VdoPlayerUIFragment fragment = this.fragment;
            if (fragment.dialogShown) {
                Toast.makeText(fragment.requireContext(), "Saving offline...", Toast.LENGTH_SHORT).show();
                // Clearing the flag stops later queue events for the same entry from repeating the
                // toast.
                this.fragment.dialogShown = false;
            }
        }
    }

    @Override
    public void onCompleted(final String entryId, final DownloadStateEvent event) {
        if (downloadId != null && downloadId.equals(entryId)) {
            this.fragment.showOfflineControls();
        }
    }

    @Override
    public void onFailed(final String entryId, final DownloadStateEvent event) {
        if (downloadId != null && downloadId.equals(entryId)) {
            this.fragment.showOnlineControls();
        }
    }

    @Override
    public void onChanged(final String entryId, final DownloadStateEvent event) {
        if (downloadId != null && downloadId.equals(entryId)) {
            // Only state value 5 switches to offline controls; any other change leaves the
            // controls as they are.
            if (event.state == 5) {
                this.fragment.showOfflineControls();
            }
        }
    }

    @Override
    public void onDeleted(final String entryId) {
        if (downloadId != null && downloadId.equals(entryId)) {
            this.fragment.showOnlineControls();
        }
    }
}
