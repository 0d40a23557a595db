/*
 * Builds the cast framework's options: the default media receiver, a CastImagePicker for artwork,
 * and one expanded-controls activity that both the media notification and the expanded controller
 * open.
 */
package app.cast;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;

import java.util.List;

import app.cast.controls.CastImagePicker;

/**
 * The cast framework's options (manifest meta-data OPTIONS_PROVIDER_CLASS_NAME): the receiver app,
 * the artwork picker and the expanded controls screen, which the cast notification also opens.
 */
public final class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // The class name is reused for the notification target and the expanded controller, so
        // both entry points land on the same screen.
        String expandedControls = CustomExpandedControlsActivity.class.getName();
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(expandedControls)
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new CastImagePicker(0))
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(expandedControls)
                .build();
        // The default media receiver is used, so no custom receiver application id has to be
        // registered.
        return new CastOptions.Builder()
                .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No session providers are offered beyond the one set up by getCastOptions.
        return null;
    }
}
