package app.overlay;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * The poster image shown before playback; loadedUrl / loadedUri tell which poster it holds, and
 * callback hears of a loaded poster.
 */
public final class PreviewOverlay extends ImageView {
    public Object callback;
    /**
     * Set these before a load starts; PreviewLoader compares them when it finishes.
     */
    public String loadedUrl;
    public Uri loadedUri;

    public PreviewOverlay(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
