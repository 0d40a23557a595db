package app.playlist;

import java.util.List;

/** A multivariant playlist: its variants. */
public final class PlaylistSnapshot {
    public final List<PlaylistVariant> items;

    public PlaylistSnapshot(List<PlaylistVariant> items) {
        // Keeps the list as given, not a copy.
        this.items = items;
    }
}
