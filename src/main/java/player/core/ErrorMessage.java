/*
 * Wraps one error text, the value type of the override map PlayerErrors reads.
 */
package player.core;

public final class ErrorMessage {
    public final String message;

    public ErrorMessage(String msg) {
        this.message = msg;
    }
}
