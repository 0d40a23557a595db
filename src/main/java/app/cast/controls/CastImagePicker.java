/*
 * Chooses which image from the cast metadata to show. It returns none without metadata or images
 * and the only image when there is one. Otherwise it returns the first image for the route
 * controller dialog background and the second for every other hint type.
 */
package app.cast.controls;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

public final class CastImagePicker extends ImagePicker {
    public CastImagePicker(int unused) {}

    @Override
    public final WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints imageHints) {
        // imageHints is read before the metadata checks, so it must not be null.
        int type = imageHints.getType();

        if (mediaMetadata == null) {
            return null;
        } else if (!mediaMetadata.hasImages()) {
            return null;
        } else {
            List<WebImage> images = mediaMetadata.getImages();
            return images.size() == 1 ? images.get(0) : type == IMAGE_TYPE_MEDIA_ROUTE_CONTROLLER_DIALOG_BACKGROUND ? images.get(0) : images.get(1);
        }
    }
}
