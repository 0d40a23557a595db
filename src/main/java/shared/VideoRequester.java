package shared;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.download.LoaderTask;
import app.download.PlaybackProxy;
import app.gesture.CallbackHandler;
import app.gesture.DownloadUtils;
import app.model.PlayerError;
import app.tasks.TaskRunnable;
import player.core.FetchListener;
import player.core.MetaFetcher;
import player.core.PlayerErrors;

/**
 * Gets the download options of one video for the option selector: fetches its meta (tasks
 * TaskRunnable default kind), then hands the meta to a PlaybackProxy, whose DASH preparation ends
 * in the callback's onOptionsReceived, or onOptionsNotReceived on any failure.
 */
public final class VideoRequester implements FetchListener {
    public final Context context;
    public String apiToken;
    public final MetaFetcher fetcher;
    public final FetchListener listener;
    public String token;
    public String playbackInfo;
    public CallbackHandler callback;

    public VideoRequester(Context context) {
        // The application context, so the fetcher and the proxies keep no activity alive.
        this.context = context.getApplicationContext();
        this.fetcher = new MetaFetcher(this.context);
        this.listener = this;
    }

    /**
     * Must run on a thread with a Looper: the meta answer comes back on it. idOrToken is what the
     * proxy decodes the video id from (the playbackInfo, or a token built from the id); extra is
     * the player id of the meta path, if any.
     */
    public final void request(String token, String videoId, String idOrToken, String extra, String apiToken, CallbackHandler callback) {
        this.token = token;
        this.playbackInfo = idOrToken;
        this.apiToken = apiToken;
        this.callback = callback;
        // run() is called directly, not on a new thread.
        new TaskRunnable(this, videoId, extra, null, 18).run();
    }

    @Override
    public final void onTiming(String body, long elapsedMs, String url) {
        // Each meta answer gets a new proxy filled from the fields request stored. A second
        // request before the answer overwrites them.
        PlaybackProxy proxy = new PlaybackProxy();
        proxy.context = context;
        proxy.mainHandler = new Handler(Looper.getMainLooper());
        proxy.spec = body;
        proxy.playbackInfo = playbackInfo;
        proxy.token = token;
        proxy.userAgent = DownloadUtils.userAgent;
        proxy.currentSession = callback;
        // The load is posted to the proxy's worker handler, so this method returns at once.
        proxy.workerHandler.post(new LoaderTask(proxy, 0));
    }

    @Override
    public final void onError(int code, String message, Throwable throwable, String url) {
        // HTTP 4xx and 5xx answers and network failures, as the cast meta fetch reports them.
        int errorCode = code >= 500 ? 5123 : (code >= 400 ? 5122 : 5124);
        PlayerError error = new PlayerError(errorCode, PlayerErrors.getErrorMessage(errorCode), code);
        // Whatever thread reports the failure, the callback runs on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onOptionsNotReceived(error));
    }

    @Override
    public final void onStatus(int code, String message, boolean success) {
    }
}
