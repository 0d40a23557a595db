package app.player;

import android.content.Context;

import app.download.DownloadDatabase;
import app.player2.PlaybackInfo;
import app.player2.PlaybackSnapshot;
import app.text.PlayerUtils;
import broadcast.LocalBroadcast;
import config.SessionConfig;
import engine.MediaSource;
import engine.PlayerEngine;
import player.core.MetaFetcher;
import tags.MediaTag;

/**
 * Holds one playback request: the info it plays, the preparer that loads it, and the stream player
 * built for it.
 */
public final class PlaybackSession {
    public ParsedRequest request;
    public StreamType streamType;
    public final PlaybackInfo playbackInfo;
    public final LoadSpecPreparer preparer;
    public BaseStreamPlayer player;
    public SessionConfig config;

    public PlaybackSession(String str, PlaybackInfo playbackInfo, PlayerEngine playerEngine, PlaybackSnapshot playbackSnapshot, Context context, PlayerDelegate playerDelegate) {
        boolean alreadyLoaded = false;
        this.playbackInfo = playbackInfo;
        char[] chars = PlayerUtils.CHARS;
        MediaSource currentMedia = playerEngine.getCurrentMedia();
        if (currentMedia != null) {
            boolean noTitle = playbackInfo.title == null;
            MediaTag tag = PlayerUtils.getTag(currentMedia);
            // the engine is already ready with this very media
            if (tag != null && playerEngine.getPlaybackState() == 3 && tag.untitled == noTitle && ((PlaybackInfo) tag.info).equals(playbackInfo)) {
                alreadyLoaded = true;
            }
        }
        // The alreadyLoaded flag is passed on so the preparer can build on the media the engine
        // already holds.
        this.preparer = new LoadSpecPreparer(context, str, playbackInfo, playbackSnapshot, alreadyLoaded, DownloadDatabase.getInstance(context), playerDelegate);
    }

    /**
     * Order matters: the preparer is flagged released before its receiver, fetcher thread and
     * handler are torn down, and the player is stopped before it is released.
     */
    public final void release() {
        LoadSpecPreparer loadSpecPreparer = this.preparer;
        loadSpecPreparer.released = true;
        LocalBroadcast.getInstance(loadSpecPreparer.context).unregisterReceiver(loadSpecPreparer.receiver);
        MetaFetcher metaFetcher = loadSpecPreparer.metaFetcher;
        // The callback is cleared under the fetcher's lock, so no result reaches this session once
        // the thread quits.
        synchronized (metaFetcher) {
            metaFetcher.callback = null;
            metaFetcher.thread.quit();
        }
        loadSpecPreparer.handler.removeCallbacksAndMessages(null);
        BaseStreamPlayer basePlayer = this.player;
        if (basePlayer != null) {
            basePlayer.stop();
            basePlayer.priority = true;
            basePlayer.release2();
        }
    }
}
