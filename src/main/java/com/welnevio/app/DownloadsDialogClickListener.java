/*
 * Binds one download item and its DownloadsActivity to a dialog button, so that a later click can
 * act on that item. Action 0 forwards to playAndDismiss and every other code to deleteAndDismiss;
 * each receives the activity, the item, the dialog and the button index.
 */
package com.welnevio.app;

import android.content.DialogInterface;

import app.download.state.DownloadStateEvent;

public final class DownloadsDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog action this listener forwards to
    public final int action;
    public final DownloadStateEvent item;
    public final DownloadsActivity activity;

    public DownloadsDialogClickListener(DownloadsActivity downloadsActivity, DownloadStateEvent downloadStateEvent, int action) {
        this.action = action;
        this.activity = downloadsActivity;
        this.item = downloadStateEvent;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Any code other than 0, including unexpected ones, takes the delete path.
        switch (this.action) {
            case 0:
                DownloadsActivity.playAndDismiss(this.activity, this.item, dialogInterface, which);
                return;
            default:
                DownloadsActivity.deleteAndDismiss(this.activity, this.item, dialogInterface, which);
                return;
        }
    }
}
