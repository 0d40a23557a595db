package app.gesture;

import android.content.Context;
import android.util.Log;

import app.cast.CastMediaLoader;
import app.download.MediaSpec;
import app.download.ProxyException;
import app.download.ResponseData;

import app.license.LicenseUtils;

/**
 * Fetches an offline license and places either the response or the error in the holder's
 * DownloadTask.
 */
public final class OfflineLicenseHelper {

    public final MediaSpec request;
    public final Context context;
    public final CastMediaLoader statusHolder;
    public int retryCount = 0;

    public OfflineLicenseHelper(Context context, MediaSpec request, CastMediaLoader statusHolder) {
        this.context = context;
        this.request = request;
        this.statusHolder = statusHolder;
    }

    /** fetchLicense under the name DownloadTask calls. */
    public final void acquire() {
        fetchLicense();
    }

    /**
     * The holder's handle must be the DownloadTask, or the casts below throw.
     */
    public final void fetchLicense() {
        final CastMediaLoader result = statusHolder;
        final MediaSpec request = this.request;
        final Context context = this.context;
        try {
            final ResponseData LicenseData = LicenseUtils.acquireLicense(context, request,
                    LicenseUtils.resolveKeys(context, request));
            ((DownloadTask) result.handle).response = LicenseData;
        } catch (ProxyException proxyException) {
            final int errCode = proxyException.errorCode;
            // error codes 2036 and 2039 get a single retry
            if (this.retryCount == 0 && (errCode == 2036 ||
                    errCode == 2039)) {
                this.retryCount++;
                fetchLicense();
            } else {
                ((DownloadTask) result.handle).error = proxyException;
            }
        } catch (Exception e) {
            Log.e("OffLicHlpr", Log.getStackTraceString(e));
            ((DownloadTask) result.handle).error = new ProxyException(5130, -1, e.getMessage(), e);
        }
    }
}
