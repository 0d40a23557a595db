package app.captions;

/**
 * The control view's fullscreen listener as the player fragment gives it (a FragmentHolder); the
 * controls call the held fragment directly.
 */
public interface CaptionsListener {
}
