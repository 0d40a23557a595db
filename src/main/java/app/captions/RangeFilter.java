/*
 * Keeps a subtitle segment only when it lies wholly within the adapter's range, both ends
 * inclusive: with a range of 1000–5000, a segment at 1000–5000 passes but one at 900–2000 does
 * not.
 */
package app.captions;

import java.util.function.Predicate;

import subtitle.SubtitleSegment;

public final class RangeFilter implements Predicate {
    public final SegmentAdapter adapter;

    public RangeFilter(SegmentAdapter segmentAdapter) {
        this.adapter = segmentAdapter;
    }

    @Override
    public final boolean test(Object object) {
        SubtitleSegment segment = (SubtitleSegment) object;
        return segment.start >= this.adapter.rangeStart && segment.end <= this.adapter.rangeEnd;
    }
}
