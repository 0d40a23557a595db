package security;

/** Widevine security level a playback runs at. */
public enum SecurityLevel {
    /**
     * NOT_SET is the value when neither Widevine level applies.
     */
    L1,
    L3,
    NOT_SET
}
