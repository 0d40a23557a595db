package app.coroutines;

import app.coroutines.base.SupervisorBase;

public final class ErrorHandlingSupervisor extends SupervisorBase {

    /**
     * Delegates to onException, so its boolean result decides whether the exception counts as
     * handled.
     */
    @Override
    public final boolean handleException(Throwable exception) {
        return this.onException(exception);
    }

    protected ErrorHandlingSupervisor() {
        super(null, null);
    }

}
