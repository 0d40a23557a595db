package app.coroutines;

import kotlin.coroutines.Continuation;

/**
 * A suspend function run(arg) as the Kotlin compiler lowers it: SuspendInvokeContinuation re-enters
 * it with itself as the continuation when the suspended call resumes.
 */
public interface SuspendHandler {
    /**
     * Returns the result, or Kotlin's COROUTINE_SUSPENDED marker when the call suspends.
     */
    Object run(Object arg, Continuation continuation);
}
