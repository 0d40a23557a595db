package app.offline;

import java.util.List;

/**
 * The player's menu actions: a list dialog of the given kind (1 speed, 2 chapters, 3 captions,
 * 4 settings, 6 quality) and the menu's single action (cast hand-over or the storage dialog).
 */
public interface OfflineMenuListener {
    /**
     * options is untyped; its element type depends on the dialog kind.
     */
    void showOptionsDialog(String title, int type, List<?> options);

    void performAction();
}
