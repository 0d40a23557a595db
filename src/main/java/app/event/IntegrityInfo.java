package app.event;

/**
 * Outcome of a Play Integrity verdict request: the token and its nonce on success, or the failure
 * code and its JSON detail with skipped set, for the licence request body.
 */
public class IntegrityInfo {
    public final int failReason;
    public final String token;
    public final String nonce;
    public final String errorJson;
    public final boolean skipped;

    public IntegrityInfo(int failReason, String token, String nonce, String errorJson, boolean skipped) {
        this.failReason = failReason;
        this.token = token;
        this.nonce = nonce;
        this.errorJson = errorJson;
        this.skipped = skipped;
    }
}
