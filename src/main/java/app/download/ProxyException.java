/*
 * Exception carrying a code, a sub-code and a detail text, also exposed as errorCode, httpStatus
 * and message.
 */
package app.download;

public final class ProxyException extends Exception {
    public final int code;
    public final int subCode;
    public final String detail;
    /** The same values under the names the license callers read. */
    public final int errorCode;
    public final int httpStatus;
    public final String message;

    public ProxyException(int code, int subCode, String detail, Exception cause) {
        // The message lists the three values in brackets, e.g. (3, 404, "denied") gives "[3, 404,
        // denied]".
        super(new StringBuilder().append("[").append(code).append(", ").append(subCode).append(", ").append(detail).append("]").toString(), cause);

        this.code = code;
        this.subCode = subCode;
        this.detail = detail;
        this.errorCode = code;
        this.httpStatus = subCode;
        this.message = detail;
    }
}
