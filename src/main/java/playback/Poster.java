package playback;

/**
 * One poster image of the meta "posters" list.
 */
public final class Poster {
    public final String url;
    /**
     * height is a boxed Integer and may be null; unboxing it then throws.
     */
    public final Integer height;

    public Poster(String url, Integer height) {
        this.url = url;
        this.height = height;
    }
}
