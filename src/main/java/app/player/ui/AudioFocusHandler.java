package app.player.ui;

import android.media.AudioManager;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

/**
 * An implementation of `AudioFocusChangeListener` that resumes or stops playback of the current
 * player in {@link #onAudioFocusChange(int)}.
 */
public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    /**
     * The reference to a {@link VdoPlayerUIFragment} component.
     */
    public final VdoPlayerUIFragment fragment;

    public AudioFocusHandler(final VdoPlayerUIFragment vdoPlayerUIFragment) {
        this.fragment = vdoPlayerUIFragment;
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        // Only a full gain or a full loss is handled. Transient and ducking changes fall through
        // and leave playback as it is.
        switch(focusChange){
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resume playback because you hold the focus
                if (fragment.currentPlayer != null && !fragment.pendingRetry) {
                    fragment.currentPlayer.setPlayWhenReady(true);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Stop playback because you lost the focus
                if (fragment.currentPlayer != null && !fragment.pendingRetry) {
                    fragment.currentPlayer.setPlayWhenReady(false);
                }
                break;
        }
    }
}
