/*
 * Handles the result of a DownloadHelper's preparation. On failure it maps the IOException to a
 * PlayerError code. On success it collects the usable tracks of the first period, gathers metadata
 * from listener and posts a DownloadItem to listener.mainHandler. The context, listener and
 * mediaId fields must be set before the helper calls back: both paths read listener, and the
 * success path also reads context and mediaId. Any JSON, I/O or argument failure while building
 * the item goes to listener.onError instead of being thrown.
 */
package app.download;

import android.content.Context;
import android.util.Log;

import drm.DrmUtils;
import app.download.state.DownloadItem;
import app.model.DrmConfig;
import app.model.PlayerError;
import app.model.TrackInfo;
import java.util.Iterator;
import app.dispatch.TaskRunnable;
import app.text.PlayerUtils;
import player.core.PlayerErrors;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.offline.DownloadHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a loaded manifest into a DownloadItem for listener, or reports a PlayerError.
 */
public final class ManifestCallback implements DownloadHelper.Callback {
    public Context context;
    public PlaybackProxy listener;
    public String mediaId;

    @Override
    public final void onPrepareError(DownloadHelper downloadHelper, IOException e) {
        onError(e);
    }

    /**
     * An UnsupportedEncodingException maps to code 3106 and any other IOException to 5130. The
     * message text comes from PlayerErrors.getMessage for the same code, and the last argument is
     * always -1.
     */
    public final void onError(IOException e) {
        Log.getStackTraceString(e);
        int code;
        if (e instanceof UnsupportedEncodingException) {
            code = 3106;
        } else {
            code = 5130;
        }
        listener.onError(new PlayerError(code, PlayerErrors.getMessage(code), -1));
    }

    @Override
    public final void onPrepared(DownloadHelper manifestData) {
        ArrayList trackHolders = new ArrayList();
        manifestData.getPeriodCount();
        int trackIndex = 0;
        // Only period 0 is read. trackIndex counts groups and grows once per group even when every
        // format in it is skipped, so it matches the group's position in the list.
        for (Iterator<Tracks.Group> iterator = manifestData.getTracks(0).getGroups().listIterator(0); iterator.hasNext(); ) {
            final Tracks.Group track = iterator.next();
            final TrackGroup group = track.getMediaTrackGroup();
            final int type = group.type;
            for (int gi = 0; gi < group.length; gi++) {
                final Format format = group.getFormat(gi);
                // In media3, track type 3 is text and 2 is video. Text formats without a label are
                // dropped, and so are video formats whose width is not positive.
                if ((type == 3) && format.label == null) continue;
                if ((type == 2) && format.width <= 0) continue;
                TrackInfo trackInfo = PlayerUtils.createTextTrack(trackIndex,
                        group.id, gi, type, format);
                // The TrackInfo is built before this check, so a video format that DrmUtils
                // rejects is created and then discarded. Formats of other types skip the check.
                if (type == 2 && !DrmUtils.isSupported(context, format)) continue;
                trackHolders.add(trackInfo);
            }
            trackIndex++;
        }
        TrackList trackList=new TrackList(( TrackInfo[] ) trackHolders.toArray(new TrackInfo[0]));
        try {
            String manifestUrl = PlayerUtils.appendQuery(listener.metadata.getBaseUrl(),
                    PlaybackProxy.encodePlaybackInfo(listener.playbackInfo, listener.token));
            String title = listener.metadata.getTitle();
            String posterUrl;
            try {
                String[] posterUrls = listener.metadata.getPosterUrls();
                if (posterUrls.length > 0) {
                    posterUrl = posterUrls[0];
                } else {
                    posterUrl = null;
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
                posterUrl = null;
            }
            // If filtering left no tracks, code 3108 is reported and nothing is posted.
            if (trackList.tracks.length == 0) {
                listener.onError(new PlayerError(3108, PlayerErrors.getMessage(3108), -1));
            } else {
                String videoId = PlayerUtils.decodeVideoId(listener.playbackInfo);
                DrmConfig drmConfig = new DrmConfig(3, videoId, listener.specParser.getTitle(),
                        listener.specParser.getDescription(), listener.specParser.getDurationMs());
                // The keys "token", "videoId" and "playbackInfo" are the same ones
                // PlaybackLoader's constructor reads from its token JSON.
                String tokenJson = new JSONObject().put("token", listener.token).put("videoId", videoId)
                        .put("playbackInfo", listener.playbackInfo).toString();
                ArrayList captions = new ArrayList();
                listener.metadata.addCaptionsTo(captions);
                ArrayList chapters = new ArrayList();
                listener.metadata.addChaptersTo(chapters);
                DownloadItem downloadInfo = new DownloadItem(videoId, drmConfig, trackList.tracks,
                        listener.spec, mediaId, posterUrl, manifestUrl, title, tokenJson, captions,
                        chapters, null);
                // The result is delivered by posting to listener.mainHandler rather than by a
                // direct call.
                listener.mainHandler.post(new TaskRunnable(19, listener, downloadInfo));
            }
        } catch (JSONException | IOException | IllegalArgumentException e) {
            Log.getStackTraceString(e);
            int code;
            // JSONException, IllegalArgumentException and UnsupportedEncodingException map to
            // 3106, and other IOExceptions to 5130, the same split that onError uses.
            if (!(e instanceof JSONException) && !(e instanceof IllegalArgumentException)
                    && !(e instanceof UnsupportedEncodingException)) {
                code = 5130;
            } else {
                code = 3106;
            }
            listener.onError(new PlayerError(code, PlayerErrors.getMessage(code), -1));
        }
    }

}
