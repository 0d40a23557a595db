/*
 * Declares the three callbacks a player creator invokes: success with the new player and a
 * restored flag, failure with an error, and finished teardown.
 */
package app.player2;

import androidx.annotation.NonNull;

import app.model.PlayerError;

/**
 * An interface for receiving VdoPlayer instance creation callbacks.
 */
@SuppressWarnings("unused")
public interface InitListener {
    void onInitializationSuccess(@NonNull VdoPlayer vdoPlayer, @NonNull Player player, boolean restored);
    void onInitializationFailure(@NonNull VdoPlayer vdoPlayer, @NonNull PlayerError playerError);
    void onDeInitializationSuccess();
}
