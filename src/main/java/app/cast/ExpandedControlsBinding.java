/*
 * Holds direct references to the views of the expanded cast controls layout, so the controls
 * activity can wire listeners and texts without looking views up; it only stores what its
 * constructor is given.
 */
package app.cast;

import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.cast.framework.media.widget.CastSeekBar;

/**
 * View binding of the expanded cast controls (layout vdo_expanded_controls).
 */
public final class ExpandedControlsBinding {
    /**
     * The top-level view of the layout, which holds every other view listed here.
     */
    public final ConstraintLayout root;
    /** Opens the volume dialog. */
    public final AppCompatImageButton closeButton;
    public final AppCompatImageButton forwardButton;
    public final AppCompatImageButton rewindButton;
    public final AppCompatImageButton playPauseButton;
    /** Opens the chapters list. */
    public final AppCompatImageButton menuButton;
    /** Opens caption search. */
    public final AppCompatImageButton trackButton;
    /** The framework's closed-caption dialog. */
    public final AppCompatImageButton captionButton;
    public final AppCompatImageView backgroundImage;
    public final LinearLayout controlsRow;
    public final LinearLayoutCompat seekRow;
    /**
     * CastSeekBar is the cast framework's seek widget, which a UIMediaController can bind to the
     * receiver's playback position.
     */
    public final CastSeekBar seekBar;
    public final AppCompatTextView durationText;
    public final AppCompatTextView positionText;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView titleText;
    public final AppCompatTextView deviceText;
    public final AppCompatTextView speedText;

    /**
     * Every argument is stored exactly as passed and nothing is checked, so the caller must hand
     * in each view of the layout. Most parameters share the types AppCompatImageButton or
     * AppCompatTextView, which means two arguments passed in the wrong order still compile but
     * bind the wrong views.
     */
    public ExpandedControlsBinding(ConstraintLayout root, AppCompatImageButton closeButton, AppCompatImageButton forwardButton,
                                   AppCompatImageButton rewindButton, AppCompatImageButton playPauseButton, AppCompatImageButton menuButton,
                                   AppCompatImageButton trackButton, AppCompatImageButton captionButton, AppCompatImageView backgroundImage,
                                   LinearLayout controlsRow, LinearLayoutCompat seekRow, CastSeekBar seekBar, AppCompatTextView durationText,
                                   AppCompatTextView positionText, AppCompatTextView subtitleText, AppCompatTextView titleText,
                                   AppCompatTextView deviceText, AppCompatTextView speedText) {
        this.root = root;
        this.closeButton = closeButton;
        this.forwardButton = forwardButton;
        this.rewindButton = rewindButton;
        this.playPauseButton = playPauseButton;
        this.menuButton = menuButton;
        this.trackButton = trackButton;
        this.captionButton = captionButton;
        this.backgroundImage = backgroundImage;
        this.controlsRow = controlsRow;
        this.seekRow = seekRow;
        this.seekBar = seekBar;
        this.durationText = durationText;
        this.positionText = positionText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.deviceText = deviceText;
        this.speedText = speedText;
    }
}
