package app.selection

// Emits the first track that differs from DefaultTrack, or DefaultTrack when all are equal to it.
suspend fun Array<Track>.resolveFirst(collector: suspend (Track) -> Unit) {
    // An empty array also yields DefaultTrack, so the collector is called exactly once per call.
    val firstMatch = firstOrNull { it != DefaultTrack } ?: DefaultTrack
    collector(firstMatch)
}
