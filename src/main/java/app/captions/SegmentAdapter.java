/*
 * Feeds subtitle segments into a RecyclerView, one row per segment showing its start time and
 * label. With filtering off, setSegments copies the list as given. With filtering on, it keeps
 * only segments inside [rangeStart, rangeEnd] and rebases their times to rangeStart. It uses
 * RangeFilter and RangeShift on API 24 and above and an equivalent loop below that. Each bound row
 * gets a click listener built from this adapter and its segment.
 */
package app.captions;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnevio.app.SubtitleItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import subtitle.SubtitleSegment;

import com.ralronia.aegis.R;

public final class SegmentAdapter extends RecyclerView.Adapter {

    public final LayoutInflater inflater;
    public final long rangeStart;
    public final long rangeEnd;
    public final boolean filterEnabled;
    public final SegmentListener listener;
    /**
     * Replaced or refilled on each setSegments call; rows index into it by position.
     */
    public List segments;

    public SegmentAdapter(Context context, boolean filterEnabled, long rangeStart, long rangeEnd, SegmentListener listener) {

        this.segments = new ArrayList();
        this.inflater = LayoutInflater.from(context);
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.filterEnabled = filterEnabled;
        this.listener = listener;
    }

    public final void setSegments(List list) {
        // Clears the list held until now. The filter-off and API 24+ branches then swap in a new
        // list, while the older-API loop refills this one.
        this.segments.clear();
        if (!this.filterEnabled) {
            this.segments = new ArrayList(list);
        } else  {
            // Both filtering branches shift the caller's segment objects in place, so passing the
            // same objects again subtracts rangeStart a second time.
            if (Build.VERSION.SDK_INT >= 24) {
                Collection filtered = (Collection)list.parallelStream().filter(new RangeFilter(this)).peek(new RangeShift(this)).collect(Collectors.toList());
                this.segments = (List)filtered;
            } else {
                Iterator  iterator = list.iterator();

                while(iterator.hasNext()) {
                    SubtitleSegment segment = (SubtitleSegment)iterator.next();
                    // Example: a range of 60000–120000 keeps 65000–70000 as 5000–10000, and drops
                    // 55000–62000 because it starts before the range.
                    if (segment.start >= this.rangeStart && segment.end <= this.rangeEnd) {
                        long start = segment.start;
                        long offset = this.rangeStart;
                        segment.start = start - offset;
                        segment.end -= offset;
                        this.segments.add(segment);
                    }
                }
            }
        }

        // Redraws every row, since the whole list may have changed.
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.segments.size();
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SegmentViewHolder viewHolder = (SegmentViewHolder)holder;

        SubtitleSegment segment =(SubtitleSegment) this.segments.get(position);
        // The start time is split into clock fields: 3725000 ms gives 1 h, 2 min and 5 s, shown as
        // 01:02:05, while 125000 ms shows as 02:05. Hours wrap at 24, so 25 h shows as 01.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(segment.start) % (long)60;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(segment.start) % (long)60;
        long hours = TimeUnit.MILLISECONDS.toHours(segment.start) % (long)24;
        // The label goes into the view held as endText, and the start time goes into startText.
        viewHolder.endText.setText(String.format("%s", Arrays.copyOf(new Object[]{segment.label()}, 1)));
        TextView timeText = viewHolder.startText;
        String time;
        if (hours > 0L) {
            time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            time = String.format("%02d:%02d", minutes, seconds);
        }

        timeText.setText(time);
        // A fresh listener is set on each bind so that a recycled row reports its current segment.
        SubtitleItemClickListener clickListener = new SubtitleItemClickListener( this,segment,1);
        viewHolder.rowLayout.setOnClickListener(clickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.captions_row_layout, parent, false);
        return new SegmentViewHolder(view);
    }
}
