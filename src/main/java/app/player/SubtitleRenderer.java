/*
 * Draws one subtitle cue onto a Canvas, either a StaticLayout with optional backgrounds and an
 * edge effect, or a bitmap scaled into a target rectangle. The constructor reads theme
 * line-spacing attributes and derives a single density-scaled size that serves as corner radius,
 * stroke width and shadow size. draw reads the layout, colors, offsets, edge type and bitmap
 * fields, which must be set before it is called.
 */
package app.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public final class SubtitleRenderer {
    public StaticLayout layout;
    public float lineSpacingScale;
    public float lineSpacingOffset;
    public final RectF lineRect;
    public final float lineSpacingExtra;
    public final float lineSpacingMultiplier;
    public final float cornerRadius;
    public final float strokeWidth;
    public final float shadowRadius;
    public final float shadowOffset;
    public final TextPaint textPaint;
    public final Paint backgroundPaint;
    public int maxLines;
    public boolean hasBitmap;
    public int textSizeUnit;
    public float textSizePx;
    public boolean hasBackground;
    public int backgroundPadding;
    public int marginBottom;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int offsetX;
    public int offsetY;
    public int textColor;
    public int edgeType;
    public int backgroundColor;
    public int backgroundLineColor;
    public int edgeColor;
    public Bitmap bitmap;
    public int lineCountLimit;
    public Rect bitmapBounds;
    public CharSequence text;
    public Layout.Alignment alignment;
    public float outlineScale;
    public float shadowScale;
    public float bitmapScale;

    public SubtitleRenderer(Context context) {
        this.lineRect = new RectF();
        // Reads the theme's lineSpacingExtra in pixels, default 0, and lineSpacingMultiplier,
        // default 1.0; the TypedArray is recycled right after.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, new int[]{android.R.attr.lineSpacingExtra, android.R.attr.lineSpacingMultiplier}, 0, 0);
        this.lineSpacingExtra = obtainStyledAttributes.getDimensionPixelSize(0, 0);
        this.lineSpacingMultiplier = obtainStyledAttributes.getFloat(1, 1.0f);
        obtainStyledAttributes.recycle();
        // Two dp rounded to whole pixels: at 480 dpi, 480 * 2 / 160 = 6 px, and that value also
        // becomes stroke width, shadow radius and shadow offset.
        this.cornerRadius = Math.round((context.getResources().getDisplayMetrics().densityDpi * 2.0f) / 160.0f);
        this.strokeWidth = this.cornerRadius;
        this.shadowRadius = this.strokeWidth;
        this.shadowOffset = this.shadowRadius;
        // Anti-aliased with subpixel positioning; color, style and shadow are set during each
        // draw.
        this.textPaint = new TextPaint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setSubpixelText(true);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * When drawText is true the text layout is drawn, if there is one; when false the bitmap is
     * drawn into bitmapBounds instead.
     */
    public final void draw(Canvas canvas, boolean drawText) {
        if (drawText) {
            StaticLayout staticLayout = this.layout;
            if (staticLayout != null) {
                // Saved so restoreToCount at the end undoes the translation for later drawing on
                // the same canvas.
                int save = canvas.save();
                canvas.translate(this.offsetX, this.offsetY);
                // Block background spans the layout width plus padding on both sides at full
                // height, drawn only when its color is not fully transparent.
                if (Color.alpha(this.backgroundColor) > 0) {
                    this.backgroundPaint.setColor(this.backgroundColor);
                    canvas.drawRect(-this.backgroundPadding, 0.0f, staticLayout.getWidth() + this.backgroundPadding, staticLayout.getHeight(), this.backgroundPaint);
                }
                // Per-line backgrounds: each rounded rect spans that line's left to right plus
                // padding, and the previous line's bottom becomes the next top, so rows touch
                // without gaps.
                if (Color.alpha(this.backgroundLineColor) > 0) {
                    this.backgroundPaint.setColor(this.backgroundLineColor);
                    float lineTop = staticLayout.getLineTop(0);
                    int lineCount = staticLayout.getLineCount();
                    for (int i = 0; i < lineCount; i++) {
                        RectF rectF = this.lineRect;
                        rectF.left = staticLayout.getLineLeft(i) - this.backgroundPadding;
                        rectF.right = staticLayout.getLineRight(i) + this.backgroundPadding;
                        rectF.top = lineTop;
                        lineTop = staticLayout.getLineBottom(i);
                        rectF.bottom = lineTop;
                        canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.backgroundPaint);
                    }
                }
                // Edge type 1 draws an outline pass first, stroked and filled in the edge color,
                // and the plain fill below is drawn over it.
                if (this.edgeType == 1) {
                    this.textPaint.setStrokeJoin(Paint.Join.ROUND);
                    this.textPaint.setStrokeWidth(this.strokeWidth);
                    this.textPaint.setColor(this.edgeColor);
                    this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    staticLayout.draw(canvas);
                } else if (this.edgeType != 2) {
                    // Types 3 and 4 draw the text once with a shadow up and to the left, then set
                    // the opposite shadow for the final draw; the two types swap white and the
                    // edge color between the shadows.
                    boolean raised = this.edgeType == 3;
                    boolean depressed = this.edgeType == 4;
                    if (raised || depressed) {
                        int upperColor = raised ? Color.WHITE : this.edgeColor;
                        int lowerColor = raised ? this.edgeColor : Color.WHITE;
                        // Shadow offset is half the radius: a 6 px radius gives 3 px each way.
                        float offset = this.shadowRadius / 2.0f;
                        this.textPaint.setColor(this.textColor);
                        this.textPaint.setStyle(Paint.Style.FILL);
                        this.textPaint.setShadowLayer(this.shadowRadius, -offset, -offset, upperColor);
                        staticLayout.draw(canvas);
                        this.textPaint.setShadowLayer(this.shadowRadius, offset, offset, lowerColor);
                    }
                } else {
                    // Edge type 2 sets a drop shadow down and to the right in the edge color,
                    // applied by the final draw below.
                    this.textPaint.setShadowLayer(this.shadowRadius, this.shadowOffset, this.shadowOffset, this.edgeColor);
                }
                // Final pass for every edge type: plain fill in the text color with whatever
                // shadow was set above; the shadow is then cleared so the next draw starts without
                // one.
                this.textPaint.setColor(this.textColor);
                this.textPaint.setStyle(Paint.Style.FILL);
                staticLayout.draw(canvas);
                this.textPaint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                canvas.restoreToCount(save);
            }
        } else {
            // Bitmap mode: a null source rect draws the whole bitmap scaled into bitmapBounds,
            // with no paint.
            canvas.drawBitmap(this.bitmap, (Rect) null, this.bitmapBounds, (Paint) null);
        }
    }
}
