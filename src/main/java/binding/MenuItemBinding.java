/*
 * Inflates the list-dialog row layout and keeps direct references to its row container, title text
 * and selected icon, so an adapter can fill a row without looking its views up again.
 */
package binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralronia.aegis.R;

/**
 * View binding of one list-dialog row (layout vdo_menu_item): the row, its text and its
 * "selected" icon.
 */
public final class MenuItemBinding {
    public final LinearLayout root;
    public final TextView textTitle;
    public final ImageView icon;

    public MenuItemBinding(LinearLayout root, TextView textTitle, ImageView icon) {
        this.root = root;
        this.textTitle = textTitle;
        this.icon = icon;
    }

    public static MenuItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Inflating with attachToRoot false leaves adding the row to the caller; the cast holds
        // only while the layout's root is a LinearLayout.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.vdo_menu_item, parent, false);
        return new MenuItemBinding(root, root.findViewById(R.id.text_title), root.findViewById(R.id.icon));
    }
}
