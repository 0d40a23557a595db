/*
 * Holds a media item's title, album and artwork URI, compares and hashes them by value, and writes
 * them to a Parcel in the order the Parcel constructor reads them back.
 */
package app.player2;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import app.parcel.CreatorFactory;

/**
 * Metadata of a media item
 */
public final class MediaMetaData implements Parcelable {

    public String title;
    public String album;
    public Uri artwork;

    /**
     * The empty-string defaults are overwritten by whatever the parcel holds, which can be null.
     * The read order must match writeToParcel.
     */
    public MediaMetaData(Parcel source) {
        title = "";
        album = "";
        artwork = null;
        title = source.readString();
        album = source.readString();
        artwork = source.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && MediaMetaData.class == other.getClass()) {
            MediaMetaData metaData = (MediaMetaData) other;
            return Objects.equals(this.title, metaData.title) && Objects.equals(this.album, metaData.album) && Objects.equals(this.artwork, metaData.artwork);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields equals compares, so equal instances always hash alike.
        return Objects.hash(this.title, this.album, this.artwork);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.album);
        dest.writeParcelable(this.artwork, flags);
    }

    public static final Parcelable.Creator<MediaMetaData> CREATOR = new CreatorFactory(10);
}
