/*
 * Holds the three views of a caption row, looked up by id once when the row is created, so
 * SegmentAdapter can fill them on each bind without repeated lookups.
 */
package app.captions;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ralronia.aegis.R;

public final class SegmentViewHolder extends RecyclerView.ViewHolder {


    public final AppCompatTextView startText;
    public final AppCompatTextView endText;
    public final ConstraintLayout rowLayout;

    public SegmentViewHolder(View view) {
        super(view);

        this.startText = view.findViewById(R.id.text_view_from_time);
        this.endText = view.findViewById(R.id.text_view_to_time);
        this.rowLayout = view.findViewById(R.id.layout_items);

    }
}
