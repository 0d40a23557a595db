/*
 * A Parcelable track choice for the track-selection menus: a TrackInfo plus an int and a long that
 * toString uses to build the menu label. The OFF and AUTO sentinels get fixed texts that
 * ErrorOverrides can replace. Type 2 tracks show their label or a kbps figure, and type 3 tracks
 * with a label show it. Every other track uses its own toString.
 */
package app.captions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import app.model.TrackInfo;
import app.net.ErrorOverrides;
import app.util.DrmUtils;
import kotlin.jvm.internal.Intrinsics;

public final class TrackOption implements Parcelable {


    public static final TrackOptionCreator CREATOR = new TrackOptionCreator();

    public final TrackInfo track;
    public final int trackType;
    public final long bandwidth;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        ErrorOverrides overrides;
        // The shared overrides instance is read under the class lock; when none exists, the
        // built-in English text is used.
        synchronized (ErrorOverrides.class) {
            overrides = ErrorOverrides.instance;
        }
        String text;
        // Sentinels are matched by identity, so only the shared OFF and AUTO instances qualify,
        // not equal copies.
        if (this.track == TrackInfo.OFF) {
            text = overrides != null ? overrides.lookup("TURN_OFF_CAPTIONS", "Turn off Captions") : "Turn off Captions";
            Intrinsics.checkNotNull(text);
            return text;
        }
        if (this.track == TrackInfo.AUTO) {
            text = overrides != null ? overrides.lookup("AUTO", "Auto") : "Auto";
            Intrinsics.checkNotNull(text);
            return text;
        }
        Intrinsics.checkNotNull(this.track);
        int type = this.track.type;
        String label;
        if (type == 2) {
            // An empty label counts as missing, just like null.
            boolean noLabel = (this.track.label == null || this.track.label.length() == 0);
            if (noLabel) {
                long bandwidth = this.bandwidth;
                Object[] args;
                // A bandwidth field of zero yields only the kbps figure; otherwise the
                // formatBitrate text is appended after a bullet separator.
                if (bandwidth == 0L) {
                    int kbps = (this.trackType + this.track.bandwidth) / 1024;
                    args = new Object[]{kbps + "kbps"};
                    label = String.format("%s", Arrays.copyOf(args, args.length));
                    Intrinsics.checkNotNullExpressionValue(label, "format(format, *args)");
                } else {
                    int bitrate = (this.trackType + this.track.bandwidth);
                    args = new Object[]{bitrate / 1024 + "kbps", DrmUtils.formatBitrate(bitrate, bandwidth)};
                    label = String.format("%s  \u2022  %s", Arrays.copyOf(args, args.length));
                    Intrinsics.checkNotNullExpressionValue(label, "format(format, *args)");
                }
            } else {
                label = this.track.label;
            }

            Intrinsics.checkNotNull(label);
            return label;
        }
        // A type 3 track with a null label falls to the track's own toString, like every other
        // type.
        if(type == 3 && this.track.label !=null){

            label = this.track.label;

        }else{

            label = this.track.toString();
        }

        return String.valueOf(label);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        // The write order here must match TrackOptionCreator's reads: the track, then the int,
        // then the long.
        dest.writeParcelable(this.track, 0);
        dest.writeInt(this.trackType);
        dest.writeLong(this.bandwidth);
    }

    public TrackOption(TrackInfo track, int trackType, long bandwidth) {

        this.track = track;
        this.trackType = trackType;
        this.bandwidth = bandwidth;
    }

}
