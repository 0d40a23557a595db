package app.player;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.ralronia.aegis.R;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import androidx.media3.common.Rating;
import androidx.media3.common.util.Util;
import androidx.media3.session.CommandButton;
import androidx.media3.session.LibraryResult;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import androidx.media3.session.MediaLibraryService.LibraryParams;
import androidx.media3.session.MediaLibraryService.MediaLibrarySession;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSession.ConnectionResult;
import androidx.media3.session.MediaSession.ControllerInfo;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;
import androidx.media3.session.SessionResult;

/**
 * Implementation of {@link MediaLibrarySession.Callback} that provides media session callbacks
 * and custom command handling for media playback sessions.
 */
public final class SessionCallbackImpl implements MediaLibrarySession.Callback {

    /**
     * The callback responsible for handling playback events.
     */
    public final PlaybackReporter callback;

    /**
     * The stop buttons used for the custom layout.
     */
    public final List layouts;

    /**
     * Constructs a new SessionCallbackImpl with the given PlaybackReporter.
     *
     * @param callback The PlaybackReporter responsible for handling playback events.
     */
    public SessionCallbackImpl(PlaybackReporter callback) {
        // Initialize the custom command for stopping playback.
        SessionCommand stopCommand = new SessionCommand("VDO_COMMAND_STOP", new Bundle());

        // Two variants of the stop button that differ only in the last flag.
        layouts = Arrays.asList(
                new CommandButton.Builder().setSessionCommand(stopCommand).setIconResId(R.drawable.ic_stop_btn).setDisplayName("Stop").setEnabled(true).build(),
                new CommandButton.Builder().setSessionCommand(stopCommand).setIconResId(R.drawable.ic_stop_btn).setDisplayName("Stop").setEnabled(false).build()
        );

        // Assign the provided callback for playback event handling.
        this.callback = callback;
    }

    /**
     * Both variants are built here once and are reused for every state change after that.
     */
    public void a() {
        // Does nothing.
    }

    @Override
    public ListenableFuture<LibraryResult<Void>> onSubscribe(MediaLibrarySession session, ControllerInfo browser, String playlistId, LibraryParams parameters) {
        // Chains the result of onGetItem with a follow-up step.
        return Util.transformFutureAsync(
                onGetItem(session, browser, playlistId),
                result -> Futures.immediateFuture(result.resultCode == LibraryResult.RESULT_SUCCESS ? LibraryResult.ofVoid(parameters) : LibraryResult.ofError(result.resultCode))
        );
    }

    @Override
    public ListenableFuture<MediaSession.MediaItemsWithStartPosition> onSetMediaItems(MediaSession session, ControllerInfo controller, List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
        // Resolves the items through onAddMediaItems, then applies the start index and position.
        return Util.transformFutureAsync(
                onAddMediaItems(session, controller, mediaItems),
                items -> Futures.immediateFuture(new MediaSession.MediaItemsWithStartPosition(items, startIndex, startPositionMs))
        );
    }

    /**
     * Always fails with an unsupported-operation error.
     */
    @Override
    public ListenableFuture<MediaSession.MediaItemsWithStartPosition> onPlaybackResumption(MediaSession session, ControllerInfo controller) {
        // Always fails as unsupported.
        UnsupportedOperationException exception = new UnsupportedOperationException();
        return Futures.immediateFailedFuture(exception);
    }

    @Override
    public ListenableFuture<LibraryResult<Void>> onUnsubscribe(MediaLibrarySession session, ControllerInfo browser, String playlistId) {
        // Succeeds.
        return Futures.immediateFuture(LibraryResult.ofVoid());
    }

    @Override
    public ListenableFuture<SessionResult> onCustomCommand(MediaSession session, ControllerInfo controller, SessionCommand command, Bundle args) {
        // Handle custom commands sent to the player.
        if ("VDO_COMMAND_STOP".equals(command.customAction) && session.getPlayer().getPlaybackState() != Player.STATE_IDLE) {
            if (callback != null) {
                // The reporter is released before the player stops, so it no longer sees the
                // player running.
                callback.release();
            }
            session.getPlayer().stop();
            return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_SUCCESS));
        } else {
            return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED));
        }
    }

    @Override
    public ConnectionResult onConnect(MediaSession session, ControllerInfo controller) {
        // Grants the default commands plus the stop command.
        Player.Commands defaultConnectionResult = ConnectionResult.DEFAULT_PLAYER_COMMANDS;
        // A MediaLibrarySession gets a different base command set from other sessions.
        SessionCommands playerCommands = session instanceof MediaLibrarySession
                ? ConnectionResult.DEFAULT_SESSION_AND_LIBRARY_COMMANDS
                : ConnectionResult.DEFAULT_SESSION_COMMANDS;

        HashSet<SessionCommand> availableCommands = new HashSet<>(playerCommands.commands);
        int currentState = session.getPlayer().getPlaybackState();

        // Pick the button variant matching the playback state.
        CommandButton layoutOverride = (CommandButton) ((currentState != Player.STATE_IDLE)
                ? layouts.get(0)
                : layouts.get(1));

        // The stop command is added only when the chosen button carries a command.
        if (layoutOverride.sessionCommand != null) {
            availableCommands.add(layoutOverride.sessionCommand);
        }

        SessionCommands updatedCommands = new SessionCommands.Builder().addSessionCommands(availableCommands).build();
        return ConnectionResult.accept(updatedCommands, defaultConnectionResult);
    }

    @Override
    public ListenableFuture<LibraryResult<MediaItem>> onGetLibraryRoot(MediaLibrarySession session, ControllerInfo browser, LibraryParams parameters) {
        // Not supported.
        return Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_NOT_SUPPORTED));
    }

    @Override
    public ListenableFuture<LibraryResult<Void>> onSearch(MediaLibrarySession session, ControllerInfo browser, String query, LibraryParams parameters) {
        // Not supported.
        return Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_NOT_SUPPORTED));
    }

    @Override
    public ListenableFuture<LibraryResult<MediaItem>> onGetItem(MediaLibrarySession session, ControllerInfo browser, String mediaId) {
        // Not supported.
        return Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_NOT_SUPPORTED));
    }

    public void g() {
        // Does nothing.
    }

    public void h() {
        // Does nothing.
    }

    @Override
    public ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> onGetChildren(MediaLibrarySession session, ControllerInfo browser, String parentId, int startIndex, int maxItems, LibraryParams parameters) {
        // Not supported.
        return Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_NOT_SUPPORTED));
    }

    @Override
    public ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> onGetSearchResult(MediaLibrarySession session, ControllerInfo browser, String query, int startIndex, int maxItems, LibraryParams parameters) {
        // Not supported.
        return Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_NOT_SUPPORTED));
    }

    @Override
    public ListenableFuture<List<MediaItem>> onAddMediaItems(MediaSession session, ControllerInfo controller, List<MediaItem> mediaItems) {
        // Default handling of the given media items.
        return MediaLibrarySession.Callback.super.onAddMediaItems(session, controller, mediaItems);
    }

    @Override
    public void onPostConnect(MediaSession session, ControllerInfo controller) {
        // Handle setting the player layout based on the current playback state.
        int currentState = session.getPlayer().getPlaybackState();
        CommandButton currentLayout = (CommandButton) ((currentState != Player.STATE_IDLE)
                ? layouts.get(0)
                : layouts.get(1));

        // The layout is pushed only when the controller's version is nonzero.
        if (controller.getControllerVersion() != 0) {
            List layoutList = Collections.singletonList(currentLayout);
            ImmutableList immutableLayout = ImmutableList.copyOf(layoutList);

            session.setCustomLayout(controller, immutableLayout);
        }
    }

    /**
     * -6 is the result code this class returns for every request it does not support.
     */
    @Override
    public ListenableFuture<SessionResult> onSetRating(MediaSession session, ControllerInfo controller, String mediaId, Rating rating) {
        // Not supported.
        return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED));
    }

    @Override
    public ListenableFuture<SessionResult> onSetRating(MediaSession session, ControllerInfo controller, Rating rating) {
        // Not supported.
        return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED));
    }
}
