/*
 * Holds one immutable set of caption display values (two color strings, four paddings, a maximum
 * font and a scale factor) and gives it value semantics. Two instances are equal, hash alike and
 * print alike exactly when all eight fields match, so a style can be compared to detect a change
 * or used as a map key.
 */
package player.core;

import util.ManifestUris;
import kotlin.jvm.internal.Intrinsics;

public final class CaptionStyle {
    public final String backgroundColor;
    public final float captionMaxFont;
    public final float captionScaleFactor;
    public final String color;
    public final float paddingBottom;
    public final float paddingLeft;
    public final float paddingRight;
    public final float paddingTop;

    /**
     * Stores the arguments as given with no checks; either color may be null, and equals, hashCode
     * and toString all accept a null color.
     */
    public CaptionStyle(String color, String backgroundColor, float paddingLeft, float paddingTop, float paddingRight, float paddingBottom, float captionMaxFont, float captionScaleFactor) {
        this.color = color;
        this.backgroundColor = backgroundColor;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.captionMaxFont = captionMaxFont;
        this.captionScaleFactor = captionScaleFactor;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CaptionStyle)) {
            return false;
        }
        CaptionStyle captionStyle = (CaptionStyle) obj;
        String otherColor = captionStyle.color;
        // Floats go through Float.compare rather than ==, so two NaN values count as equal while
        // 0.0 and -0.0 do not, which matches the bit-based hash below.
        return Intrinsics.areEqual(this.color, otherColor) && Intrinsics.areEqual(this.backgroundColor, captionStyle.backgroundColor) && Float.compare(this.paddingLeft, captionStyle.paddingLeft) == 0 && Float.compare(this.paddingTop, captionStyle.paddingTop) == 0 && Float.compare(this.paddingRight, captionStyle.paddingRight) == 0 && Float.compare(this.paddingBottom, captionStyle.paddingBottom) == 0 && Float.compare(this.captionMaxFont, captionStyle.captionMaxFont) == 0 && Float.compare(this.captionScaleFactor, captionStyle.captionScaleFactor) == 0;
    }

    public final int hashCode() {
        String colorValue = this.color;
        int colorHash = (colorValue == null ? 0 : colorValue.hashCode()) * 31;
        String background = this.backgroundColor;
        // Folds the fields in constructor order as hash = hash * 31 + next, starting from color; a
        // null color or background adds 0, and each float adds its floatToIntBits value.
        return Float.floatToIntBits(this.captionScaleFactor) + ((Float.floatToIntBits(this.captionMaxFont) + ((Float.floatToIntBits(this.paddingBottom) + ((Float.floatToIntBits(this.paddingRight) + ((Float.floatToIntBits(this.paddingTop) + ((Float.floatToIntBits(this.paddingLeft) + ((colorHash + (background != null ? background.hashCode() : 0)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "CaptionGlobalStyle(color=" + this.color + ", backgroundColor=" + this.backgroundColor + ", paddingLeft=" + this.paddingLeft + ", paddingTop=" + this.paddingTop + ", paddingRight=" + this.paddingRight + ", paddingBottom=" + this.paddingBottom + ", captionMaxFont=" + this.captionMaxFont + ", captionScaleFactor=" + this.captionScaleFactor + ")";
    }
}
