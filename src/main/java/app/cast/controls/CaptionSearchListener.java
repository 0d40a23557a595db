/*
 * Drives a caption search box. Each non-empty query change starts a TaskRunnable on a new thread
 * for the url of the activity's first caption track, and hands it a fresh listener that shares
 * this one's message view and SegmentAdapter. onResult puts the returned segments in the adapter
 * and hides the message, onError shows a localized message, and clearing the query empties the
 * adapter.
 */
package app.cast.controls;

import com.ralronia.aegis.R;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;

import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;

import app.download2.MediaItem;
import app.tasks.TaskRunnable;
import playback.Caption;
import app.captions.SegmentAdapter;
import app.captions.error.CaptionError;
import app.captions.error.CaptionErrorListener;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class CaptionSearchListener implements SearchView.OnQueryTextListener, CaptionErrorListener {

    public final AppCompatTextView messageView;
    public final SegmentAdapter adapter;
    public final CustomExpandedControlsActivity activity;

    public CaptionSearchListener(AppCompatTextView messageView, SegmentAdapter segmentAdapter, CustomExpandedControlsActivity activity) {
        this.messageView = messageView;
        this.adapter = segmentAdapter;
        this.activity = activity;
    }

    @Override
    public void onError(CaptionError captionError) {
        String message;
        this.messageView.setVisibility(View.VISIBLE);
        CustomExpandedControlsActivity activity = this.activity;
        // The message is picked by the enum constant's position, not its name: 0 is network, 1 is
        // parse failure, 2 is caption not selected and 3 is invalid URL, so reordering
        // CaptionError's constants changes which text appears. Any other ordinal shows empty text
        // in a view that stays visible.
        int ordinal = captionError.ordinal();
        if (ordinal == 0) {
            message = activity.getString(R.string.NETWORK_ERROR);
        } else if (ordinal == 2) {
            message = activity.getString(R.string.CAPTION_NOT_SELECTED);
        } else if (ordinal == 3) {
            message = activity.getString(R.string.INVALID_FILE_URL);
        } else if (ordinal != 1) {
            message = "";
        } else {
            message = activity.getString(R.string.UNABLE_TO_PARSE_CAPTION_FILE);
        }
        this.messageView.setText(message);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Intrinsics.checkNotNullParameter(newText, "newText");
        if (newText.length() > 0) {
            MediaItem mediaItem = new MediaItem(14);
            CustomExpandedControlsActivity activity = this.activity;
            ArrayList<Caption> tracks = activity.trackList;
            // The search always uses the first available track. With no or an empty track list, it
            // reports CAPTION_NOT_SELECTED instead.
            Caption captionInfo = tracks != null && !tracks.isEmpty() ? tracks.get(0) : null;

            // The new listener is built from the same views and activity, so results and errors
            // from the background task reach the same dialog.
            CaptionSearchListener callback = new CaptionSearchListener(this.messageView, this.adapter, activity);
            if (captionInfo == null) {
                callback.onError(CaptionError.CAPTION_NOT_SELECTED);
            } else {
                String id = captionInfo.url;
                // When the first track's url is null, no search starts and nothing is reported.
                if (id != null) {
                    // Each non-empty change starts its own thread, and earlier threads are not
                    // stopped.
                    new Thread(new TaskRunnable(mediaItem, id, newText, callback, 14)).start();
                }
            }
        } else {
            this.adapter.segments.clear();
            this.adapter.notifyDataSetChanged();
            this.messageView.setVisibility(View.GONE);
        }
        // Returning true tells SearchView that this listener handled the change.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        // Submitting runs no search of its own, and false lets SearchView run its default submit
        // action.
        return false;
    }

    @Override
    public void onResult(List list) {
        this.messageView.setVisibility(View.GONE);
        this.adapter.setSegments(list);
    }

    /**
     * Sets the same three fields as the first constructor but takes its arguments in reverse
     * order.
     */
    public CaptionSearchListener(CustomExpandedControlsActivity activity, SegmentAdapter segmentAdapter, AppCompatTextView messageView) {
        this.activity = activity;
        this.adapter = segmentAdapter;
        this.messageView = messageView;
    }
}
