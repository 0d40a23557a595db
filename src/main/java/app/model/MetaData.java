package app.model;

import java.util.ArrayList;

import config.PlayerConfig;
import playback.Caption;
import playback.Chapter;
import playback.Poster;

/**
 * The player's view of one item's meta JSON, as PlayerConfigParser.buildPlayerConfig builds it.
 * The no-argument form is the empty metadata used before (or without) a meta response; only
 * metadata built from a response is ready.
 */
public final class MetaData {
    public final String altTitle;
    public final String title;
    /** Duration in milliseconds. */
    public final long duration;
    public final double aspectRatio;
    public final boolean isAudio;
    public final ArrayList<Chapter> chapters;
    public final ArrayList<Caption> captions;
    public final ArrayList<Poster> posters;
    public final PlayerConfig playerConfig;
    /** playerConfig under the name the options menu reads. */
    public final PlayerConfig logTags;
    public final String scrubbingPreviewUrl;
    public final boolean ready;
    /** ready under the name VdoPlayerView reads. */
    public final boolean loaded;

    public MetaData() {
        this.altTitle = null;
        this.title = null;
        this.duration = 0L;
        this.aspectRatio = Double.NaN;
        this.isAudio = false;
        this.chapters = new ArrayList<>();
        this.captions = new ArrayList<>();
        this.posters = null;
        this.playerConfig = null;
        this.logTags = null;
        this.scrubbingPreviewUrl = "";
        this.ready = false;
        this.loaded = false;
    }

    public MetaData(String altTitle, String title, long duration, double aspectRatio, boolean isAudio,
                    ArrayList<Chapter> chapters, ArrayList<Caption> captions, ArrayList<Poster> posters,
                    PlayerConfig playerConfig, String scrubbingPreviewUrl) {
        this.altTitle = altTitle;
        this.title = title;
        this.duration = duration;
        this.aspectRatio = aspectRatio;
        this.isAudio = isAudio;
        this.chapters = chapters;
        this.captions = captions;
        this.posters = posters;
        this.playerConfig = playerConfig;
        this.logTags = playerConfig;
        this.scrubbingPreviewUrl = scrubbingPreviewUrl;
        this.ready = true;
        this.loaded = true;
    }
}
