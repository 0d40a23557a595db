/*
 * Runs one of two setup steps for a PlaybackProxy, chosen by mode. Mode 0 parses the spec through
 * loadSpec and reports a parse failure through notifyResult. Any other mode reads the parsed
 * config's tech list and posts the chosen tech to the main thread. Mode 0 has to come first,
 * because the other mode reads host.specParser, which loadSpec sets before it queues that step.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.dispatch.TaskRunnable;
import app.download.session.PlayerConfigParser;
import app.text.PlayerUtils;
import app.model.PlayerError;
import player.core.PlayerErrors;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONException;

public final class LoaderTask implements Runnable {
    public final int mode;
    public final PlaybackProxy owner;

    public LoaderTask(PlaybackProxy host, int mode) {
        this.mode = mode;
        this.owner = host;
    }

    @Override
    public final void run() {
        int errCode;
        PlaybackProxy host = owner;
        switch (this.mode) {
            case 0:
                try {
                    host.loadSpec();
                } catch (JSONException | IllegalArgumentException e) {
                    Exception err = e;
                    Log.getStackTraceString(err);

                    // Both caught exception types take the else branch, so the code posted here is
                    // 3106.
                    if (!(err instanceof JSONException) &&
                            !(err instanceof IllegalArgumentException) &&
                            !(err instanceof UnsupportedEncodingException)) {
                        errCode = 5130;
                    } else {
                        errCode = 3106;
                    }

                    // notifyResult posts through host.mainHandler, which must already be assigned.
                    host.notifyResult(
                            new PlayerError(errCode,
                                    PlayerErrors.getErrorMessage(errCode), -1));
                }
                break;

            default:
                try {
                    PlayerConfigParser playerConfig = host.specParser;
                    String[] techList = playerConfig.getTechList();
                    Arrays.toString(techList);
                    // "dash" is chosen only when a license server is set and supported; otherwise null is posted
                    String dash = null;
                    // Each "dash" entry is checked in turn; a JSONException while reading its
                    // license server skips to the next entry.
                    for (String usedTech : techList) {
                        if ("dash".equals(usedTech)) {
                            String licenseServer;
                            try {
                                licenseServer = playerConfig.getWidevineLicenseServer();
                            } catch (JSONException jsonException) {
                                continue;
                            }

                            if (licenseServer != null && PlayerUtils.isWidevineSupported()) {
                                dash = "dash";
                                break;
                            }
                        }
                    }

                    // The choice, which may be null, reaches the main thread through TaskRunnable.
                    // Any exception before this post is only logged, and then nothing is posted.
                    Handler handler = new Handler(Looper.getMainLooper());
                    TaskRunnable tr = new TaskRunnable(18, host, dash);
                    handler.post(tr);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
        }
    }
}
