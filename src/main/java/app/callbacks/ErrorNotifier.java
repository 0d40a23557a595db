/*
 * Delivers a failed caption request to a CaptionErrorListener as a single CaptionError. It is
 * packaged as a Runnable so the report can be posted and run later on another thread.
 */
package app.callbacks;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

import app.captions.error.CaptionError;
import app.captions.error.CaptionErrorListener;

public final class ErrorNotifier implements Runnable {

    public final Exception exception;
    public final CaptionErrorListener listener;
    public final int mode;

    /**
     * All three fields are fixed at construction, and the listener must be non-null by the time
     * run is called.
     */
    public ErrorNotifier(final Exception e, final CaptionErrorListener subtitleSearchListener, final int mode) {
        this.mode = mode;
        this.exception = e;
        this.listener = subtitleSearchListener;
    }

    @Override
    public void run() {
        // An UnknownHostException becomes NETWORK_ERROR and a MalformedURLException becomes
        // INVALID_FILE_URL. Any other exception falls through to UNABLE_TO_PARSE_CAPTION_FILE, and
        // so does a null one, because instanceof is false for null.
        CaptionError networkError = CaptionError.NETWORK_ERROR;
        CaptionError unableToParse = CaptionError.UNABLE_TO_PARSE_CAPTION_FILE;
        CaptionError invalidFileUrl = CaptionError.INVALID_FILE_URL;
        switch (mode){
            case 0:
                if (exception instanceof UnknownHostException) {
                    listener.onError(networkError);
                } else if (exception instanceof MalformedURLException) {
                    listener.onError(invalidFileUrl);
                } else {
                    listener.onError(unableToParse);
                }
                break;

            default:
                if (exception instanceof UnknownHostException) {
                    listener.onError(networkError);
                } else if (exception instanceof MalformedURLException) {
                    listener.onError(invalidFileUrl);
                } else {
                    listener.onError(unableToParse);
                }
                break;
        }

    }
}
