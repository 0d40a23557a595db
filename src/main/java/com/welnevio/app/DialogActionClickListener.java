/*
 * Routes a dialog button click to a handler chosen by the constructor's action code: 0 goes to
 * DownloadsActivity.dismissDialog, 1 to PlayerActivity.onDialogClick, and any other code just
 * dismisses the dialog.
 */
package com.welnevio.app;

import android.content.DialogInterface;

public final class DialogActionClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog action this listener forwards to
    public final int action;

    public DialogActionClickListener(int action) {
        this.action = action;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog and button index are passed unchanged to the chosen static handler.
        switch (this.action) {
            case 0:
                DownloadsActivity.dismissDialog(dialogInterface, i);
                return;
            case 1:
                PlayerActivity.onDialogClick(dialogInterface, i);
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
