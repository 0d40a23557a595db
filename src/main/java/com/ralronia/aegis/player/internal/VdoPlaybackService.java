package com.ralronia.aegis.player.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import lists.MediaItemSpec;

import player.PlaybackManager;
import app.player.SessionCallbackImpl;

import media.DownloadJob;
import media.PlayerCommands;
import media.Rating;

import futures.AsyncResult;
import futures.ChainedResult;
import futures.FailedResult;
import futures.ImmediateResult;

import tasks.HttpMethods;

import async.FutureChains;

import checks.Checks;

import java.util.List;
import java.util.UUID;

import dialogs.VideoOptionsDialog;

import dispatch.BrowseParams;
import dispatch.BrowseResult;
import dispatch.CachingLoader;
import dispatch.CommandRequest;
import dispatch.CommandResult;
import dispatch.ConnectionResult;
import dispatch.ControllerInfo;
import dispatch.LibraryCallback;
import dispatch.LibraryServiceBase;
import dispatch.LibrarySession;
import dispatch.Session;
import dispatch.SessionCommandSet;
import dispatch.StartPositionFunction;
import dispatch.SubscribeFunction;

import utils.StringUtils;

/**
 * Media library service that only creates and releases the shared playback session; every browse,
 * search, rating and custom command answers with an error code.
 */
public class VdoPlaybackService extends LibraryServiceBase implements LibraryCallback {
    public PlaybackManager playerManager;
    public String sessionId;
    public LibrarySession mediaSession = null;

    @Override
    public final IBinder onBind(Intent intent) {
        return getBinderForIntent(intent);
    }

    /**
     * A null intent yields no binder; only the library service action gets the session binder, any
     * other action goes to the base service.
     */
    public final IBinder getBinderForIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        if ("androidx.media3.session.MediaLibraryService".equals(intent.getAction())) {
            return getServiceBinder();
        }
        return super.onBind(intent);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // A fresh id per service instance, so release can remove only this instance's registration
        // from the shared manager.
        this.sessionId = UUID.randomUUID().toString();
        Context baseContext = getBaseContext();
        String id = this.sessionId;
        PlaybackManager manager;
        // The manager is shared by all service instances; each one registers its session id
        synchronized (PlaybackManager.class) {
            if (PlaybackManager.instance == null) {
                PlaybackManager.instance = new PlaybackManager(baseContext);
            }
            PlaybackManager.sessionIds.add(id);
            manager = PlaybackManager.instance;
        }
        this.playerManager = manager;
        DownloadJob player = manager.player;
        SessionCallbackImpl callback = new SessionCallbackImpl(manager.context);
        // The session is built only if the player can advertise a session; otherwise this throws
        // and onCreate fails.
        Checks.checkArgument(player.canAdvertiseSession());
        Bundle bundle = Bundle.EMPTY;
        MediaItemSpec items = MediaItemSpec.NONE;
        CachingLoader loader = new CachingLoader(new VideoOptionsDialog(this));
        // Empty id, no media items and empty extras; the loader wraps a dialog built from this
        // service.
        this.mediaSession = new LibrarySession(this, "", player, items, callback, bundle, bundle, loader, true, true, 1);
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only in this playback mode does removing the task end the service; in other modes
        // playback outlives the task.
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
     * Safe to call twice, once from onTaskRemoved and again from onDestroy, because both fields
     * are nulled and null-checked.
     */
    public final void releaseResources() {
        PlaybackManager playbackManager = this.playerManager;
        if (playbackManager != null) {
            playbackManager.release(getBaseContext(), this.sessionId);
        }
        this.playerManager = null;
        Session session = this.mediaSession;
        if (session != null) {
            try {
                // The session is removed from the global registry under its lock before its impl
                // is released.
                synchronized (Session.LOCK) {
                    Session.SESSIONS.remove(session.impl.id);
                }
                session.impl.release();
            } catch (Exception e) {
                // failures while releasing the session are ignored
            }
            this.mediaSession = null;
        }
    }

    @Override
    public final ImmediateResult onCustomCommand(Session session, CommandRequest command) {
        // Every custom command is rejected with the same code -6 used for all unsupported requests
        // here.
        return StringUtils.immediateFuture(new CommandResult(-6));
    }

    @Override
    public final FailedResult onPlaybackResumption(Session session, ControllerInfo controller) {
        return new FailedResult(new UnsupportedOperationException());
    }

    @Override
    public final void onPostConnect(Session session, ControllerInfo controller) {
    }

    @Override
    public final ConnectionResult onConnect(Session session, ControllerInfo controller) {
        // Grants the default player commands, and library commands only when the session is a
        // LibrarySession.
        PlayerCommands playerCommands = ConnectionResult.DEFAULT_PLAYER_COMMANDS;
        SessionCommandSet sessionCommands = session instanceof LibrarySession
                ? ConnectionResult.DEFAULT_LIBRARY_COMMANDS : ConnectionResult.DEFAULT_SESSION_COMMANDS;
        return new ConnectionResult(sessionCommands, playerCommands, null, null, null);
    }

    @Override
    public final ImmediateResult onGetItem(LibrarySession mediaSession, ControllerInfo controller, String query) {
        return StringUtils.immediateFuture(BrowseResult.ofError(-6));
    }

    @Override
    public final ImmediateResult onSetRating(Session session, ControllerInfo controller, Rating rating) {
        return StringUtils.immediateFuture(new CommandResult(-6));
    }

    @Override
    public final ImmediateResult onSetItemRating(Session session, ControllerInfo controller, String mediaId, Rating rating) {
        return StringUtils.immediateFuture(new CommandResult(-6));
    }

    @Override
    public final ImmediateResult onSearch(LibrarySession session, ControllerInfo controller, String query, BrowseParams params) {
        return StringUtils.immediateFuture(BrowseResult.ofError(-6));
    }

    @Override
    public final ImmediateResult onGetSearchResult(LibrarySession session, ControllerInfo controller, String query, int page, int pageSize, BrowseParams params) {
        return StringUtils.immediateFuture(BrowseResult.ofError(-6));
    }

    @Override
    public final ImmediateResult onGetLibraryRoot(LibrarySession session, ControllerInfo controller, BrowseParams params) {
        return StringUtils.immediateFuture(BrowseResult.ofError(-6));
    }

    @Override
    public final ImmediateResult onGetChildren(LibrarySession session, ControllerInfo controller, String parentId, int page, int pageSize, BrowseParams params) {
        return StringUtils.immediateFuture(BrowseResult.ofError(-6));
    }

    @Override
    public final ChainedResult onSubscribe(LibrarySession session, ControllerInfo controller, String path, BrowseParams params) {
        // Subscribing first looks the item up; since onGetItem always fails, the chained function
        // receives an error result.
        return FutureChains.transformAsync(onGetItem(session, controller, path), new SubscribeFunction(controller, session, path, params));
    }

    @Override
    public final ImmediateResult onUnsubscribe(LibrarySession session, ControllerInfo controller, String id) {
        // Unsubscribe always reports success (code 0) stamped with the current elapsed realtime.
        return StringUtils.immediateFuture(new BrowseResult(0, SystemClock.elapsedRealtime(), null, null, null, 1));
    }

    @Override
    public final ChainedResult onSetMediaItems(Session session, ControllerInfo controller, List mediaItems, int startIndex, long startPositionMs) {
        // Items are resolved first, then the start index and position are applied to the result.
        return FutureChains.transformAsync(onAddMediaItems(session, controller, mediaItems), new StartPositionFunction(startIndex, startPositionMs));
    }

    @Override
    public final AsyncResult onAddMediaItems(Session session, ControllerInfo controller, List list) {
        return HttpMethods.fromItems(list);
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final void onClear() {
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onIdle() {
    }
}
