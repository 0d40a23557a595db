/*
 * Sources of a user action, each with a display label, which toString returns, and a numeric code.
 */
package app.offline;

public enum ActionSource {
    SEEK("Seek", 3),
    SEARCH("Search", 2),
    CLICK("Click", 1),
    DEFAULT("None", 0);

    public final String label;
    public final int code;

    ActionSource(String label, int code) {
        this.label = label;
        this.code = code;
    }

    @Override
    public final String toString() {
        return label;
    }
}
