package app.cast;

/**
 * The host of a cast card: told when the user opens the cast controls from the card.
 */
public interface CastVideoPlayerListener {
    void onCastControlsOpened();
}
