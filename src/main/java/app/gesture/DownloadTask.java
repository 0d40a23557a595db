/*
 * Acquires an offline license in the background and hands the outcome back to a DownloadTracker.
 * doInBackground takes the Context from a weak reference and runs OfflineLicenseHelper.acquire
 * with a CastMediaLoader that is given this task. The public response and error fields are
 * assigned only from outside this class. onPostExecute then reads them on the main thread. An
 * error is reported to the tracker; a response carrying a key set id is stored on the tracker and
 * download preparation continues.
 */
package app.gesture;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.media3.exoplayer.offline.DownloadHelper;

import app.cast.CastMediaLoader;
import app.download.MediaSpec;
import app.download.ProxyException;
import app.download.ResponseData;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public final class DownloadTask extends AsyncTask<Object, Object, Object> {
    public ResponseData response;
    public ProxyException error = null;
    public WeakReference contextRef;
    public final MediaSpec options;
    public final DownloadTracker tracker;
    public final DownloadHelper downloadHelper;

    public DownloadTask(Context context, MediaSpec format, DownloadTracker downloadTracker, DownloadHelper downloadHelper) {
        this.contextRef = new WeakReference<>(context);
        this.options = format;
        this.tracker = downloadTracker;
        this.downloadHelper = downloadHelper;
    }

    @Override
    public final Object doInBackground(Object... params) {
        Context context = (Context) this.contextRef.get();
        CastMediaLoader callback = new CastMediaLoader(this);
        new OfflineLicenseHelper(context, this.options, callback).acquire();
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        // The error wins over any response. A null response, or one without a key set id, produces
        // neither a report nor a download.
        ProxyException errorResponseData = this.error;
        DownloadTracker downloadTracker = this.tracker;
        if (errorResponseData != null) {
            downloadTracker.reportError(errorResponseData.code, errorResponseData.httpStatus, errorResponseData.message);
        } else {
            ResponseData responseData = this.response;
            if (responseData != null && responseData.keySetId != null) {
                // The response is stored before prepareDownload because startDownloadService reads
                // its keySetId when a license is required.
                downloadTracker.licenseResponse = responseData;
                try {
                    downloadTracker.prepareDownload(this.downloadHelper);
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                    // Code 1005 is the same code the tracker uses for its own spec failures.
                    downloadTracker.reportError(1005, -1, "Invalid spec: ".concat(e.getClass().getSimpleName()));
                }
            }
            this.contextRef = null;
        }
    }
}
