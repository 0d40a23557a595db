package config;

import android.content.Context;

/**
 * Inputs of a Play Integrity verdict for a licence request: the context, the tag sent back as the
 * verdict's nonce, the playback token (a JWT's payload segment becomes the request hash), and the
 * cloud project number (value; integrityKey is the same setting as LicenseFetcher checks it).
 */
public final class IntegrityConfig {
    public final Context context;
    public final String tag;
    public final String token;
    public final String value;
    public final String integrityKey;

    /**
     * Values are stored as given, without null checks.
     */
    public IntegrityConfig(Context context, String tag, String token, String value, String integrityKey) {
        this.context = context;
        this.tag = tag;
        this.token = token;
        this.value = value;
        this.integrityKey = integrityKey;
    }

    /** The licence request's form: the token is also the tag, the cloud id both value and key. */
    public IntegrityConfig(Context context, String token, String integrityCloudId) {
        // For example, token "t" and id "42" give tag "t", token "t", and value and integrityKey
        // both "42".
        this(context, token, token, integrityCloudId, integrityCloudId);
    }
}
