/*
 * Holds the state of one playback setup: the raw spec, the token, the handlers and the parsed
 * config that LoaderTask reads. loadSpec parses the spec and hands tech selection to a LoaderTask
 * on a short-lived thread. Results and errors reach the main thread through mainHandler.
 * encodePlaybackInfo builds the Base64 payload that pairs the token with the playback info.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import app.dispatch.TaskRunnable;
import app.download.session.PlayerConfigParser;
import app.text.PlayerUtils;
import app.model.PlayerError;
import app.downloadstatus.OptionsCallback;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackProxy {
    public String token;
    public String playbackInfo;
    public PlayerConfigParser specParser;
    /** specParser under the name ManifestCallback reads. */
    public PlayerConfigParser metadata;
    public OptionsCallback currentSession = null;
    public final HandlerThread workerThread;
    public final Handler workerHandler;
    public Handler mainHandler;
    public String spec;
    public Context context;
    public String userAgent;
    public PlaybackProxy() {
        // The worker looper starts here, and release is what stops it.
        workerThread = new HandlerThread("OpF");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Puts the token under "jwt" when PlayerUtils.isJwtToken accepts it and under "otp" otherwise;
     * a null token throws IllegalArgumentException before anything is encoded.
     */
    public static String encodePlaybackInfo(String playbackInfo, String token) throws UnsupportedEncodingException, JSONException {
        JSONObject object = new JSONObject();
        if (token != null && PlayerUtils.isJwtToken(token)) {
            object.put("jwt", token);
        } else if (token != null) {
            object.put("otp", token);
        } else {
            throw new IllegalArgumentException();
        }

        object.put("playbackInfo", playbackInfo);
        // One line with no newlines, using '-' and '_' in place of '+' and '/'.
        return Base64.encodeToString(object.toString().getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * mainHandler is not set by the constructor, so it must be assigned before any result is
     * reported.
     */
    public final void notifyResult(PlayerError error) {
        mainHandler.post(new TaskRunnable(17, this, error));
    }

    /** notifyResult under the name ManifestCallback calls. */
    public final void onError(PlayerError error) {
        notifyResult(error);
    }

    /**
     * spec must be set first, because a parse failure throws before any thread starts. quitSafely
     * still lets the task already posted run and then ends the thread, so each call uses one
     * thread for one task.
     */
    public final void loadSpec() throws JSONException {
        this.specParser = new PlayerConfigParser(this.spec);
        this.metadata = this.specParser;
        HandlerThread thread= new HandlerThread("bgThread");
        thread.start();

        Handler handler= new Handler(thread.getLooper());
        Runnable techTask = new LoaderTask(this, 1);
        handler.post(techTask);

        thread.quitSafely();
    }

    /**
     * Drops the session and stops the worker looper; messages still queued on workerHandler are
     * discarded, and later posts to it are not run.
     */
    public final synchronized void release() {
        this.currentSession = null;
        this.workerThread.quit();
    }
}
