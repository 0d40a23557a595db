/*
 * Collects the work constraints that apply to a spec and reports each change in their combined
 * state.
 */
package app.selection

import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.constraints.controllers.ConstraintController
import androidx.work.impl.model.WorkSpec
import app.download.session.PlayerConfigParser
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun PlayerConfigParser.filterTracks(spec: WorkSpec, collector: OnConstraintsStateChangedListener) {
    @Suppress("UNCHECKED_CAST")
    val flows = (delegate as List<ConstraintController<*>>).filter { it.hasConstraint(spec) }
        .map { filter -> filter.track() }
    // Reduces each combination of tracks to the first unmet state, or to ConstraintsMet, and skips
    // repeated states before reporting.
    combineTransform<ConstraintsState, ConstraintsState>(flows) { tracks -> tracks.resolveFirst { emit(it) } }
        .distinctUntilChanged()
        .collect { collector.onConstraintsStateChanged(spec, it) }
}
