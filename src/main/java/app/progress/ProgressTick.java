package app.progress;

import android.os.Handler;
import android.os.Looper;

import java.util.Random;

import app.watermark.WatermarkText;

/**
 * Places one watermark of a ProgressView and moves it again every interval ms. A watermark with
 * both x and y given (fractions of the view, 0..1) stays where it is put.
 */
public final class ProgressTick implements Runnable {
    /**
     * Main-looper handler: run and removeCallbacks both use it, so rescheduling and cancelling
     * stay on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ProgressView view;
    public final WatermarkText watermark;
    public final Random random = new Random();
    public float x;
    public float y;

    public ProgressTick(ProgressView view, WatermarkText watermark) {
        this.view = view;
        this.watermark = watermark;
    }

    private static float fraction(String value, float fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public void run() {
        // Without a given x the text starts in the left 80% of the width; y falls between 0.1 and
        // 0.9 of the height.
        x = fraction(watermark.x, random.nextFloat() * 0.8f);
        y = fraction(watermark.y, 0.1f + random.nextFloat() * 0.8f);
        view.invalidate();
        boolean fixed = !watermark.x.isEmpty() && !watermark.y.isEmpty();
        // A fixed watermark, or one with no positive interval, is placed once and never moves.
        if (!fixed && watermark.interval > 0) {
            handler.postDelayed(this, watermark.interval);
        }
    }
}
