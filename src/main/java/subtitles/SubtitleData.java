package subtitles;

import java.util.List;

import subtitle.SubtitleSegment;

/**
 * The cues of one parsed subtitle file, in file order.
 */
public final class SubtitleData {
    public final List<SubtitleSegment> cues;

    public SubtitleData(List<SubtitleSegment> cues) {
        // The list is kept as given, so later changes to it show here.
        this.cues = cues;
    }
}
