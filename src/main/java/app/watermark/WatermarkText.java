package app.watermark;

/**
 * One "rtext" watermark of a licence annotation: the text, its colour, alpha (0..1), size, the
 * interval in ms between moves, skip, and the fixed x / y (empty for a moving watermark).
 */
public final class WatermarkText {
    public final String text;
    public final int color;
    public final double alpha;
    public final int size;
    public final int interval;
    public final int skip;
    /**
     * x and y are strings. An empty pair marks a moving watermark, which moves every interval ms.
     */
    public final String x;
    public final String y;

    public WatermarkText(String text, int color, double alpha, int size, int interval, int skip, String x, String y) {
        this.text = text;
        this.color = color;
        this.alpha = alpha;
        this.size = size;
        this.interval = interval;
        this.skip = skip;
        this.x = x;
        this.y = y;
    }
}
