package app.player;

/**
 * What a SecureVideoView holds to reach the player surface whose shutter and last frame it shows
 * while a new media loads (CastMediaLoader over the player view).
 */
public interface ShutterCallback {
}
