package app.captions;

import subtitle.SubtitleSegment;

/**
 * Called with the segment of a row the user picked.
 */
public interface SegmentListener {
    void onSegmentSelected(SubtitleSegment segment);

    // The app's row click listener calls it under this name.
    default void onSegmentClick(SubtitleSegment segment) {
        onSegmentSelected(segment);
    }
}
