package app.dispatch;

import java.io.Serializable;

/**
 * Details of one playback error: the stage (error type) it happened in, the URL or other info it
 * concerns, the HTTP status (-1 when none), a free-text description, and whether it was already
 * handled (reported to the listeners).
 */
public final class ErrorDetail implements Serializable {
    public final String stage;
    public final String info;
    public final int statusCode;
    public final String details;
    public final boolean handled;
    // The same values under the names the integrity report (PlayIntegrityHelper.buildResult) reads.
    public final String name;
    public final String url;
    public final int code;
    public final String description;
    public final boolean muted;

    /**
     * Here statusCode comes third; in the five-argument form it comes first. Errors built this way
     * are never marked handled.
     */
    public ErrorDetail(String stage, String info, int statusCode, String details) {
        this(statusCode, stage, info, details, false);
    }

    /**
     * Each alias field is set from the same argument as its pair, so the two names always agree.
     */
    public ErrorDetail(int statusCode, String stage, String info, String details, boolean handled) {
        this.statusCode = statusCode;
        this.stage = stage;
        this.info = info;
        this.details = details;
        this.handled = handled;
        this.name = stage;
        this.url = info;
        this.code = statusCode;
        this.description = details;
        this.muted = handled;
    }

    @Override
    public String toString() {
        return "ErrorDetail{stage=" + stage + ", info=" + info + ", statusCode=" + statusCode + ", handled=" + handled + ", details=" + details + "}";
    }
}
