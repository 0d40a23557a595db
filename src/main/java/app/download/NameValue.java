/*
 * Immutable name/value pair used as a DownloadSpec entry; key holds the same string as name.
 */
package app.download;

public final class NameValue {
    public final String name;
    public final String value;
    /** name under the name DownloadTracker reads. */
    public final String key;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
        this.key = name;
    }
}
