/*
 * Stream kinds, each paired with the protocol string it is known by.
 */
package app.player;

public enum StreamType {
    DASH("dash"),
    HLSE("hlse"),
    H6("h6"),
    LIVE01("live-01"),
    OPEN_URL("url");

    public final String protocol;

    StreamType(String protocol) {
        this.protocol = protocol;
    }
}
