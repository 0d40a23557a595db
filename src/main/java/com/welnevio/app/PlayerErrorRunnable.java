package com.welnevio.app;

/**
 * Carries an exception to one of two PlayerActivity handlers, so it can run on another thread.
 */
public final class PlayerErrorRunnable implements Runnable {
    // Selects which error handler this runnable forwards to
    public final int action;
    public final Exception error;
    public final PlayerActivity activity;

    public PlayerErrorRunnable(PlayerActivity playerActivity, Exception exc, int action) {
        this.action = action;
        this.activity = playerActivity;
        this.error = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        Exception exc = this.error;
        PlayerActivity playerActivity = this.activity;
        // 0 shows the error; all other values go to handleError.
        switch (action) {
            case 0:
                PlayerActivity.showError(playerActivity, exc);
                return;
            default:
                PlayerActivity.handleError(playerActivity, exc);
                return;
        }
    }
}
