/*
 * Sizes a frame layout so its content keeps a set width-to-height ratio. onMeasure first lets the
 * frame measure normally. Then, unless the mode is 3 or no positive ratio is set, it compares the
 * wanted ratio with the measured one, changes one side, and measures the children again at exact
 * sizes. setAspectRatio and setResizeMode store a value and request a layout only when it differs,
 * so the next measure pass picks it up.
 */
package app.player;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {
    public float aspectRatio;
    public int resizeMode;

    public AspectRatioFrameLayout(Activity activity) {
        super(activity, null);
        this.resizeMode = 0;
    }

    public int getResizeMode() {
        return this.resizeMode;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        new StringBuilder().append(View.MeasureSpec.toString(widthMeasureSpec).replace("MeasureSpec: ", "")).append(" x ").append(View.MeasureSpec.toString(heightMeasureSpec).replace("MeasureSpec: ", ""));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Mode 3, or a ratio of zero or less, leaves the frame's own measurement untouched.
        if (this.resizeMode == 3 || this.aspectRatio <= 0.0f) {
            return;
        }
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Positive when the wanted ratio is wider than the measured box. Example: 1080 x 1080 with
        // a ratio of 16/9 gives 1.778 / 1.0 - 1 = 0.778.
        float aspectDeformation = (this.aspectRatio / ((float) measuredWidth / (float) measuredHeight)) - 1.0f;
        // A difference of up to 1% keeps the plain measurement.
        if (Math.abs(aspectDeformation) <= 0.01f) {
            return;
        }
        int mode = this.resizeMode;
        // Mode 1 always keeps the width and derives the height, and mode 2 keeps the height and
        // derives the width, whatever the sign of the deformation.
        if (mode == 1) {
            measuredHeight = (int) (measuredWidth / this.aspectRatio);
        } else if (mode != 2) {
            // Mode 4 grows a side, so the example widens to 1080 * 1.778 = 1920 and keeps height
            // 1080. Mode 0 and any other value shrink a side, so the example's height becomes 1080
            // / 1.778 = 607.
            if (mode != 4) {
                if (aspectDeformation > 0.0f) {
                    measuredHeight = (int) (measuredWidth / this.aspectRatio);
                } else {
                    measuredWidth = (int) (measuredHeight * this.aspectRatio);
                }
            } else if (aspectDeformation > 0.0f) {
                measuredWidth = (int) (measuredHeight * this.aspectRatio);
            } else {
                measuredHeight = (int) (measuredWidth / this.aspectRatio);
            }
        } else {
            measuredWidth = (int) (measuredHeight * this.aspectRatio);
        }
        // The children are measured again at exactly the adjusted size.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }
}
