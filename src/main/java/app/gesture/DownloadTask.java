package app.gesture;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.download.LicenseError;
import app.download.LicenseResponse;
import app.download.VideoOptionsDialog;
import app.license.LicenseCallback;

import b2.j_2;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * Acquires an offline DRM license in the background and resumes the tracker's download preparation
 * on the main thread.
 */
public final class DownloadTask extends AsyncTask<Object, Object, Object> {
    public LicenseResponse response;
    public LicenseError error = null;
    /**
     * A weak reference keeps the pending task from holding the context alive.
     */
    public WeakReference contextRef;
    public final VideoOptionsDialog options;
    public final DownloadTracker tracker;
    public final j_2 downloadHelper;

    public DownloadTask(Context context, VideoOptionsDialog format, DownloadTracker downloadTracker, j_2 downloadHelper) {
        this.contextRef = new WeakReference<>(context);
        this.options = format;
        this.tracker = downloadTracker;
        this.downloadHelper = downloadHelper;
    }

    @Override
    public final Object doInBackground(Object... params) {
        Context context = (Context) this.contextRef.get();
        LicenseCallback callback = new LicenseCallback(this);
        // LicenseCallback is expected to fill response or error before acquire returns, because
        // both are read in onPostExecute.
        new OfflineLicenseHelper(context, this.options, callback).acquire();
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        LicenseError errorResponseData = this.error;
        DownloadTracker downloadTracker = this.tracker;
        // A reported error wins over a response. A response without a key set id is dropped and
        // gives no error report.
        if (errorResponseData != null) {
            downloadTracker.reportError(errorResponseData.code, errorResponseData.httpStatus, errorResponseData.message);
        } else {
            LicenseResponse responseData = this.response;
            if (responseData != null && responseData.keySetId != null) {
                downloadTracker.licenseResponse = responseData;
                try {
                    downloadTracker.prepareDownload(this.downloadHelper);
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
            }
            // The context reference is cleared only on the non-error path.
            this.contextRef = null;
        }
    }
}
