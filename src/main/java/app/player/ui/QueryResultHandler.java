package app.player.ui;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import app.player2.PlaybackInfo;

import downloads.QueryResultListener;

import java.util.List;

import app.download.state.DownloadStateEvent;

/**
 * A callback to handle the result of a download query for a media. Depending on whether the
 * result is empty, it will update player UI controls.
 */
public final class QueryResultHandler implements QueryResultListener {

    public final VdoPlayerUIFragment fragment;
    /**
     * The Playback state at query request time.
     */
    public final PlaybackInfo state;
    public final int mode;

    public QueryResultHandler(VdoPlayerUIFragment fragment, PlaybackInfo info, final int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.state = info;
    }

    @Override
    public void onQueryResult(List<DownloadStateEvent> playerDownloadEntities) {
        VdoPlayerUIFragment fragment;
        switch (mode){
            case 0:
                fragment = this.fragment;
                // Any existing download entry takes priority, and offline controls are shown even
                // when title and videoId are known.
                if (!playerDownloadEntities.isEmpty()) {
                    fragment.showOfflineControls();
                } else if (state.title != null && state.videoId != null) {
                    fragment.showOnlineControls();
                } else {
                    // result = empty, VdoId unknown
                    fragment.showOfflineControls();
                }
                break;

            default:
                fragment = this.fragment;
                // In non-zero modes, a fragment already marked savedOffline is left untouched, so
                // its current controls stay as they are.
                if (!fragment.savedOffline) {
                    if (!playerDownloadEntities.isEmpty()) {
                        fragment.showOfflineControls();
                    } else if (state.title != null && state.videoId != null) {
                        fragment.showOnlineControls();
                    } else {
                        // savedOffline = false, result = empty, VdoId unknown
                        fragment.showOfflineControls();
                    }
                }
                break;
        }


    }
}
