package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * The shutter over the video surface: black until the first frame is rendered, then hidden.
 */
public final class SubtitleOverlay extends View {
    /**
     * Starts true, so the surface is black until the first frame. onDraw reads it, so a change
     * shows only after the view redraws.
     */
    public boolean visible = true;

    public SubtitleOverlay(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visible) {
            canvas.drawColor(Color.BLACK);
        }
    }
}
