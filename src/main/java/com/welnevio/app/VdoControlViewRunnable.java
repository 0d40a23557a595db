/*
 * Runnable bound to a VdoPlayerControlView that either refreshes its controls through the static
 * refreshControls (action 0) or, for any other code, calls hide on the view.
 */
package com.welnevio.app;

public final class VdoControlViewRunnable implements Runnable {
    // Selects which control view task this runnable performs
    public final int action;
    public final VdoPlayerControlView view;

    public VdoControlViewRunnable(VdoPlayerControlView vdoPlayerControlView, int action) {
        this.action = action;
        this.view = vdoPlayerControlView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                VdoPlayerControlView.refreshControls(this.view);
                return;
            default:
                this.view.hide();
                return;
        }
    }
}
