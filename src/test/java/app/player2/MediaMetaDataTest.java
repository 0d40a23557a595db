/*
 * Reads MediaMetaData from a parcel and checks it behaves as a value. Two instances read from the
 * same title, album and artwork collapse into one HashSet entry, while a different title with no
 * artwork stays separate.
 */
package app.player2;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Parcel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An item's metadata as a value: equal metadata is one key in a hash set. */
@RunWith(RobolectricTestRunner.class)
public class MediaMetaDataTest {
    private static MediaMetaData read(String title, String album, Uri artwork) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(title);
        parcel.writeString(album);
        parcel.writeParcelable(artwork, 0);
        // The constructor reads from the current position, so the parcel is rewound to 0 after
        // writing and recycled once the object is built.
        parcel.setDataPosition(0);
        MediaMetaData metaData = new MediaMetaData(parcel);
        parcel.recycle();
        return metaData;
    }

    @Test
    public void equalMetadataIsOneEntryOfASet() {
        Set<MediaMetaData> set = new HashSet<>();
        set.add(read("Lesson 1", "Course", Uri.parse("https://example.org/a.jpg")));
        set.add(read("Lesson 1", "Course", Uri.parse("https://example.org/a.jpg")));
        set.add(read("Lesson 2", "Course", null));
        // Three adds but two distinct values: the duplicates count once only if equals and
        // hashCode agree for equal fields.
        assertEquals(2, set.size());
    }
}
