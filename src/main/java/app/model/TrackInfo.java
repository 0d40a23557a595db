/*
 * Describes one selectable track and carries it across a Parcel. The two shared sentinels,
 * DISABLED (id -1) and AUTO (id -2), are written as their id alone, and the CREATOR maps those ids
 * back to the same instances, so identity checks against them still hold after a round trip. Every
 * other track writes all eleven fields in constructor order, and the CREATOR reads them back in
 * that same order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of the media. The id packs the track group index (bits 5 and up) and the track index
 * within it (low 5 bits); type is 1 audio, 2 video, 3 text.
 */
public final class TrackInfo implements Parcelable {
    /** turns captions off */
    public static final TrackInfo DISABLED = new TrackInfo(-1, 3, 0, 0, 0, null, null, null, null, null, -1);
    /** adaptive video quality */
    /** DISABLED under the name TrackOption compares with. */
    public static final TrackInfo OFF = DISABLED;
    /**
     * Its id of -2 differs from DISABLED's -1, which is what lets the CREATOR tell the two
     * sentinels apart from the id alone.
     */
    public static final TrackInfo AUTO = new TrackInfo(-2, 2, 0, 0, 0, null, null, null, null, null, -1);

    public static final Parcelable.Creator<TrackInfo> CREATOR = new Parcelable.Creator<TrackInfo>() {
        @Override
        public TrackInfo createFromParcel(Parcel in) {
            int id = in.readInt();
            // Returns the shared instance rather than a new copy, so == checks such as the one in
            // writeToParcel still match after unparcelling.
            if (id == DISABLED.id) {
                return DISABLED;
            }
            if (id == AUTO.id) {
                return AUTO;
            }
            // Java evaluates arguments left to right, so these reads follow the write order in
            // writeToParcel; reordering either side shifts every later field.
            return new TrackInfo(id, in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public TrackInfo[] newArray(int size) {
            return new TrackInfo[size];
        }
    };

    public final int id;
    public final int type;
    public final int height;
    public final int width;
    public final int bitrate;
    /** bitrate under the name TrackOption reads. */
    public final int bandwidth;
    public final String language;
    public final String label;
    public final String codec;
    public final String mimeType;
    public final String groupId;
    public final int trackIndex;

    public TrackInfo(int id, int type, int height, int width, int bitrate, String language, String label, String codec, String mimeType, String groupId, int trackIndex) {
        this.id = id;
        this.type = type;
        this.height = height;
        this.width = width;
        this.bitrate = bitrate;
        // bandwidth is always a copy of bitrate and is not parcelled on its own; it is rebuilt
        // from bitrate.
        this.bandwidth = bitrate;
        this.language = language;
        this.label = label;
        this.codec = codec;
        this.mimeType = mimeType;
        this.groupId = groupId;
        this.trackIndex = trackIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // Sentinels are matched by identity and stop after the id, which is why the CREATOR must
        // check the id before reading anything more.
        if (this == DISABLED || this == AUTO) {
            return;
        }
        dest.writeInt(type);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeInt(bitrate);
        dest.writeString(language);
        dest.writeString(label);
        dest.writeString(codec);
        dest.writeString(mimeType);
        dest.writeString(groupId);
        dest.writeInt(trackIndex);
    }

    @Override
    public String toString() {
        return "TrackInfo{id=" + id + ", type=" + type + ", " + width + "x" + height + ", bitrate=" + bitrate + ", language=" + language + ", label=" + label + "}";
    }
}
