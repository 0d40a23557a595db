/*
 * Carries an exception and a PlayerActivity so that error handling can run later as a Runnable.
 * Action 0 forwards to showError and any other code to handleError, and each is given the same
 * activity and error.
 */
package com.welnevio.app;

public final class PlayerErrorRunnable implements Runnable {
    // Selects which error handler this runnable forwards to
    public final int action;
    public final Exception error;
    public final PlayerActivity activity;

    public PlayerErrorRunnable(PlayerActivity playerActivity, Exception error, int action) {
        this.action = action;
        this.activity = playerActivity;
        this.error = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                PlayerActivity.showError(this.activity, this.error);
                return;
            default:
                PlayerActivity.handleError(this.activity, this.error);
                return;
        }
    }
}
