/*
 * Maps an animation input to an output by reading a table of evenly spaced samples and blending
 * the two samples around the input; inputs at or past either end return exactly 0 or 1.
 */
package app.animation;

import android.view.animation.Interpolator;

import app.net.Interpolation;

public abstract class LookupTableInterpolator implements Interpolator {

    public final float[] values;
    public final float step;


    public LookupTableInterpolator(float[] values) {
          this.values = values;
          // Spacing between samples on the input axis; for example, five samples give 0.25.
          this.step = 1.0F / (values.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1.0F) {
            return 1.0F;
        } else if (input <= 0.0F) {
            return 0.0F;
        } else {
            final float[] values = this.values;
            int position = (int)((values.length - 1) * input);
            int lastStart = values.length - 2;
            // Caps the index so index + 1 stays inside the table. With five samples and input 0.6:
            // position 2, offset 0.1, fraction 0.4, blending values[2] and values[3].
            int minimum = Math.min(position, lastStart);
            float step = this.step;
            float offset = input - minimum * step;
            float fraction = offset / step;
            float current = values[minimum];
            float next = values[minimum + 1];
            // Interpolate linearly between the two nearest table entries.
            return Interpolation.interpolate(next, current, fraction, current);
        }
    }
}
