/*
 * Seek bar for PlayerControlView that draws chapter markers and a clip range over its track and
 * listens to its own seek events. initMarkers must run before markers are drawn: it stores the
 * chapters, converts the video duration from milliseconds to whole seconds and loads the marker
 * and highlight drawables. Seek events go to the PlayerControlView reached through the
 * ControlsClickListener given to setSeekBarChangeListener. Starting a seek hides the transport
 * buttons, progress moves the preview and labels, and stopping seeks the player to the bar's
 * progress. The clip highlight is drawn only while clippingUiDisabled is false, and a positive
 * progress outside the range turns it off.
 */
package com.ralronia.aegis.ui.view.internal;

import com.ralronia.aegis.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import playback.Chapter;

import kotlin.text.StringsKt;

import app.captions.ControlListener;
import app.captions.ControlsClickListener;
import app.captions.PlayerControlView;

import androidx.core.content.res.ResourcesCompat;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import config.PlayerOptions;

import app.player2.Player;

import drm.DrmUtils;

public class CustomAppCompatSeekbar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Whole seconds set by initMarkers; every x position in onDraw is divided by it.
     */
    public long durationSeconds;
    public Drawable highlightDrawable;
    public int highlightTint;
    public ControlListener listener;
    public Drawable markerDrawable;
    /**
     * Chapter objects whose startTime strings are parsed with Long.parseLong; their positions are
     * scaled against durationSeconds, so they are read as seconds.
     */
    public List markers;
    public Paint linePaint = null;
    /**
     * Clip range in milliseconds; -1 means unset, and onDraw skips the highlight when the start is
     * -1.
     */
    public long rangeStartMs = -1;
    public long rangeEndMs = -1;
    /**
     * True by default, so no highlight is drawn until setClippingUiDisabled(false).
     */
    public boolean clippingUiDisabled = true;

    public CustomAppCompatSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.highlightTint = -1;
        // The bar listens to itself; outside handlers are reached through the separate listener
        // field instead.
        super.setOnSeekBarChangeListener(this);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        List list;
        // Marker ticks are placed proportionally to their time along the track
        if (this.markers != null && !this.markers.isEmpty() && (list = this.markers) != null) {
            int nMarkers = list.size();
            if (nMarkers > 1) {
                int width = this.markerDrawable.getIntrinsicWidth();
                int height = this.markerDrawable.getIntrinsicHeight();
                int halfMarkerHeight = 1;
                // Bounds are centred on the origin, so each translation sets the marker's centre.
                // A drawable with no intrinsic size falls back to a half-size of 1.
                int halfMarkerWidth = width >= 0 ? width / 2 : 1;
                if (height >= 0) {
                    halfMarkerHeight = height / 2;
                }
                this.markerDrawable.setBounds(-halfMarkerWidth, -halfMarkerHeight, halfMarkerWidth, halfMarkerHeight);
                float availableWidth = (getWidth() - getPaddingStart()) - getPaddingEnd();
                float totalGap = Long.parseLong(((Chapter) this.markers.get(0)).startTime) * availableWidth;
                long durationSeconds = this.durationSeconds;
                // Example: width 1000 with 20 px padding on each side gives 960; a first chapter
                // at 30 s of 120 s gives 30*960/120 + 20 = 260 px.
                float startGap = (totalGap / durationSeconds) + getPaddingStart();
                int idx = canvas.save();
                canvas.translate(startGap, getHeight() / 2.0f);
                // Markers are placed by the gap between consecutive starts. Chapters at 30 s and
                // 60 s of 120 s are 30*960/120 = 240 px apart. The last marker is drawn after the
                // loop.
                for (int i = 1; i < nMarkers; i++) {
                    this.markerDrawable.draw(canvas);
                    float gap = ((Long.parseLong(((Chapter) this.markers.get(i)).startTime) - Long.parseLong(((Chapter) this.markers.get(i - 1)).startTime)) * availableWidth) / this.durationSeconds;
                    canvas.translate(gap, 0.0f);
                }
                this.markerDrawable.draw(canvas);
                // The restore undoes the marker translations before super.onDraw paints the track
                // and thumb on top of the markers.
                canvas.restoreToCount(idx);
            }
        }
        super.onDraw(canvas);
        if (!this.clippingUiDisabled) {
            this.highlightDrawable.setColorFilter(this.highlightTint, PorterDuff.Mode.SRC_IN);
            // Both ends are turned into seconds to match durationSeconds.
            long longStartGap = this.rangeStartMs / 1000;
            long longEndGap = this.rangeEndMs / 1000;
            if (longStartGap <= this.durationSeconds && this.rangeStartMs != -1) {
                // The end is clamped only when the start lies inside the video and the end past
                // it: duration 120 s with a range of 100000–150000 ms gives 100 and 150, and the
                // end becomes 120.
                long longEndGap2 = (longStartGap >= this.durationSeconds || longEndGap <= this.durationSeconds) ? longEndGap : (int) this.durationSeconds;
                ArrayList clippingRange2 = new ArrayList();
                clippingRange2.add(Long.valueOf(longStartGap));
                clippingRange2.add(Long.valueOf(longEndGap2));
                int intrinsicWidth = this.highlightDrawable.getIntrinsicWidth();
                int intrinsicHeight = this.highlightDrawable.getIntrinsicHeight();
                if (intrinsicWidth < 0) {
                    intrinsicWidth = 1;
                }
                if (intrinsicHeight < 0) {
                    intrinsicHeight = 1;
                }
                // Unlike the markers, these bounds span the full intrinsic size on each side of
                // the origin.
                this.highlightDrawable.setBounds(-intrinsicWidth, -intrinsicHeight, intrinsicWidth, intrinsicHeight);
                float availableWidth2 = (getWidth() - getPaddingStart()) - getPaddingEnd();
                float totalGap2 = ((Long) clippingRange2.get(0)).longValue() * availableWidth2;
                long durationSeconds2 = this.durationSeconds;
                // Same mapping as the markers: 100 s of 120 s over 960 px gives 800 + 20 = 820 px.
                float startGap2 = (totalGap2 / durationSeconds2) + getPaddingStart();
                int idx2 = canvas.save();
                canvas.translate(startGap2, 0.0f);
                // centerX of these symmetric bounds is 0, so this only drops the origin to the
                // bottom of the view.
                canvas.translate(this.highlightDrawable.getBounds().centerX(), getHeight());
                this.highlightDrawable.draw(canvas);
                // The end mark is drawn (120-100)*960/120 = 160 px to the right of the start mark.
                float gap2 = (((Long) clippingRange2.get(1) - (Long) clippingRange2.get(0)) * availableWidth2) / this.durationSeconds;
                canvas.translate(gap2, this.highlightDrawable.getBounds().centerY());
                this.highlightDrawable.draw(canvas);
                canvas.save();
                // Restoring to the first save count also drops the extra save made just before.
                canvas.restoreToCount(idx2);
            }
        }
    }

    /**
     * Integer division drops the milliseconds, so 125500 ms gives 125 s. invalidate() redraws with
     * the new markers.
     */
    public final void initMarkers(long videoDuration, ArrayList markers) {
        this.markers = markers;
        this.durationSeconds = videoDuration / 1000;
        this.markerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vdo_chapter_marker, getContext().getTheme());
        this.highlightDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vdo_clip_highlight, getContext().getTheme());
        Paint paint = new Paint();
        this.linePaint = paint;
        paint.setColor(Color.parseColor("#cc000000"));
        this.linePaint.setStrokeWidth(10.0f);
        this.linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        invalidate();
    }

    /**
     * Losing focus ends a seek. Unless a seek is pending, the bar returns to lastProgress, so a
     * move that was never confirmed does not stay on screen.
     */
    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (!gainFocus && this.listener != null) {
            PlayerControlView controlView = ((ControlsClickListener) this.listener).controls;
            controlView.seeking = false;
            if (!controlView.hasPendingSeek()) {
                controlView.seekBar.setProgress(controlView.lastProgress);
            }
            PlayerControlView.updateAfterSeek(controlView);
            controlView.scheduleHideControls();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad centre, space and enter finish a seek; any other key starts one. super still
        // handles each key, so arrow keys keep moving the progress.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_ENTER) {
            onStopTrackingTouch(this);
        } else {
            onStartTrackingTouch(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes move the labels; changes made in code go straight to the clip-range
        // check.
        if (this.listener != null) {
            ControlsClickListener controlsListener = (ControlsClickListener) this.listener;
            if (fromUser) {
                PlayerControlView controlView = controlsListener.controls;
                Function1 seekCallback = controlView.onSeekPositionChanged;
                long position = progress;
                seekCallback.invoke(position);
                CustomAppCompatSeekbar bar = controlView.seekBar;
                int max = bar.getMax();
                AppCompatTextView chapterLabel = controlView.chapterLabel;
                View previewView = controlView.previewView;
                AppCompatTextView positionLabel = controlView.positionLabel;
                // Keeps the labels above the thumb without letting them leave the bar
                float translation = 0.0f;
                if (max != 0) {
                    int labelWidth;
                    int offset;
                    // With the preview enabled the preview's width is used with no offset.
                    // Otherwise the chapter label is used when its trimmed text is non-empty, and
                    // the position label in every other case, each offset by half its width.
                    if (controlView.previewEnabled) {
                        labelWidth = previewView.getWidth();
                        offset = 0;
                    } else if (chapterLabel.getText() != null) {
                        CharSequence text = chapterLabel.getText();
                        if (StringsKt.trim(text).length() > 0) {
                            labelWidth = chapterLabel.getWidth();
                            offset = labelWidth / 2;
                        } else {
                            labelWidth = positionLabel.getWidth();
                            offset = labelWidth / 2;
                        }
                    } else {
                        labelWidth = positionLabel.getWidth();
                        offset = labelWidth / 2;
                    }
                    int barWidth = bar.getWidth();
                    int halfLabelWidth = labelWidth / 2;
                    int rightLimit = barWidth - halfLabelWidth;
                    float barWidthF = barWidth;
                    // Example: bar 1000 px, max 100000 and progress 50000 give thumbX 500. A 200
                    // px label (half 100, offset 100) gives 500-100+100 = 500. thumbX 50 is
                    // clamped to 100, and thumbX 950 reaches the right limit of 900 and gives
                    // 1000-200+100 = 900.
                    float thumbX = progress * barWidthF / max;
                    float halfLabelWidthF = halfLabelWidth;
                    if (thumbX < halfLabelWidthF) {
                        translation = 0.0f + offset;
                    } else if (thumbX >= rightLimit) {
                        translation = barWidthF - labelWidth + offset;
                    } else {
                        translation = thumbX - halfLabelWidthF + offset;
                    }
                }
                // When max is 0 the translation stays 0, which avoids dividing by it.
                previewView.setTranslationX(translation);
                positionLabel.setTranslationX(translation);
                chapterLabel.setTranslationX(translation);
                positionLabel.setText(DrmUtils.formatTime(progress));
                // The chapter label is shown only when a title exists at this position,
                // enableChapters is TRUE (null counts as off) and the player is not in compact
                // mode; every other case hides it.
                String chapterTitle = PlayerControlView.chapterTitleAt(controlView, position);
                if (chapterTitle != null) {
                    PlayerOptions playerOptions = controlView.optionSet;
                    if (playerOptions != null) {
                        if (Intrinsics.areEqual(playerOptions.enableChapters, Boolean.TRUE)) {
                            Player player = controlView.player;
                            Intrinsics.checkNotNull(player);
                            if (!player.isCompactMode()) {
                                chapterLabel.setText(chapterTitle);
                                chapterLabel.setVisibility(View.VISIBLE);
                            } else {
                                chapterLabel.setVisibility(View.GONE);
                            }
                        } else {
                            chapterLabel.setVisibility(View.GONE);
                        }
                    } else {
                        chapterLabel.setVisibility(View.GONE);
                    }
                } else {
                    chapterLabel.setVisibility(View.GONE);
                }
            }
        }
        // Runs for user and code changes alike. Progress 0 never triggers it, and with the range
        // unset (-1) any positive progress is above rangeEndMs, so the highlight turns off.
        if (progress > 0 && (progress < this.rangeStartMs || progress > this.rangeEndMs)) {
            this.clippingUiDisabled = true;
            invalidate();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Without a listener the bar does nothing extra on seek start.
        if (this.listener == null) {
            return;
        }
        getProgress();
        PlayerControlView controlView = ((ControlsClickListener) this.listener).controls;
        controlView.seeking = true;
        if (controlView.previewEnabled) {
            controlView.previewView.setVisibility(View.VISIBLE);
            View previewFrame = controlView.previewFrame;
            if (previewFrame != null) {
                previewFrame.setVisibility(View.VISIBLE);
            }
        }
        Player player = controlView.player;
        Intrinsics.checkNotNull(player);
        boolean compactMode = player.isCompactMode();
        View positionLabel = controlView.positionLabel;
        if (!compactMode) {
            positionLabel.setVisibility(View.VISIBLE);
        } else {
            positionLabel.setVisibility(View.INVISIBLE);
        }
        positionLabel.setVisibility(View.VISIBLE);
        // The transport buttons and centre overlay are hidden while the user scrubs.
        controlView.playPauseButton.setVisibility(View.INVISIBLE);
        controlView.rewindButton.setVisibility(View.INVISIBLE);
        controlView.forwardButton.setVisibility(View.INVISIBLE);
        controlView.previousButton.setVisibility(View.INVISIBLE);
        controlView.nextButton.setVisibility(View.INVISIBLE);
        controlView.centerOverlay.setVisibility(View.INVISIBLE);
        // Removing the pending hide keeps the controls visible during the seek;
        // onStopTrackingTouch schedules it again.
        controlView.removeCallbacks(controlView.hideControlsRunnable);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (this.listener == null) {
            return;
        }
        // The progress value goes to seekTo unchanged. A null player skips the seek, but the
        // controls still update and re-arm their hide timer.
        int currentProgress = getProgress();
        PlayerControlView controlView = ((ControlsClickListener) this.listener).controls;
        controlView.seeking = false;
        Player player = controlView.player;
        if (player != null) {
            player.seekTo(currentProgress);
        }
        PlayerControlView.updateAfterSeek(controlView);
        controlView.scheduleHideControls();
    }

    /**
     * The listener must be a ControlsClickListener, because every handler casts it to that type.
     */
    public void setSeekBarChangeListener(ControlListener listener) {
        this.listener = listener;
    }

    /**
     * There is no invalidate here, so the change shows on the next redraw.
     */
    public void setClippingUiDisabled(boolean disabled) {
        this.clippingUiDisabled = disabled;
    }
}
