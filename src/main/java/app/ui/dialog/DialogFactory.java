package app.ui.dialog;

import java.util.ArrayList;

import app.captions.OptionsDialog;

/**
 * Builds the player's list dialogs.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    /** A list dialog of the kind (1 speed, 2 chapters, 3 captions, 4 settings, 6 quality). */
    public static OptionsDialog create(int kind, String current, ArrayList items) {
        OptionsDialog dialog = new OptionsDialog();
        // The kind goes into the field named selected; current is the value shown as chosen.
        dialog.selected = kind;
        dialog.current = current;
        dialog.items = items;
        return dialog;
    }
}
