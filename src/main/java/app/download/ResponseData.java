package app.download;

/**
 * The constructor takes mimeType, key and then data, unlike the field order.
 */
public final class ResponseData {
    public final byte[] payload;
    public final String mimeType;
    public final String key;
    /** payload under the name the download code reads: an offline license's key set id. */
    public final byte[] keySetId;

    public ResponseData(String mimeType, String key, byte[] data) {
        this.payload = data;
        this.mimeType = mimeType;
        this.key = key;
        this.keySetId = data;
    }
}
