package app.player.ui;

/**
 * Marks a listener that acts on the player UI fragment it holds.
 */
public interface FragmentAware {
}
