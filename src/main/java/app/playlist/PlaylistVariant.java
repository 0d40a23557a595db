package app.playlist;

import android.net.Uri;

/** One variant of a multivariant playlist, keyed by its URI. */
public final class PlaylistVariant {
    public final Uri key;

    public PlaylistVariant(Uri key) {
        // Uri equality compares the full string form, so keys must match exactly.
        this.key = key;
    }
}
