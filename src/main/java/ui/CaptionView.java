/*
 * Wraps a media3 SubtitleView that fills the frame, forwards cues and styles to it, and tracks
 * whether a custom style is in effect. On every layout and invalidate it recomputes the caption
 * text size as a fraction of the view height. It applies the size only when the fraction changes.
 */
package ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.media3.common.text.Cue;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

import java.util.List;

/**
 * The player's caption view: a media3 SubtitleView with the player configuration's caption style
 * (colours, set by app.input.ViewListener.applyColorStyle) and text scale. scaleFactor multiplies
 * the default caption size; maxFontSize (pixels, may be null) caps it.
 */
public class CaptionView extends FrameLayout {
    public final SubtitleView subtitleView;
    /**
     * 0 means no scaling, and applyScale then leaves the SubtitleView's own text size alone.
     */
    public float scaleFactor = 0.0f;
    public Float maxFontSize;
    private boolean styled;
    /**
     * -1 cannot equal a fraction computed from a positive scaleFactor, so the first scaled pass
     * always sets the size.
     */
    private float appliedFraction = -1.0f;

    public CaptionView(Context context) {
        this(context, null);
    }

    public CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        subtitleView = new SubtitleView(context, attrs);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCues(List<Cue> cues) {
        subtitleView.setCues(cues);
    }

    public boolean isStyled() {
        return styled;
    }

    /** Back to the user's system caption style. */
    public void resetStyle() {
        styled = false;
        subtitleView.setUserDefaultStyle();
    }

    public void setStyle(CaptionStyleCompat style) {
        styled = true;
        subtitleView.setStyle(style);
    }

    @Override
    public void invalidate() {
        applyScale(getHeight());
        super.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        applyScale(bottom - top);
        super.onLayout(changed, left, top, right, bottom);
    }

    private void applyScale(int height) {
        if (scaleFactor == 0.0f || subtitleView == null) {
            return;
        }
        float fraction = SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * scaleFactor;
        // For example, the default fraction 0.0533 times a scaleFactor of 1.5 is 0.08. On a 600 px
        // high view that is 48 px, so a maxFontSize of 30 lowers the fraction to 30 / 600 = 0.05.
        if (maxFontSize != null && height > 0 && fraction * height > maxFontSize) {
            fraction = maxFontSize / height;
        }
        if (fraction != appliedFraction) {
            appliedFraction = fraction;
            subtitleView.setFractionalTextSize(fraction);
        }
    }
}
