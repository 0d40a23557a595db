package app.download2;

import java.util.concurrent.ConcurrentHashMap;

import subtitles.SubtitleData;

/**
 * The cast screen's caption-search holder: parsed subtitle files by URL or path, so a search after
 * the first one does not load and parse the file again (tasks TaskRunnable kind 14).
 */
public final class MediaItem {
    public final int kind;
    public final ConcurrentHashMap<String, SubtitleData> cache = new ConcurrentHashMap<>();

    public MediaItem(int kind) {
        this.kind = kind;
    }
}
