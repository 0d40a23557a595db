/*
 * Immutable set of settings for one playback: identity strings, a DRM key, a clip range, a start
 * index, buffer and retry numbers, subtitles, flags, an extras map and media metadata. The public
 * constructor checks the clip range and stores the arguments. The Parcel constructor reads the
 * same fields in the order writeToParcel writes them, with no check. Both constructors then fill a
 * second group of final fields that copy earlier ones under other names, so each of those always
 * equals its source. equals and hashCode work only on the first group.
 */
package app.player2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import app.parcel.CreatorFactory;

/**
 * Class to store playback related info
 */
@SuppressWarnings({"WeakerAccess", "unused", "ConstantConditions"})
public final class PlaybackInfo implements Parcelable {
    public final String id;

    public final String alias;

    public final String title;

    public final String token;

    public final boolean live;

    public final String drmKey;

    public final long clipStart;

    public final long clipEnd;

    public final boolean autoplay;

    public final int bufferSize;

    public final int startIndex;

    public final boolean loop;

    public final boolean preload;

    public final boolean cacheable;

    public final int maxRetries;

    public final String[] subtitles;

    public final boolean offline;

    public final boolean secure;

    public final boolean drmEnabled;

    public final String tag;

    public final HashMap extras;

    public final MediaMetaData metaData;

    public final boolean premium;

    public final String quality;

    public final String region;

    public final String userAgent;

    // the same values under the names the players (BaseVdoPlayer) read
    public final String playbackData;
    public final String mediaId;
    public final int startTimeMs;
    public final boolean clipEnabled;
    public final long clipStartMs;
    public final long clipEndMs;
    public final boolean resumeEnabled;
    public final String preferredCaptionLanguage;
    public final int initialBitrateKbps;
    public final boolean abrOverride;
    public final boolean restrictBitrate;
    public final MediaMetaData mediaInfo;
    public final String playerId;
    public final String protocol;
    /** drmKey under the name the offline controls read; id under the name the download query reads. */
    public final String downloadId;
    public final String videoId;
    /** id, title and extras under the names the cast player reads (CastPlayer, CastMediaLoader). */
    public final String otp;
    public final String playbackInfo;
    public final HashMap playerConfig;

    /**
     * Default constructor; the alias is taken from the id.
     *
     * @throws IllegalArgumentException if clipStart is negative, clipEnd is not positive or clipStart is not before clipEnd
     */
    public PlaybackInfo(@Nullable String id, @Nullable String title, @Nullable String token, boolean live,
                        @Nullable String drmKey, long clipStart, long clipEnd, int startIndex,
                        boolean autoplay, int bufferSize, boolean loop, boolean preload, boolean cacheable,
                        int maxRetries, @NonNull String[] subtitles, boolean offline, boolean secure, boolean drmScheme,
                        @Nullable String tag, @NonNull HashMap extras, @Nullable MediaMetaData metaData,
                        boolean premium, @Nullable String quality, @Nullable String region,
                        @Nullable String userAgent) {
        // Requires clipStart >= 0, clipEnd > 0 and clipStart < clipEnd. For example, clipStart 0
        // with clipEnd 1000 passes, while clipStart 1000 with clipEnd 1000, or clipEnd 0, throws
        // before any field is set.
        if (clipStart < 0 || clipEnd <= 0 || clipStart >= clipEnd) {
            throw new IllegalArgumentException("Invalid clipping data");
        }
        this.id = id;
        // On this path alias always equals id; only the Parcel constructor can give it a different
        // value.
        this.alias = id;
        this.title = title;
        this.token = token;
        this.live = live;
        this.drmKey = drmKey;
        this.clipStart = clipStart;
        this.clipEnd = clipEnd;
        this.autoplay = autoplay;
        this.bufferSize = bufferSize;
        this.startIndex = startIndex;
        this.loop = loop;
        this.preload = preload;
        this.cacheable = cacheable;
        this.maxRetries = maxRetries;
        this.subtitles = subtitles;
        this.offline = offline;
        this.secure = secure;
        this.drmEnabled = drmScheme;
        this.tag = tag;
        this.extras = extras;
        this.metaData = metaData;
        this.premium = premium;
        this.quality = quality;
        this.region = region;
        this.userAgent = userAgent;
        // Each of these copies a field already assigned above, so these lines must stay below
        // those assignments; Java rejects reading a final field before it is definitely assigned.
        // The copies share references with their sources, so playerConfig is the same map as
        // extras.
        this.playbackData = this.title;
        this.mediaId = this.drmKey;
        this.startTimeMs = this.startIndex;
        this.clipEnabled = this.secure;
        this.clipStartMs = this.clipStart;
        this.clipEndMs = this.clipEnd;
        this.resumeEnabled = this.loop;
        this.preferredCaptionLanguage = this.quality;
        this.initialBitrateKbps = this.maxRetries;
        this.abrOverride = this.preload;
        this.restrictBitrate = this.cacheable;
        this.mediaInfo = this.metaData;
        this.playerId = this.tag;
        this.protocol = this.token;
        this.downloadId = this.drmKey;
        this.videoId = this.id;
        this.otp = this.id;
        this.playbackInfo = this.title;
        this.playerConfig = this.extras;
    }

    // Builds a placeholder that holds only drmKey. live, autoplay, loop, secure and drmEnabled are
    // true; offline, preload, cacheable and premium are false. clipStart 0 and clipEnd
    // Integer.MAX_VALUE pass the clip check, startIndex is Integer.MIN_VALUE, bufferSize is -1,
    // maxRetries is Integer.MAX_VALUE, and subtitles and extras are empty rather than null.
    @NonNull
    public static PlaybackInfo createEmpty(String drmKey) {
        return new PlaybackInfo(null, null, null, true, drmKey,
                0, Integer.MAX_VALUE, Integer.MIN_VALUE,
                true, -1, true, false, false, Integer.MAX_VALUE, new String[0],
                false, true, true, null, new HashMap(),
                null, false, null, null, null);
    }

    public static final Parcelable.Creator<PlaybackInfo> CREATOR = new CreatorFactory(9);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && PlaybackInfo.class == other.getClass()) {
            PlaybackInfo playbackInfo = (PlaybackInfo) other;
            // Compares every field of the first group and none of the copies, since each copy
            // mirrors a compared field. subtitles is compared by content with Arrays.equals, and
            // extras through HashMap.equals.
            return this.live == playbackInfo.live && Objects.equals(this.id, playbackInfo.id) && Objects.equals(this.alias, playbackInfo.alias)
                    && Objects.equals(this.title, playbackInfo.title) && Objects.equals(this.token, playbackInfo.token)
                    && Objects.equals(this.drmKey, playbackInfo.drmKey) && this.clipStart == playbackInfo.clipStart && this.clipEnd == playbackInfo.clipEnd
                    && this.autoplay == playbackInfo.autoplay && this.bufferSize == playbackInfo.bufferSize && this.startIndex == playbackInfo.startIndex
                    && this.loop == playbackInfo.loop && this.preload == playbackInfo.preload && this.cacheable == playbackInfo.cacheable
                    && this.maxRetries == playbackInfo.maxRetries && Arrays.equals(this.subtitles, playbackInfo.subtitles)
                    && this.offline == playbackInfo.offline && this.secure == playbackInfo.secure && this.drmEnabled == playbackInfo.drmEnabled
                    && this.extras.equals(playbackInfo.extras) && Objects.equals(this.tag, playbackInfo.tag) && Objects.equals(this.metaData, playbackInfo.metaData)
                    && this.premium == playbackInfo.premium && Objects.equals(this.quality, playbackInfo.quality) &&
                    Objects.equals(this.region, playbackInfo.region) && Objects.equals(this.userAgent, playbackInfo.userAgent);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Puts every first-group field except metaData through Objects.hash, multiplies by 31 and
        // adds Arrays.hashCode of subtitles, so arrays with equal contents hash alike. Leaving
        // metaData out still gives equal objects equal hashes, because equals checks more fields,
        // not fewer.
        return 31 * Objects.hash(this.id, this.alias, this.title, this.token, this.live, this.drmKey, this.clipStart, this.clipEnd,
                this.startIndex, this.autoplay, this.bufferSize, this.loop, this.preload, this.cacheable,
                this.maxRetries, this.offline, this.secure, this.drmEnabled, this.extras, this.tag, this.premium,
                this.quality, this.region, this.userAgent) + Arrays.hashCode(this.subtitles);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as 1 or 0, extras through Java serialization (so its keys and
        // values must be serializable), and metaData as a nested Parcelable. The Parcel
        // constructor reads the same sequence, so adding or reordering a field means changing
        // both.
        dest.writeString(this.id);
        dest.writeString(this.alias);
        dest.writeString(this.title);
        dest.writeString(this.token);
        dest.writeInt(this.live ? 1 : 0);
        dest.writeString(this.drmKey);
        dest.writeLong(this.clipStart);
        dest.writeLong(this.clipEnd);
        dest.writeInt(this.autoplay ? 1 : 0);
        dest.writeInt(this.bufferSize);
        dest.writeInt(this.startIndex);
        dest.writeInt(this.loop ? 1 : 0);
        dest.writeInt(this.preload ? 1 : 0);
        dest.writeInt(this.cacheable ? 1 : 0);
        dest.writeInt(this.maxRetries);
        dest.writeStringArray(this.subtitles);
        dest.writeInt(this.offline ? 1 : 0);
        dest.writeInt(this.secure ? 1 : 0);
        dest.writeInt(this.drmEnabled ? 1 : 0);
        dest.writeString(this.tag);
        dest.writeSerializable(this.extras);
        dest.writeParcelable(this.metaData, flags);
        dest.writeInt(this.premium ? 1 : 0);
        dest.writeString(this.quality);
        dest.writeString(this.region);
        dest.writeString(this.userAgent);
    }

    // Reads the fields back in writeToParcel's order and skips the clip-range check, so a parcel
    // can yield values the public constructor would reject. It then fills the copied fields the
    // same way.
    public PlaybackInfo(Parcel source) {
        this.id = source.readString();
        this.alias = source.readString();
        this.title = source.readString();
        this.token = source.readString();
        // Any non-zero int reads as true, matching the 1 or 0 that writeToParcel writes.
        this.live = source.readInt() != 0;
        this.drmKey = source.readString();
        this.clipStart = source.readLong();
        this.clipEnd = source.readLong();
        this.autoplay = source.readInt() != 0;
        this.bufferSize = source.readInt();
        this.startIndex = source.readInt();
        this.loop = source.readInt() != 0;
        this.preload = source.readInt() != 0;
        this.cacheable = source.readInt() != 0;
        this.maxRetries = source.readInt();
        String[] array = source.createStringArray();
        // A null array from the parcel becomes an empty one, so subtitles is never null on this
        // path.
        this.subtitles = array == null ? new String[0] : array;
        this.offline = source.readInt() != 0;
        this.secure = source.readInt() != 0;
        this.drmEnabled = source.readInt() != 0;
        this.tag = source.readString();
        // readSerializable returns a Serializable, and the cast throws ClassCastException if the
        // parcel holds anything other than a HashMap.
        this.extras = (HashMap) source.readSerializable();
        this.metaData = (MediaMetaData) source.readParcelable(MediaMetaData.class.getClassLoader());
        this.premium = source.readInt() != 0;
        this.quality = source.readString();
        this.region = source.readString();
        this.userAgent = source.readString();
        this.playbackData = this.title;
        this.mediaId = this.drmKey;
        this.startTimeMs = this.startIndex;
        this.clipEnabled = this.secure;
        this.clipStartMs = this.clipStart;
        this.clipEndMs = this.clipEnd;
        this.resumeEnabled = this.loop;
        this.preferredCaptionLanguage = this.quality;
        this.initialBitrateKbps = this.maxRetries;
        this.abrOverride = this.preload;
        this.restrictBitrate = this.cacheable;
        this.mediaInfo = this.metaData;
        this.playerId = this.tag;
        this.protocol = this.token;
        this.downloadId = this.drmKey;
        this.videoId = this.id;
        this.otp = this.id;
        this.playbackInfo = this.title;
        this.playerConfig = this.extras;
    }
}
