package app.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.text.TextOutput;

/**
 * The caption layer of the player view: the stream player hands it the current cues, and it shows
 * their text at the bottom of the video.
 */
public final class PosterView extends FrameLayout implements TextOutput {
    public final TextView cueText;

    public PosterView(Context context) {
        super(context);
        cueText = new TextView(context);
        cueText.setTextColor(Color.WHITE);
        cueText.setBackgroundColor(0x99000000);
        cueText.setGravity(Gravity.CENTER);
        cueText.setVisibility(GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(cueText, params);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        StringBuilder text = new StringBuilder();
        for (Cue cue : cueGroup.cues) {
            if (cue.text != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(cue.text);
            }
        }
        post(() -> {
            cueText.setText(text);
            cueText.setVisibility(text.length() > 0 ? VISIBLE : GONE);
        });
    }
}
