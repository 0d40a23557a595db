package app.captions;

import subtitle.SubtitleSegment;

/**
 * Called with the segment of a row the user picked.
 */
public interface SegmentListener {
    void onSegmentSelected(SubtitleSegment segment);
}
