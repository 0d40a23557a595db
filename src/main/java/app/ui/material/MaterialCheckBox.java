/*
 * A Material-themed radio button. The constructor wraps the context in the Material radio style
 * overlay, then applies any buttonTint attribute and reads the useMaterialThemeColors flag. When
 * that flag is set and no tint exists on attach, a lazily built tint from theme colors is applied;
 * setUseMaterialThemeColors(false) clears the tint.
 */
package app.ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import androidx.core.widget.CompoundButtonCompat;
import ui.attrs.AttrIds;
import util.ManifestUris;

import com.google.android.material.R;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public final class MaterialCheckBox extends AppCompatRadioButton {
    /**
     * Rows line up by index with the colors built below; a negative attribute means that state is
     * absent.
     */
    public static final int[][] stateColorStates = new int[][]{new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public ColorStateList materialThemeTint;
    public boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        // The overlay wrap happens before super, so getContext() below returns the themed context
        // used to read attributes.
        super(MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attrs);
        Context context2 = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(context2, attrs, R.styleable.MaterialRadioButton, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

        // An explicit tint here makes onAttachedToWindow skip the theme colors.
        if (attributes.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context2, attributes, R.styleable.MaterialRadioButton_buttonTint));
        }

        this.useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so theme colors are read only on the first call.
        if (this.materialThemeTint == null) {
            // One color per state: checked, unchecked, disabled checked, disabled unchecked
            int[] colorsList = new int[this.stateColorStates.length];
            int colorPrimary = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            // Each layer call draws its second color at the given alpha over the colorSurface
            // value: colorControlActivated at full opacity, colorOnSurface at 0.54, colorOnSurface
            // at 0.38 for both disabled rows.
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorSurface);

            colorsList[0] = MaterialColors.layer(colorOnSurface, colorPrimary, 1.0F);
            colorsList[1] = MaterialColors.layer(colorOnSurface, colorSurface, 0.54F);
            colorsList[2] = MaterialColors.layer(colorOnSurface, colorSurface, 0.38F);
            colorsList[3] = MaterialColors.layer(colorOnSurface, colorSurface, 0.38F);
            this.materialThemeTint = new ColorStateList(this.stateColorStates, colorsList);
        }

        return this.materialThemeTint;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Defers theme colors to attach time and only fills an empty tint, so an XML buttonTint is
        // kept.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, this.getMaterialThemeColorsTintList());
        } else {
            // Turning the flag off removes the tint entirely, including one that came from
            // buttonTint.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
