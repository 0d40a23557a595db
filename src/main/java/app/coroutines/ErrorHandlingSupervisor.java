package app.coroutines;

import com.google.common.util.concurrent.AbstractFuture;

public final class ErrorHandlingSupervisor extends AbstractFuture {

    /**
     * Delegates to setException, so its boolean result decides whether the exception counts as
     * handled.
     */
    public final boolean handleException(Throwable exception) {
        return this.setException(exception);
    }

    protected ErrorHandlingSupervisor() {
        super();
    }

}
