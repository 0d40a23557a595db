package preload;

/** Settings of the video preload (VideoPreloadWorker): how many megabytes of a stream to cache ahead. */
public final class PreloadConfig {
    /**
     * Defaults to 100 when the caller sets nothing; the unit is megabytes, not bytes.
     */
    public long maxCacheSizeMb = 100;
}
