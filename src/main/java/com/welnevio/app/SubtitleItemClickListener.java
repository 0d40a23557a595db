/*
 * Click listener for a subtitle list row that keeps the row's segment and its adapter. Action 0
 * passes both, with the clicked view, to SubtitleSearchRvAdapter.onItemClicked; any other code
 * calls the SegmentAdapter's listener with the segment.
 */
package com.welnevio.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import app.captions.SegmentAdapter;
import subtitle.SubtitleSegment;

public final class SubtitleItemClickListener implements View.OnClickListener {
    // Selects which adapter handles the click
    public final int action;
    public final RecyclerView.Adapter adapter;
    public final SubtitleSegment segment;

    public SubtitleItemClickListener(RecyclerView.Adapter adapter, SubtitleSegment segment, int action) {
        this.action = action;
        this.adapter = adapter;
        this.segment = segment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The adapter is cast according to the action, so an adapter of the other type throws
        // ClassCastException on click.
        switch (this.action) {
            case 0:
                SubtitleSearchRvAdapter.onItemClicked((SubtitleSearchRvAdapter) adapter, segment, view);
                return;
            default:
                ((SegmentAdapter) adapter).listener.onSegmentClick(segment);
                return;
        }
    }
}
