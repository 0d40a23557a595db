/*
 * Keeps its own copy of the segment list, which setSegments replaces in full. Each bound row shows
 * that segment's start clock and text and gets a new click listener object for it. Taps reach
 * OnSegmentClickListener only when the adapter was given one.
 */
package com.welnevio.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import subtitle.SubtitleSegment;

/**
 * The results of a caption search: one row per matching segment (its start time and text). A
 * tapped row hands its segment to the listener.
 */
public class SubtitleSearchRvAdapter extends RecyclerView.Adapter<SubtitleSearchRvAdapter.ViewHolder> {

    /** Told which segment the user tapped. */
    public interface OnSegmentClickListener {
        void onSegmentClick(SubtitleSegment segment);
    }

    /**
     * The caller's elements are copied into this list. Later changes to the caller's list stay
     * hidden until setSegments is called again.
     */
    private final List<SubtitleSegment> segments = new ArrayList<>();
    private final OnSegmentClickListener listener;

    public SubtitleSearchRvAdapter(OnSegmentClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null argument leaves the results empty. notifyDataSetChanged redraws every row, because no
     * per-item difference is worked out.
     */
    public void setSegments(List<SubtitleSegment> newSegments) {
        segments.clear();
        if (newSegments != null) {
            segments.addAll(newSegments);
        }
        notifyDataSetChanged();
    }

    /**
     * Only forwards the segment when the adapter was built with a non-null listener; otherwise the
     * tap is dropped.
     */
    static void onItemClicked(SubtitleSearchRvAdapter adapter, SubtitleSegment segment, View view) {
        if (adapter.listener != null) {
            adapter.listener.onSegmentClick(segment);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subtile_search_result_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SubtitleSegment segment = segments.get(position);
        // digitalClockTime reads the start as milliseconds: 75000 shows as 01:15, and 3723000
        // shows as 1:02:03.
        holder.startTime.setText(Utils.digitalClockTime(segment.start));
        holder.text.setText(segment.getText());
        // The listener is replaced on every bind, so a recycled holder never keeps the listener of
        // the segment it showed before.
        holder.itemView.setOnClickListener(new SubtitleItemClickListener(this, segment, 0));
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView startTime;
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            startTime = itemView.findViewById(R.id.tv_start_time);
            text = itemView.findViewById(R.id.tv_subtitle);
        }
    }
}
