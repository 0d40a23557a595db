package app.player;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.text.TextOutput;

import ui.CaptionView;

/**
 * The caption layer of the player view: the stream player hands it the current cues, and its
 * caption view (styled from the player config) shows them over the video.
 */
public final class PosterView extends FrameLayout implements TextOutput {
    public final CaptionView captionView;

    public PosterView(Context context) {
        super(context);
        captionView = new CaptionView(context);
        // The caption view fills the whole layer.
        addView(captionView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        // post runs setCues on the view's UI thread, whatever thread delivers the cues.
        post(() -> captionView.setCues(cueGroup.cues));
    }
}
