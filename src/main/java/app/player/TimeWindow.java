/*
 * Parcelable window of start and end times in milliseconds plus a validity flag, with three more
 * fields that copy them. The no-argument constructor gives an invalid window from 0 to 0, the
 * two-argument one a valid window, and the parcel constructor reads start, end and flag in the
 * order writeToParcel writes them.
 */
package app.player;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.CreatorFactory;

public final class TimeWindow implements Parcelable {
    public static final Parcelable.Creator<TimeWindow> CREATOR = new CreatorFactory(7);
    public final long endMs;
    public final long startMs;
    public final boolean valid;
    // the same values under the names BaseVdoPlayer reads
    public final boolean available;
    public final long serverPosition;
    public final long validityMs;

    public TimeWindow() {
        this.startMs = 0L;
        this.endMs = 0L;
        this.valid = false;
        this.available = this.valid;
        this.serverPosition = this.startMs;
        this.validityMs = this.endMs;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.startMs);
        parcel.writeLong(this.endMs);
        // The flag travels as one byte, 1 or 0; on reading, any non-zero byte counts as true.
        parcel.writeByte(this.valid ? (byte) 1 : (byte) 0);
    }

    public TimeWindow(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.valid = true;
        this.available = this.valid;
        this.serverPosition = this.startMs;
        this.validityMs = this.endMs;
    }

    public TimeWindow(Parcel parcel) {
        this.startMs = parcel.readLong();
        this.endMs = parcel.readLong();
        this.valid = parcel.readByte() != 0;
        this.available = this.valid;
        this.serverPosition = this.startMs;
        this.validityMs = this.endMs;
    }
}
