package app.net;

import android.widget.NumberPicker;

import refs.IntHolder;
import util.StringUtils;

/**
 * Writes the picker's new value into the holder, so any code sharing the same IntHolder sees the
 * latest selection.
 */
public final class PickerPositionListener implements NumberPicker.OnValueChangeListener {
    public final IntHolder position;

    public PickerPositionListener(IntHolder pos) {
        this.position = pos;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        IntHolder pos = this.position;
        StringUtils.checkParameterNotNull(pos, "$pos");
        pos.value = newValue;
    }
}
