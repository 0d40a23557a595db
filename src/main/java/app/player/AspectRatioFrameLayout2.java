package app.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that adjusts its dimensions to maintain a specified aspect ratio.
 * <p>
 * If the measured size is off the aspect ratio by more than 1%, this layout adjusts
 * its size while keeping dimensions whose MeasureSpec is EXACTLY.
 */
public abstract class AspectRatioFrameLayout2 extends FrameLayout {

    /**
     * Aspect ratio for this view. Values of zero or less turn the adjustment off.
     */
    public float aspectRatio;

    /**
     * Constructs a new instance.
     *
     * @param context The context for this view.
     */
    public AspectRatioFrameLayout2(Activity context) {
        super(context, null, 0);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Builds a trace of the measure specs; the result is not used.
        new StringBuilder()
                .append(MeasureSpec.toString(widthMeasureSpec).replace("MeasureSpec: ", ""))
                .append(" x ")
                .append(MeasureSpec.toString(heightMeasureSpec).replace("MeasureSpec: ", ""));
        // Call the super class's onMeasure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Skip adjustment if the aspect ratio is invalid.
        if (aspectRatio <= 0) return;

        // Extract the MeasureSpec modes for width and height.
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = getMeasuredWidth();

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = getMeasuredHeight();

        // Return if aspect ratio is close enough (within 1%) to the current dimensions.
        float currentRatio = width / (float) height;
        // Example: aspectRatio 1.778 and a 1000x600 measure give 1.778 / 1.667 - 1 ≈ 0.067, which
        // is above 0.01, so the size is adjusted. With height 0, currentRatio is infinite and the
        // check always adjusts.
        if (Math.abs(aspectRatio / currentRatio - 1) <= 0.01f) return;

        // Adjust unless both width and height measure specs are EXACTLY.
        if (widthSpecMode != MeasureSpec.EXACTLY || heightSpecMode != MeasureSpec.EXACTLY) {
            // When both specs are EXACTLY, the sizes are kept as they are but are still
            // re-measured as EXACTLY below.
            if (heightSpecMode == MeasureSpec.EXACTLY) {
                // Adjust width based on the aspect ratio.
                width = (int) (height * aspectRatio);
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // Adjust height based on the aspect ratio.
                height = (int) (width / aspectRatio);
            } else {
                // Shrink whichever side is too large for the aspect ratio.
                float scaledWidth = height * aspectRatio;
                // Example: 1000x600 at 1.778 gives scaledWidth 1066. The width is not larger, so
                // the height shrinks to 562 instead.
                if (width > scaledWidth) {
                    width = (int) scaledWidth;
                } else {
                    height = (int) (width / aspectRatio);
                }
            }
        }

        // Update the MeasureSpecs with the new dimensions.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // Call the super class's onMeasure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the desired aspect ratio for the view.
     *
     * @param aspectRatio The desired aspect ratio (width / height).
     */
    public void setAspectRatio(float aspectRatio) {
        // An unchanged ratio skips requestLayout to avoid a needless layout pass.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public AspectRatioFrameLayout2(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
}
