/*
 * Gives up audio focus for media playback through the system AudioManager. On API 26 and later it
 * uses an AudioFocusRequest, which the constructor builds once with media usage, movie content
 * type and AUDIOFOCUS_GAIN. On older versions it falls back to the listener-based call.
 */
package app.offline;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import java.lang.ref.WeakReference;

public final class AudioFocusHelper {

    /**
     * Held weakly so this helper does not keep the AudioManager alive; abandonFocus does nothing
     * once the reference has been cleared.
     */
    public final WeakReference<AudioManager> audioManagerRef;
    public final AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * Built only on API 26 and later; it stays null on older versions, where abandonFocus passes
     * the listener instead.
     */
    public AudioFocusRequest focusRequest;

    public AudioFocusHelper(Context context, AudioManager.OnAudioFocusChangeListener focusListener) {
        this.audioManagerRef = new WeakReference<AudioManager>((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        this.focusListener = focusListener;

        int sdk = Build.VERSION.SDK_INT;

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build();
        if (sdk >= 26) {
            AudioFocusRequest.Builder requestBuilder =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(audioAttributes)
                            .setOnAudioFocusChangeListener(focusListener);
            this.focusRequest = requestBuilder.build();
        }
    }

    public final void abandonFocus() {
        if (audioManagerRef == null || audioManagerRef.get() == null) return;

        if (Build.VERSION.SDK_INT >= 26) {
            audioManagerRef.get().abandonAudioFocusRequest(focusRequest);
        } else {
            audioManagerRef.get().abandonAudioFocus(focusListener);
        }
    }
}
