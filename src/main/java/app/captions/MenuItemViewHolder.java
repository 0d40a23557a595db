/*
 * Binds a menu row's title and icon views from the generated binding, checking both for null, and
 * handles taps on the row.
 */
package app.captions;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import binding.MenuItemBinding;
import kotlin.jvm.internal.Intrinsics;
import app.offline.ItemCallback;

/**
 * One row of OptionsDialog. Clicking a row reports the item to the dialog's callback and then
 * closes the dialog.
 */
public final class MenuItemViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {

    public final TextView titleView;
    public final ImageView iconView;
    public final OptionsDialog dialog;

    public MenuItemViewHolder(OptionsDialog dialog, MenuItemBinding binding) {
        super(binding.root);
        this.dialog = dialog;
        this.titleView = binding.textTitle;
        Intrinsics.checkNotNullExpressionValue(this.titleView, "textTitle");
        this.iconView = binding.icon;
        Intrinsics.checkNotNullExpressionValue(this.iconView, "icon");
        // The whole row takes the tap, not just the title or icon.
        this.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Object item;
        // The item is looked up by the row's binding-adapter position in dialog.items, so that
        // list must line up with the adapter's rows. With no items the callback gets null, and
        // with no callback the dialog is still dismissed.
        ItemCallback callback = this.dialog.callback;
        if (callback != null) {
            ArrayList items = this.dialog.items;
            if (items != null) {
                item = items.get(this.getBindingAdapterPosition());
            } else {
                item = null;
            }
            callback.onResult(item, this.getBindingAdapterPosition(), this.dialog.selected);
        }
        this.dialog.dismiss();
    }
}
