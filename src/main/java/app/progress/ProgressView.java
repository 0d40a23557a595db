package app.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import app.watermark.WatermarkText;

/**
 * The watermark layer over the video: up to four watermark texts, each placed by its own tick.
 */
public final class ProgressView extends View {
    public ProgressTick[] ticks = new ProgressTick[4];
    /** Set when a new item starts: the next draw drops the old item's watermarks. */
    public boolean clearRequested;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressView(Context context) {
        super(context);
    }

    /**
     * Replaces the watermarks shown; pending ticks of the old ones are dropped first.
     */
    public final void setWms(WatermarkText[] wms) {
        // Pending ticks must be removed first, or the old watermarks keep reposting and
        // invalidating the view.
        for (ProgressTick tick : ticks) {
            if (tick != null) {
                tick.handler.removeCallbacks(tick);
            }
        }
        ticks = new ProgressTick[4];
        // Watermarks beyond the fourth are ignored.
        for (int i = 0; i < wms.length && i < ticks.length; i++) {
            ticks[i] = new ProgressTick(this, wms[i]);
            // run places each watermark at once, before the first draw.
            ticks[i].run();
        }
        setVisibility(wms.length > 0 ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The draw that clears the watermarks also draws nothing itself.
        if (clearRequested) {
            clearRequested = false;
            for (ProgressTick tick : ticks) {
                if (tick != null) {
                    tick.handler.removeCallbacks(tick);
                }
            }
            ticks = new ProgressTick[4];
            return;
        }
        for (ProgressTick tick : ticks) {
            if (tick == null) {
                continue;
            }
            WatermarkText wm = tick.watermark;
            paint.setColor(wm.color);
            // alpha is clamped to 0..1 and scaled: 0.5 gives 127.
            paint.setAlpha((int) (Math.max(0d, Math.min(1d, wm.alpha)) * 255));
            // Size is in sp; 0 or less falls back to 14.
            int size = wm.size > 0 ? wm.size : 14;
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
            // x and y are fractions of the view size; y is the text's baseline.
            canvas.drawText(wm.text, tick.x * getWidth(), tick.y * getHeight(), paint);
        }
    }
}
