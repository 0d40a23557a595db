/*
 * Rebuilds a TrackOption from a parcel in the order writeToParcel wrote it, using TrackInfo's
 * class loader for the nested parcelable, and creates typed arrays.
 */
package app.captions;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.TrackInfo;
import kotlin.jvm.internal.Intrinsics;

public final class TrackOptionCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        return new TrackOption((TrackInfo) parcel.readParcelable(TrackInfo.class.getClassLoader()), parcel.readInt(), parcel.readLong());
    }

    @Override
    public final Object[] newArray(int size) {
        return new TrackOption[size];
    }
}
