package app.captions;

/**
 * The seek bar's listener; the bar hands its events to the ControlsClickListener behind it.
 */
public interface ControlListener {
}
