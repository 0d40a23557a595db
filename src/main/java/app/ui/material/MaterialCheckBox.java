package app.ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.g0_2;

import app.download2.ThemeOverlay;
import ui.attrs.AttrIds;
import util.StringUtils;

import compat.ButtonTintCompat;

import styling.StyledAttributes;

/**
 * Checkbox that can tint its button from theme colors; a buttonTint given in attributes takes
 * priority over that tint.
 */
public final class MaterialCheckBox extends g0_2 {
    /**
     * Order matters: ColorStateList picks the first matching state set, and colorsList below is
     * filled by these same indices.
     */
    public static final int[][] stateColorStates = new int[][]{new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public ColorStateList materialThemeTint;
    public boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        // The theme overlay wraps the context before super runs, so attributes are read from
        // getContext(), the wrapped context, and not from the raw one.
        super(ThemeOverlay.wrap(context, attrs, 2130969611, 2132018297), attrs);
        Context context2 = getContext();
        TypedArray attributes = StyledAttributes.obtain(context2, attrs, AttrIds.compoundButtonAttrs, 2130969611, 2132018297);

        // A tint is set only when the attribute is present, which leaves it null so
        // onAttachedToWindow can apply the theme tint.
        if (attributes.hasValue(0)) {
            ButtonTintCompat.setTintList(this, StringUtils.getColorStateList(context2, attributes, 0));
        }

        this.useMaterialThemeColors = attributes.getBoolean(1, false);
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so theme changes after the first call are not reflected.
        if (this.materialThemeTint == null) {
            // One color per state: checked, unchecked, disabled checked, disabled unchecked
            int[] colorsList = new int[this.stateColorStates.length];
            int colorPrimary = StringUtils.getThemeColor(this, 2130968891);
            int colorSurface = StringUtils.getThemeColor(this, 2130968910);
            int colorOnSurface = StringUtils.getThemeColor(this, 2130968933);

            colorsList[0] = StringUtils.layerColor(1.0F, colorOnSurface, colorPrimary);
            colorsList[1] = StringUtils.layerColor(0.54F, colorOnSurface, colorSurface);
            // Both disabled states get the same color.
            colorsList[2] = StringUtils.layerColor(0.38F, colorOnSurface, colorSurface);
            colorsList[3] = StringUtils.layerColor(0.38F, colorOnSurface, colorSurface);
            this.materialThemeTint = new ColorStateList(this.stateColorStates, colorsList);
        }

        return this.materialThemeTint;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped when a tint already exists, so a tint from attributes or code is not replaced.
        if (this.useMaterialThemeColors && ButtonTintCompat.getTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        if (useMaterialThemeColors) {
            ButtonTintCompat.setTintList(this, this.getMaterialThemeColorsTintList());
        } else {
            // Turning this off clears any tint, including one set from attributes.
            ButtonTintCompat.setTintList(this, null);
        }
    }
}
