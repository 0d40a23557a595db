/*
 * Adapts a Kotlin Function1 to a LiveData Observer: each onChanged value is passed straight to the
 * function. Equality and hash code follow the wrapped function, so two wrappers around the same
 * function compare equal.
 */
package app.captions;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FunctionObserver implements Observer {


    public final Function1 function;

    public FunctionObserver(Function1 function) {
        this.function = function;
    }


    @Override
    public final void onChanged( Object t) {
        this.function.invoke(t);
    }


    @Override
    public final boolean equals(Object other) {
        if (other instanceof Observer && other instanceof FunctionObserver) {
            Function1 otherFunction = ((FunctionObserver) other).function;
            return Intrinsics.areEqual(this.function, otherFunction);

        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
