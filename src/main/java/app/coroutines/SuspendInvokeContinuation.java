/*
 * Holds the state of a suspended call to the owner's run, namely the value it resumes with and a
 * label, and hands itself back to run on each resume.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendInvokeContinuation extends ContinuationImpl {

    public Object result;
    /**
     * Resume point; invokeSuspend sets its sign bit on every resume.
     */
    public int label;
    public final SuspendHandler owner;

    public SuspendInvokeContinuation(SuspendHandler owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Store the resumed value, flag the resumption and re-enter the suspending call.
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.run(null, this);
    }
}
