/*
 * One Creator class serves several Parcelable types. The kind given at construction picks which
 * type's Parcel constructor and array type are used. Any kind other than 6, 7 or 9 falls through
 * to MediaMetaData.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.download.DownloadSpec;
import app.player.TimeWindow;
import app.player2.MediaMetaData;
import app.player2.PlaybackInfo;

/**
 * Parcelable.Creator shared by several classes; kind picks the class: 6 DownloadSpec,
 * 7 TimeWindow, 9 PlaybackInfo, 10 MediaMetaData.
 */
@SuppressWarnings("rawtypes")
public final class CreatorFactory implements Parcelable.Creator {
    public final int kind;

    public CreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // This switch must list the same kinds as the one in newArray, so objects and arrays agree
        // on type.
        switch (this.kind) {
            case 6:
                return new DownloadSpec(source);
            case 7:
                return new TimeWindow(source);
            case 9:
                return new PlaybackInfo(source);
            default:
                return new MediaMetaData(source);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 6:
                return new DownloadSpec[size];
            case 7:
                return new TimeWindow[size];
            case 9:
                return new PlaybackInfo[size];
            default:
                return new MediaMetaData[size];
        }
    }
}
