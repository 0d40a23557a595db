/*
 * Runs a media3 library service whose session wraps the ExoPlayer of one process-wide
 * PlaybackManager. onCreate registers a random session id with that shared manager, creating the
 * manager on first use under a lock on its class, and then builds the MediaLibrarySession that
 * onGetSession hands to every controller. releaseResources undoes this and passes the session id
 * back to the manager; onDestroy calls it, and onTaskRemoved calls it only in the
 * CONTINUE_PLAYBACK_ON_BACK_PRESS mode. Connections get the default commands, while most library
 * and session callbacks answer with media3's not-supported code -6 or a failed future.
 */
package com.ralronia.aegis.player.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.media3.common.MediaItem;

import player.PlaybackManager;
import app.player.SessionCallbackImpl;

import androidx.media3.common.Player;
import androidx.media3.common.Rating;
import androidx.media3.common.util.Assertions;

import androidx.media3.common.util.Util;

import androidx.media3.datasource.DataSourceBitmapLoader;

import androidx.media3.exoplayer.ExoPlayer;

import androidx.media3.session.CacheBitmapLoader;

import java.util.List;
import java.util.UUID;

import androidx.media3.session.LibraryResult;

import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.MediaLibraryService.LibraryParams;
import androidx.media3.session.MediaLibraryService.MediaLibrarySession;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSession.ConnectionResult;
import androidx.media3.session.MediaSession.ControllerInfo;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;
import androidx.media3.session.SessionResult;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class VdoPlaybackService extends MediaLibraryService implements MediaLibrarySession.Callback {
    /**
     * Shared manager taken in onCreate; releaseResources sets it back to null.
     */
    public PlaybackManager playerManager;
    /**
     * Random UUID made in onCreate; it marks this instance's entry in PlaybackManager.sessionIds
     * and is handed back to the manager on release.
     */
    public String sessionId;
    /**
     * Null until onCreate builds the session, and null again after releaseResources.
     */
    public MediaLibrarySession mediaSession = null;

    @Override
    public final IBinder onBind(Intent intent) {
        return getBinderForIntent(intent);
    }

    /**
     * A null intent gives a null binder; for any other intent both branches return super.onBind,
     * so the action check does not change the result.
     */
    public final IBinder getBinderForIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        if ("androidx.media3.session.MediaLibraryService".equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return super.onBind(intent);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Each created service gets its own id, so several instances can share the manager and
        // still be told apart.
        this.sessionId = UUID.randomUUID().toString();
        Context baseContext = getBaseContext();
        String id = this.sessionId;
        PlaybackManager manager;
        // The manager is shared by all service instances; each one registers its session id
        synchronized (PlaybackManager.class) {
            // Only the first service to get here builds the manager, using its base context; later
            // services reuse that instance.
            if (PlaybackManager.instance == null) {
                PlaybackManager.instance = new PlaybackManager(baseContext);
            }
            // Registering the id inside the lock keeps creating the manager and adding the id in
            // one step.
            PlaybackManager.sessionIds.add(id);
            manager = PlaybackManager.instance;
        }
        this.playerManager = manager;
        ExoPlayer player = manager.player;
        SessionCallbackImpl callback = new SessionCallbackImpl(manager.reporter);
        // Throws IllegalArgumentException when the shared player cannot advertise a session, so
        // onCreate fails before any session exists.
        Assertions.checkArgument(player.canAdvertiseSession());
        Bundle bundle = Bundle.EMPTY;
        ImmutableList items = ImmutableList.of();
        // CacheBitmapLoader wraps DataSourceBitmapLoader, so a repeated artwork request can reuse
        // the last decoded bitmap instead of loading it again.
        CacheBitmapLoader loader = new CacheBitmapLoader(new DataSourceBitmapLoader(this));
        // The session keeps the play button visible when playback is suppressed and sends periodic
        // position updates to controllers.
        this.mediaSession = new MediaLibrarySession.Builder(this, player, callback).setId("").setCustomLayout(items)
                .setExtras(bundle).setSessionExtras(bundle).setBitmapLoader(loader).setShowPlayButtonIfPlaybackIsSuppressed(true)
                .setPeriodicPositionUpdateEnabled(true).setLibraryErrorReplicationMode(1).build();
    }

    @Override
    public final MediaLibrarySession onGetSession(ControllerInfo controllerInfo) {
        return this.mediaSession;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only this mode stops the service when the user removes the task; in any other mode the
        // service and the shared player keep running.
        if (this.playerManager.playbackMode.equals("CONTINUE_PLAYBACK_ON_BACK_PRESS")) {
            stopSelf();
            releaseResources();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Can be called more than once: both fields are nulled, so a second call skips both releases.
     * The manager is released before the session.
     */
    public final void releaseResources() {
        PlaybackManager playbackManager = this.playerManager;
        if (playbackManager != null) {
            playbackManager.release(getBaseContext(), this.sessionId);
        }
        this.playerManager = null;
        MediaSession session = this.mediaSession;
        if (session != null) {
            try {
                session.release();
            } catch (Exception e) {
                // failures while releasing the session are ignored
            }
            this.mediaSession = null;
        }
    }

    @Override
    public final ListenableFuture<SessionResult> onCustomCommand(MediaSession session, ControllerInfo controller, SessionCommand command, Bundle args) {
        // Every custom command is refused with -6, the not-supported result.
        return Futures.immediateFuture(new SessionResult(-6));
    }

    @Override
    public final ListenableFuture<MediaSession.MediaItemsWithStartPosition> onPlaybackResumption(MediaSession session, ControllerInfo controller) {
        // No queue is offered for resumption, so resume requests from controllers fail.
        return Futures.immediateFailedFuture(new UnsupportedOperationException());
    }

    @Override
    public final void onPostConnect(MediaSession session, ControllerInfo controller) {
    }

    @Override
    public final ConnectionResult onConnect(MediaSession session, ControllerInfo controller) {
        // Every controller is accepted with the default player commands. The library command set
        // is granted only for a library session, which is what onCreate builds.
        Player.Commands playerCommands = ConnectionResult.DEFAULT_PLAYER_COMMANDS;
        SessionCommands sessionCommands = session instanceof MediaLibrarySession
                ? ConnectionResult.DEFAULT_SESSION_AND_LIBRARY_COMMANDS : ConnectionResult.DEFAULT_SESSION_COMMANDS;
        return ConnectionResult.accept(sessionCommands, playerCommands);
    }

    @Override
    public final ListenableFuture<LibraryResult<MediaItem>> onGetItem(MediaLibrarySession mediaSession, ControllerInfo controller, String query) {
        // Always fails with -6; onSubscribe depends on this result.
        return Futures.immediateFuture(LibraryResult.ofError(-6));
    }

    @Override
    public final ListenableFuture<SessionResult> onSetRating(MediaSession session, ControllerInfo controller, Rating rating) {
        return Futures.immediateFuture(new SessionResult(-6));
    }

    @Override
    public final ListenableFuture<SessionResult> onSetRating(MediaSession session, ControllerInfo controller, String mediaId, Rating rating) {
        return Futures.immediateFuture(new SessionResult(-6));
    }

    @Override
    public final ListenableFuture<LibraryResult<Void>> onSearch(MediaLibrarySession session, ControllerInfo controller, String query, LibraryParams params) {
        return Futures.immediateFuture(LibraryResult.ofError(-6));
    }

    @Override
    public final ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> onGetSearchResult(MediaLibrarySession session, ControllerInfo controller, String query, int page, int pageSize, LibraryParams params) {
        return Futures.immediateFuture(LibraryResult.ofError(-6));
    }

    @Override
    public final ListenableFuture<LibraryResult<MediaItem>> onGetLibraryRoot(MediaLibrarySession session, ControllerInfo controller, LibraryParams params) {
        return Futures.immediateFuture(LibraryResult.ofError(-6));
    }

    @Override
    public final ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> onGetChildren(MediaLibrarySession session, ControllerInfo controller, String parentId, int page, int pageSize, LibraryParams params) {
        return Futures.immediateFuture(LibraryResult.ofError(-6));
    }

    @Override
    public final ListenableFuture<LibraryResult<Void>> onSubscribe(MediaLibrarySession session, ControllerInfo controller, String path, LibraryParams params) {
        // Subscribing resolves the item first: success would give a void result with the same
        // params, but since onGetItem always yields -6, every subscribe ends in error -6.
        return Util.transformFutureAsync(onGetItem(session, controller, path), result -> Futures.immediateFuture(result.resultCode == LibraryResult.RESULT_SUCCESS ? LibraryResult.ofVoid(params) : LibraryResult.ofError(result.resultCode)));
    }

    @Override
    public final ListenableFuture<LibraryResult<Void>> onUnsubscribe(MediaLibrarySession session, ControllerInfo controller, String id) {
        // Unsubscribing always succeeds, even for ids that were never subscribed.
        return Futures.immediateFuture(LibraryResult.ofVoid());
    }

    @Override
    public final ListenableFuture<MediaSession.MediaItemsWithStartPosition> onSetMediaItems(MediaSession session, ControllerInfo controller, List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
        // Items are resolved through onAddMediaItems, then wrapped with the caller's start index
        // and position unchanged.
        return Util.transformFutureAsync(onAddMediaItems(session, controller, mediaItems), items -> Futures.immediateFuture(new MediaSession.MediaItemsWithStartPosition(items, startIndex, startPositionMs)));
    }

    @Override
    public final ListenableFuture<List<MediaItem>> onAddMediaItems(MediaSession session, ControllerInfo controller, List<MediaItem> list) {
        // Uses the interface's default resolution of added items.
        return MediaLibrarySession.Callback.super.onAddMediaItems(session, controller, list);
    }

    public final void onReady() {
    }

    public final void onClear() {
    }

    public final void onRefresh() {
    }

    public final void onIdle() {
    }
}
