/*
 * Runnable that performs one of two PlayerActivity UI tasks for the activity it holds: action 0
 * calls updateUi and any other code calls refreshUi.
 */
package com.welnevio.app;

public final class PlayerActivityRunnable implements Runnable {
    // Selects which activity task this runnable forwards to
    public final int action;
    /**
     * The activity the chosen static method works on; it is held until the runnable runs.
     */
    public final PlayerActivity activity;

    public PlayerActivityRunnable(PlayerActivity playerActivity, int action) {
        this.action = action;
        this.activity = playerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                PlayerActivity.updateUi(this.activity);
                return;
            default:
                PlayerActivity.refreshUi(this.activity);
                return;
        }
    }
}
