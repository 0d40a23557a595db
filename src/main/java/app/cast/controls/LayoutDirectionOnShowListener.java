/*
 * Sets the layout direction of a caption search dialog and its SearchView when the dialog appears.
 * With action 0 the owner is an AlertDialog and the direction comes from ErrorOverrides. With any
 * other action the owner is a PlayerControlView, and its own direction, read at show time, is
 * copied.
 */
package app.cast.controls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.SearchView;

import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;

import java.util.ArrayList;

import app.captions.PlayerControlView;
import app.net.ErrorOverrides;
import kotlin.jvm.internal.Intrinsics;

public final class LayoutDirectionOnShowListener implements DialogInterface.OnShowListener {
    public final int action;
    /**
     * Its type must match action, an AlertDialog for 0 and a PlayerControlView otherwise, or the
     * cast in onShow throws ClassCastException.
     */
    public final KeyEvent.Callback owner;
    public final SearchView searchView;

    public LayoutDirectionOnShowListener(KeyEvent.Callback callback, SearchView view, int action) {
        this.action = action;
        this.owner = callback;
        this.searchView = view;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The DialogInterface argument is not used, and the window is always reached through
        // owner.
        switch (this.action) {
            case 0:
                AlertDialog alertDialog = (AlertDialog) this.owner;
                View view = this.searchView;
                Intrinsics.checkNotNullParameter(view, "$searchView");

                Window window = alertDialog.getWindow();
                // This throws if the dialog has no window.
                Intrinsics.checkNotNull(window);
                // The decor view and the search view get the same value, so the dialog frame and
                // the search field agree.
                // Right-to-left when the player's language is.
                int direction = ErrorOverrides.getInstance(view.getContext()).direction == View.LAYOUT_DIRECTION_RTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
                window.getDecorView().setLayoutDirection(direction);
                view.setLayoutDirection(direction);
                return;
            default:
                PlayerControlView playerControlView = (PlayerControlView) this.owner;
                View searchView = this.searchView;
                Intrinsics.checkNotNullParameter(playerControlView, "this$0");
                Intrinsics.checkNotNullParameter(searchView, "$searchView");
                // dialogWindow stays null when captionSearchDialog is null, and is then handed to
                // checkNotNull.
                Window dialogWindow = null;

                Dialog dialog = playerControlView.captionSearchDialog;
                if (dialog != null) {
                    dialogWindow = dialog.getWindow();
                }

                Intrinsics.checkNotNull(dialogWindow);
                // The direction is read from playerControlView on every show, so a later change of
                // direction takes effect the next time the dialog opens.
                dialogWindow.getDecorView().setLayoutDirection(playerControlView.getLayoutDirection());
                searchView.setLayoutDirection(playerControlView.getLayoutDirection());
                return;
        }
    }
}
