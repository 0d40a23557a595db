/*
 * Ties a download item and its PlayerActivity to a dialog button and forwards clicks to a static
 * PlayerActivity handler. Action 0 routes to onDownloadDialogAccept and any other code to
 * onDownloadDialogDecline; both receive the activity, the item, the dialog and the button index.
 */
package com.welnevio.app;

import android.content.DialogInterface;

import app.download.state.DownloadStateEvent;

public final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog action this listener forwards to
    public final int action;
    public final DownloadStateEvent item;
    public final PlayerActivity activity;

    public PlayerDialogClickListener(PlayerActivity playerActivity, DownloadStateEvent downloadStateEvent, int action) {
        this.action = action;
        this.activity = playerActivity;
        this.item = downloadStateEvent;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Any code other than 0 counts as decline, so only 0 reaches the accept path.
        switch (this.action) {
            case 0:
                PlayerActivity.onDownloadDialogAccept(this.activity, this.item, dialogInterface, which);
                return;
            default:
                PlayerActivity.onDownloadDialogDecline(this.activity, this.item, dialogInterface, which);
                return;
        }
    }
}
