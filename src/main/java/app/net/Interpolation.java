package app.net;

/**
 * Small arithmetic helper shared by the animation code.
 */
public final class Interpolation {
    private Interpolation() {
    }

    /** Linear interpolation step: (a - b) * t + c. */
    public static float interpolate(float a, float b, float t, float c) {
        // Example: a=10, b=4, t=0.5, c=1 gives 6 * 0.5 + 1 = 4.
        return (a - b) * t + c;
    }
}
