package app.dispatch;

import android.app.Notification;
import android.media.session.MediaSession;

import androidx.annotation.Nullable;

public abstract class MediaStyleHelper {

    /**
     * Returns a new, empty {@link Notification.MediaStyle}.
     */
    public static Notification.MediaStyle createMediaStyle() {
        return new Notification.MediaStyle();
    }

    /**
     * Applies the compact view action indices, if any, and the session's token to the given style.
     *
     * @param style                  a style for the notification.
     * @param compactIconIndices     indices of the notification actions to show in compact view, or null.
     * @param mediaSession the session whose token is set on the style.
     * @return The {@link Notification.MediaStyle}.
     */
    public static Notification.MediaStyle createMediaStyleWithSession(
            Notification.MediaStyle style, @Nullable int[] compactIconIndices, androidx.media3.session.MediaSession mediaSession) {
        // Without indices the compact view keeps the style's current actions.
        if (compactIconIndices != null) {
            setCompactActions(style, compactIconIndices);
        }
        // The session's platform token links the notification style to that session.
        MediaSession.Token compatToken = mediaSession.getPlatformToken();
        return style.setMediaSession(compatToken);
    }

    /** Sets {@code style} on the notification builder. */
    public static void setStyle(Notification.Builder builder, Notification.MediaStyle style) {
        builder.setStyle(style);
    }

    public static void setCompactActions(Notification.MediaStyle style, int... actions) {
        style.setShowActionsInCompactView(actions);
    }

}
