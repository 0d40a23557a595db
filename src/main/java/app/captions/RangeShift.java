/*
 * Rebases a segment onto the adapter's range by subtracting rangeStart from both ends, changing
 * the segment object itself. With rangeStart 60000, a segment at 61000–63000 becomes 1000–3000.
 */
package app.captions;

import java.util.function.Consumer;

import subtitle.SubtitleSegment;

public final class RangeShift implements Consumer {
    public final SegmentAdapter adapter;

    public RangeShift(SegmentAdapter segmentAdapter) {
        this.adapter = segmentAdapter;
    }

    @Override
    public final void accept(Object object) {
        SubtitleSegment segment = (SubtitleSegment) object;
        long rangeStart = this.adapter.rangeStart;
        segment.start -= rangeStart;
        segment.end -= rangeStart;
    }
}
