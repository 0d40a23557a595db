package app.captions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import app.offline.ItemCallback;
import binding.MenuItemBinding;
import playback.Chapter;

/**
 * The player's list picker (speed, chapters, captions, settings, quality). A picked row is
 * reported to callback as (item, position, kind) and the dialog closes (MenuItemViewHolder).
 */
public final class OptionsDialog extends DialogFragment {
    /** The row index reported when nothing is marked as selected. */
    public static final int DEFAULT_INDEX = -1;

    /**
     * Receives the picked row; if still null when the view is built, actionCallback takes its
     * place.
     */
    public ItemCallback callback;
    /** callback as the cast controls set it (taken over when the list is built). */
    public ItemCallback actionCallback;
    /**
     * Speeds (Number), Chapter objects or other items; label() gives each row's text. Null shows
     * an empty list.
     */
    public ArrayList items;
    /** The dialog kind: 1 speed, 2 chapters, 3 captions, 4 settings, 6 quality. */
    public Integer selected;
    /** The current choice: its label, or its index for speeds and chapters. */
    public String current;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only an unset callback is replaced; one set directly always wins.
        if (this.callback == null) {
            this.callback = this.actionCallback;
        }
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new RecyclerView.Adapter<MenuItemViewHolder>() {
            @Override
            public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new MenuItemViewHolder(OptionsDialog.this, MenuItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent));
            }

            @Override
            public void onBindViewHolder(MenuItemViewHolder holder, int position) {
                String label = label(items.get(position));
                holder.titleView.setText(label);
                // A row is marked by matching label or row index as text: current "1" marks row 1,
                // which is how speeds and chapters are marked.
                boolean marked = label.equals(current) || String.valueOf(position).equals(current);
                holder.iconView.setVisibility(marked ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public int getItemCount() {
                // items may still be null; then the list has no rows.
                return items != null ? items.size() : 0;
            }
        });
        return list;
    }

    /** Speeds read "1x" / "1.5x", chapters their title, other items their own text. */
    public static String label(Object item) {
        if (item instanceof Number) {
            float speed = ((Number) item).floatValue();
            // Whole speeds print without decimals (1.0 -> "1x"), others as float text (1.5 ->
            // "1.5x"). Locale.US keeps the digits Western.
            return speed == (int) speed ? String.format(Locale.US, "%dx", (int) speed) : String.format(Locale.US, "%sx", speed);
        }
        if (item instanceof Chapter) {
            return ((Chapter) item).title;
        }
        return String.valueOf(item);
    }
}
