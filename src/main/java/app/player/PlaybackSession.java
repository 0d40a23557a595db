/*
 * Ties one PlaybackInfo to a LoadSpecPreparer and, once set, a BaseVdoPlayer, so PlayerDelegate
 * can create, hold and tear down a single playback. The constructor checks whether the shared
 * media3 engine already has this exact media ready and passes that flag to the preparer. release
 * shuts down the preparer's listeners and queued work, then stops and releases the player.
 */
package app.player;

import android.content.Context;

import app.download.DownloadDatabase;
import app.player2.PlaybackInfo;
import app.player2.PlaybackSnapshot;
import app.util.DrmUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import player.core.MetaFetcher;

public final class PlaybackSession {
    public ParsedRequest request;
    public StreamType streamType;
    public final PlaybackInfo playbackInfo;
    public final LoadSpecPreparer preparer;
    public BaseVdoPlayer player;
    public app.download.session.PlaybackSession mediaSource;

    public PlaybackSession(String str, PlaybackInfo playbackInfo, Player playerEngine, PlaybackSnapshot playbackSnapshot, Context context, PlayerDelegate playerDelegate) {
        // Stays false unless the engine's current item yields init params equal to playbackInfo
        // while the engine is in STATE_READY.
        boolean alreadyLoaded = false;
        this.playbackInfo = playbackInfo;
        MediaItem currentMedia = playerEngine.getCurrentMediaItem();
        if (currentMedia != null) {
            PlaybackInfo tag = DrmUtils.toInitParams(currentMedia);
            // the engine is already ready with this very media
            if (tag != null && playerEngine.getPlaybackState() == Player.STATE_READY && tag.equals(playbackInfo)) {
                alreadyLoaded = true;
            }
        }
        this.preparer = new LoadSpecPreparer(context, str, playbackInfo, playbackSnapshot, alreadyLoaded, DownloadDatabase.getInstance(context), playerDelegate);
    }

    public final void release() {
        // Teardown order: mark the preparer released, unregister its broadcast receiver, detach
        // the metadata listener and quit its thread under the fetcher's lock, drop queued handler
        // work, and only then stop and release the player.
        LoadSpecPreparer loadSpecPreparer = this.preparer;
        loadSpecPreparer.released = true;
        LocalBroadcastManager.getInstance(loadSpecPreparer.context).unregisterReceiver(loadSpecPreparer.receiver);
        MetaFetcher metaFetcher = loadSpecPreparer.metaFetcher;
        synchronized (metaFetcher) {
            metaFetcher.listener = null;
            metaFetcher.thread.quit();
        }
        loadSpecPreparer.handler.removeCallbacksAndMessages(null);
        BaseVdoPlayer basePlayer = this.player;
        if (basePlayer != null) {
            basePlayer.stop();
            basePlayer.skipPrepare = true;
            basePlayer.release2();
        }
    }
}
