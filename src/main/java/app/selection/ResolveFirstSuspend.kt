package app.selection

import androidx.work.impl.constraints.ConstraintsState

// Emits the first track that differs from ConstraintsMet, or ConstraintsMet when all are equal to it.
suspend fun Array<ConstraintsState>.resolveFirst(collector: suspend (ConstraintsState) -> Unit) {
    // An empty array also yields ConstraintsMet, so the collector is called exactly once per call.
    val firstMatch = firstOrNull { it != ConstraintsState.ConstraintsMet } ?: ConstraintsState.ConstraintsMet
    collector(firstMatch)
}
