package app.selection

import app.download.session.PlayerConfigParser
import app.spec.TrackSpec
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun PlayerConfigParser.filterTracks(spec: TrackSpec, collector: LicenseSession) {
    val flows = source.filter { it.matches(spec) }
        .map { filter -> filter.track() }
    // Each emission of the combined flows reduces the latest track of every matching source to one
    // track; distinctUntilChanged then drops repeats so the collector only sees changes.
    combineTransform<Track, Track>(flows) { tracks -> tracks.resolveFirst { emit(it) } }
        .distinctUntilChanged()
        .collect(TrackStateCollector(collector, spec))
}
