package com.welnevio.app;

import android.view.View;

import androidx.recyclerview.widget.e0_2;
import app.captions.SegmentAdapter;
import subtitle.SubtitleSegment;

/**
 * The adapter's type must match action: SubtitleSearchRvAdapter for 0, SegmentAdapter otherwise.
 */
public final class SubtitleItemClickListener implements View.OnClickListener {
    // Selects which adapter handles the click
    public final int action;
    public final e0_2 adapter;
    public final SubtitleSegment segment;

    public SubtitleItemClickListener(e0_2 adapter, SubtitleSegment segment, int action) {
        this.action = action;
        this.adapter = adapter;
        this.segment = segment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        SubtitleSegment segment = this.segment;
        e0_2 adapter = this.adapter;
        switch (action) {
            case 0:
                SubtitleSearchRvAdapter.onItemClicked((SubtitleSearchRvAdapter) adapter, segment, view);
                return;
            // Passes the tapped segment straight to the adapter's listener.
            default:
                ((SegmentAdapter) adapter).listener.onSegmentClick(segment);
                return;
        }
    }
}
