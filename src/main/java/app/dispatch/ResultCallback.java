package app.dispatch;

import java.util.List;

import app.captions.PlayerControlView;
import app.download.state.DownloadStateEvent;
import downloads.QueryResultListener;

/**
 * Result of the downloads query a control view makes when an item loads (kind 16): the settings
 * entry that clears offline videos is offered only while there are downloads.
 */
public final class ResultCallback implements QueryResultListener {
    public final int kind;
    public final Object listener;
    public final PlayerControlView view;

    public ResultCallback(int kind, Object listener, PlayerControlView view) {
        this.kind = kind;
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onQueryResult(List<DownloadStateEvent> list) {
        // An empty result hides the clear-storage option; any download shows it.
        view.showClearStorageOption = !list.isEmpty();
    }
}
