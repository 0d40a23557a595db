/*
 * Pairs a work id with a WorkInfo.State kept as its ordinal, with value equality over both fields
 * and a toString that prints the state's name instead of the number.
 */
package app.download2;

import androidx.work.WorkInfo;

import kotlin.jvm.internal.Intrinsics;



public final class IdAndState {
    public final String id;
    public final int state;

    /**
     * Checks that the id is non-null and that the ordinal lies in range; an out-of-range ordinal
     * throws ArrayIndexOutOfBoundsException before any field is set.
     */
    public IdAndState(final int state, final String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // The state is the ordinal of a WorkInfo.State.
        Intrinsics.checkNotNullParameter(WorkInfo.State.values()[state], "state");
        this.id = id;
        this.state = state;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IdAndState)) {
            return false;
        }
        final IdAndState idAndState = (IdAndState) o;
        if (!Intrinsics.areEqual(this.id, idAndState.id)) {
            return false;
        }
        return this.state == idAndState.state;
    }

    @Override
    public final int hashCode() {
        // Example: id "a" (hash 97) with state 2 gives 97 * 31 + 2 = 3009.
        return this.state + this.id.hashCode() * 31;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("IdAndState(id=");
        sb.append(this.id);
        sb.append(", state=");
        sb.append(WorkInfo.State.values()[this.state].name());
        sb.append(")");
        return sb.toString();
    }
}
