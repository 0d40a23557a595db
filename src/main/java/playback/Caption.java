package playback;

/**
 * One side-loaded caption of the meta "captions" list.
 */
public final class Caption {
    public final String url;
    public final String lang;
    public final String label;
    public final boolean isDefault;
    public final String captionName;
    /** lang under the name the players read */
    public final String language;

    public Caption(String url, String lang, String label, boolean isDefault, String captionName) {
        this.url = url;
        this.lang = lang;
        // language is always set from the same lang argument, so the two fields never differ.
        this.language = lang;
        this.label = label;
        this.isDefault = isDefault;
        this.captionName = captionName;
    }
}
