package app.captions;

import segment.Segment;

/**
 * Called with the segment of a row the user picked.
 */
public interface SegmentListener {
    void onSegmentSelected(Segment segment);
}
