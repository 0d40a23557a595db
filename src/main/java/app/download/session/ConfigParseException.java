/*
 * Checked exception that carries a class name as its message, plus the cause.
 */
package app.download.session;

public final class ConfigParseException extends Exception {
    public ConfigParseException(String className, Exception cause) {
        super(className, cause);
    }
}
