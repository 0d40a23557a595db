package app.event;

/**
 * IntegrityInfo under the name PlayIntegrityHelper builds it by; LicenseFetcher reads it as an
 * IntegrityInfo.
 */
public final class IntegrityResult extends IntegrityInfo {

    public IntegrityResult(int failReason, String token, String nonce, String errorJson, boolean skipped) {
        super(failReason, token, nonce, errorJson, skipped);
    }
}
