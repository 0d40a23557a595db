/*
 * Hands a finished caption search result list to a CaptionErrorListener through onResult, wrapped
 * as a Runnable so delivery can be posted to run later.
 */
package app.callbacks;

import java.util.ArrayList;
import java.util.List;

import app.captions.error.CaptionErrorListener;

public final class SearchResultNotifier implements Runnable {

    public final CaptionErrorListener listener;
    public final List results;
    public final int mode;

    public SearchResultNotifier(final CaptionErrorListener subtitleSearchListener, final ArrayList searchResults, final int mode) {
        this.mode = mode;
        this.listener = subtitleSearchListener;
        // The list is stored as given, not copied, so the caller's later changes reach the
        // listener.
        this.results = searchResults;
    }

    @Override
    public void run() {
        switch (mode){
            case 0:
                listener.onResult(results);
                break;

            default:
                listener.onResult(results);
                break;
        }

    }
}
