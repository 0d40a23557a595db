package app.captions;

/**
 * Told the visibility (View.VISIBLE, GONE...) of the control panel each time it changes.
 */
public interface ControllerVisibilityListener {
    /**
     * Gets only the new visibility, not the previous one.
     */
    void onVisibilityChanged(int visibility);
}
