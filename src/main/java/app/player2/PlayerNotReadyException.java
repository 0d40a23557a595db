package app.player2;

/**
 * Thrown when the Player is asked for before the view has been initialised.
 */
public final class PlayerNotReadyException extends Exception {
    public PlayerNotReadyException() {
        // Fixed message; callers tell this case apart only by its type.
        super("Player not ready");
    }
}
