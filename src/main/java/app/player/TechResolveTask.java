/*
 * Continues preparation for a LoadSpecPreparer in one of two modes chosen by taskType. Mode 0
 * picks a StreamType for the metadata JSON and posts the next TaskRunnable step to the main
 * handler. When it cannot, it reports a PlaybackError: 1223 for an empty tech list, 3102 for
 * unparsable JSON and 1220 when no type fits. Any other mode, such as the type 1 posted by
 * MetadataFetchTask, saves the metadata and annotation code unless the preparer was released.
 */
package app.player;

import android.util.Log;

import app.dispatch.ErrorDetail;
import app.download.session.PlayerConfigParser;
import app.player2.PlaybackInfo;
import app.tasks.TaskRunnable;
import app.text.PlayerUtils;
import player.core.PlayerErrors;

import org.json.JSONException;

public final class TechResolveTask implements Runnable {
    public final int taskType;
    public final LoadSpecPreparer owner;
    public final String annotationCode;
    /**
     * Metadata JSON that mode 0 parses for a stream type and the other modes save.
     */
    public final String metaJson;

    public TechResolveTask(LoadSpecPreparer loadSpecPreparer, String metaJson, String annotationCode, int taskType) {
        this.taskType = taskType;
        this.owner = loadSpecPreparer;
        this.metaJson = metaJson;
        this.annotationCode = annotationCode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LoadSpecPreparer loadSpecPreparer = this.owner;
        switch (this.taskType) {
            case 0:
                String metaJson = this.metaJson;
                String annotationCode = this.annotationCode;
                PlaybackInfo playbackInfo = loadSpecPreparer.config;
                Object tech;
                // The order of checks decides the type: offline-capable configs get OPEN_URL and
                // DASH load options get DASH without parsing the JSON; only the rest read the tech
                // list.
                if (PlayerUtils.canPlayOffline(playbackInfo)) {
                    tech = StreamType.OPEN_URL;
                } else if (loadSpecPreparer.loadOptions.isDash()) {
                    tech = StreamType.DASH;
                } else {
                    try {
                        PlayerConfigParser playerConfigParser = new PlayerConfigParser(metaJson);
                        if (playerConfigParser.getTechList().length == 0) {
                            ErrorDetail errorDetail = new ErrorDetail("EmptyTech", null, -1, null);
                            loadSpecPreparer.reportError(new PlaybackError(1223, PlayerErrors.getErrorMessage(1223), errorDetail));
                            return;
                        }
                        // findStreamType weighs the tech list against the config's subtitles and
                        // protocol; a null result reports 1220 below.
                        tech = LoadSpecPreparer.findStreamType(playerConfigParser, playbackInfo.subtitles, playbackInfo.protocol);
                    } catch (JSONException e) {
                        Log.getStackTraceString(e);
                        if (PlayerUtils.canPlayOffline(playbackInfo)) {
                            return;
                        }
                        String message = e.getMessage();
                        // A blank exception message falls back to the standard 3102 text, which is
                        // used as both the message and the detail.
                        if (message == null || message.isEmpty()) {
                            message = PlayerErrors.getErrorMessage(3102);
                        }
                        loadSpecPreparer.reportError(new PlaybackError(3102, message, new ErrorDetail(e.getClass().getSimpleName(), null, -1, message)));
                        return;
                    }
                }
                if (tech == null) {
                    loadSpecPreparer.reportError(new PlaybackError(1220, PlayerErrors.getErrorMessage(1220), new ErrorDetail("UnsupportedTech", null, -1, null)));
                    return;
                } else {
                    loadSpecPreparer.mainHandler.post(new TaskRunnable(loadSpecPreparer, tech, metaJson, annotationCode, 15));
                    return;
                }
            default:
                // A released preparer skips saving, so a result arriving after release is dropped.
                if (loadSpecPreparer.released) {
                    return;
                }
                loadSpecPreparer.saveMeta(this.metaJson, this.annotationCode);
                return;
        }
    }
}
