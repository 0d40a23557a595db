package app.net;

import android.widget.NumberPicker;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import util.ManifestUris;

/**
 * Writes the picker's new value into the holder, so any code sharing the same IntRef sees the
 * latest selection.
 */
public final class PickerPositionListener implements NumberPicker.OnValueChangeListener {
    public final Ref.IntRef position;

    public PickerPositionListener(Ref.IntRef pos) {
        this.position = pos;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        Ref.IntRef pos = this.position;
        Intrinsics.checkNotNullParameter(pos, "$pos");
        pos.element = newValue;
    }
}
