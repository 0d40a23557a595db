package downloads;

import app.download.state.DownloadStateEvent;

import java.util.List;

/** Receives the result of a MediaManager query on the main thread. */
public interface QueryResultListener {
    /**
     * Because the call arrives on the main thread, an implementation may update views directly.
     */
    void onQueryResult(List<DownloadStateEvent> list);
}
