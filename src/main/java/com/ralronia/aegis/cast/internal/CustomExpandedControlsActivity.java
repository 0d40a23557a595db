/*
 * Builds a full-screen Cast controller for the media item playing on a receiver: onCreate inflates
 * its own view tree, sets it as the content view, and binds each view to the framework's
 * UIMediaController. Setup runs in a fixed order: look up every required view and fail on the
 * first missing ID, read a JSON string stored under "meta" in the current item's custom data, and
 * parse it into metadata plus a track list. Player options in that metadata then decide, control
 * by control, whether a view is hidden or bound. They also supply skip steps and custom playback
 * speeds, whose values, labels and index go into fields the click listeners read.
 * onCreateOptionsMenu adds the cast route button, and onResume fetches the shared CastContext
 * asynchronously to keep its SessionManager.
 */
package com.ralronia.aegis.cast.internal;

import android.content.Context;

import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Menu;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.CastSeekBar;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.WindowInsetsCompat;
import com.ralronia.aegis.R;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.common.primitives.Floats;

import app.input.ViewListener;

import org.json.JSONObject;

import app.model.MetaData;

import config.PlayerConfig;

import app.cast.controls.ExpandedControlsClickListener;
import app.cast.controls.PlaybackActionCallback;

import app.cast.ExpandedControlsBinding;

import app.download.session.PlayerConfigParser;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import playback.Caption;
import config.PlayerOptions;

import kotlin.jvm.internal.Intrinsics;

/**
 * Extends the framework's ExpandedControllerActivity, so getUIMediaController() is provided by the
 * parent and is usable once super.onCreate has run; every binding in onCreate goes through it.
 */
public final class CustomExpandedControlsActivity extends ExpandedControllerActivity {
    public static final int DEFAULT_MODE = 0;
    /**
     * Built in the constructor with a reference to this activity, so it exists before onCreate
     * runs and can read the alias fields that onCreate fills later.
     */
    public final PlaybackActionCallback castListener;
    /**
     * metaData, speedValues, speedLabels and speedIndex under the names the
     * click handlers and PlaybackActionCallback use (set beside them in onCreate).
     */
    public MetaData controlConfig;
    /**
     * Same list object as speedValues (plain reference assignment in onCreate), so both names see
     * the same contents; null when no custom speeds are configured.
     */
    public List playbackRates;
    public ArrayList rateLabels;
    public Integer selectedRateIndex;
    public List speedValues;
    public MetaData metaData;
    /**
     * Null until onCreate builds it from the "meta" string; it stays null if that step throws, and
     * every later null check then falls through to default bindings.
     */
    public PlayerConfigParser configParser;
    /**
     * Assigned once in onCreate after all view lookups succeed; read through getBinding(), which
     * throws if it is still unassigned.
     */
    public ExpandedControlsBinding binding;
    /**
     * Always assigned a non-null list in onCreate, then filled by the parser; when it ends up
     * empty, both the track and caption buttons are removed from the layout.
     */
    public ArrayList trackList;
    /**
     * Stays null until the CastContext task started in onResume succeeds, so code reading it must
     * allow for null, especially right after the activity appears.
     */
    public SessionManager sessionManager;
    /**
     * Starts at 1, but onCreate overwrites it unconditionally: with the position of 1.0 in
     * speedValues, -1 if 1.0 is absent, or null if there are no custom speeds.
     */
    public Integer speedIndex = 1;
    public ArrayList speedLabels;

    /**
     * Only builds the playback callback; views, metadata and speed fields are all set later, in
     * onCreate.
     */
    public CustomExpandedControlsActivity() {
        super();
        castListener = new PlaybackActionCallback(this);
    }

    /**
     * Non-null accessor for binding; calling it before onCreate has assigned the field throws
     * Kotlin's uninitialized-property exception naming "binding". The trailing throw is never
     * reached because that helper call always throws.
     */
    public final ExpandedControlsBinding getBinding() {
        ExpandedControlsBinding expandedControlsBinding = this.binding;
        if (expandedControlsBinding != null) {
            return expandedControlsBinding;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The parent must initialise first, because getUIMediaController() below depends on setup
        // done in the parent's onCreate.
        super.onCreate(bundle);
        View content = getLayoutInflater().inflate(R.layout.vdo_expanded_controls, null, false);
        // missingId is set to each ID just before that view is looked up, so when a lookup returns
        // null the final throw names exactly that view. For example, if tvEnd were absent, every
        // earlier lookup succeeds, missingId holds R.id.tvEnd, and the error message reports that
        // resource name.
        int missingId = R.id.iv_cast_volume;
        // The view with ID iv_cast_volume is held as closeButton; later it gets click mode 0.
        AppCompatImageButton closeButton = content.findViewById(R.id.iv_cast_volume);
        if (closeButton != null) {
            missingId = R.id.iv_cast_forward;
            AppCompatImageButton forwardButton = content.findViewById(R.id.iv_cast_forward);
            if (forwardButton != null) {
                missingId = R.id.iv_cast_rewind;
                AppCompatImageButton rewindButton = content.findViewById(R.id.iv_cast_rewind);
                if (rewindButton != null) {
                    missingId = R.id.iv_cast_play_pause;
                    AppCompatImageButton playPauseButton = content.findViewById(R.id.iv_cast_play_pause);
                    if (playPauseButton != null) {
                        missingId = R.id.iv_cast_chapters;
                        // The chapters view is held as menuButton and is governed by the
                        // enableChapters option and the chapters list further down.
                        AppCompatImageButton menuButton = content.findViewById(R.id.iv_cast_chapters);
                        if (menuButton != null) {
                            missingId = R.id.iv_cast_search;
                            // The view with ID iv_cast_search is held as trackButton and is shown
                            // or hidden by the captions option and the track list.
                            AppCompatImageButton trackButton = content.findViewById(R.id.iv_cast_search);
                            if (trackButton != null) {
                                missingId = R.id.iv_cast_captions;
                                AppCompatImageButton captionButton = content.findViewById(R.id.iv_cast_captions);
                                if (captionButton != null) {
                                    missingId = R.id.iv_cast_background;
                                    AppCompatImageView backgroundImage = content.findViewById(R.id.iv_cast_background);
                                    if (backgroundImage != null) {
                                        missingId = R.id.ll_cast_controls;
                                        LinearLayout controlsRow = content.findViewById(R.id.ll_cast_controls);
                                        if (controlsRow != null) {
                                            missingId = R.id.ll_cast_seek;
                                            LinearLayoutCompat seekRow = content.findViewById(R.id.ll_cast_seek);
                                            if (seekRow != null) {
                                                missingId = R.id.seekbar_cast;
                                                CastSeekBar seekBar = content.findViewById(R.id.seekbar_cast);
                                                if (seekBar != null) {
                                                    missingId = R.id.tvEnd;
                                                    AppCompatTextView durationText = content.findViewById(R.id.tvEnd);
                                                    if (durationText != null) {
                                                        missingId = R.id.tvStart;
                                                        AppCompatTextView positionText = content.findViewById(R.id.tvStart);
                                                        if (positionText != null) {
                                                            missingId = R.id.tv_sub_text;
                                                            AppCompatTextView subtitleText = content.findViewById(R.id.tv_sub_text);
                                                            if (subtitleText != null) {
                                                                missingId = R.id.tv_title;
                                                                AppCompatTextView titleText = content.findViewById(R.id.tv_title);
                                                                if (titleText != null) {
                                                                    missingId = R.id.tv_cast_device;
                                                                    AppCompatTextView deviceText = content.findViewById(R.id.tv_cast_device);
                                                                    if (deviceText != null) {
                                                                        missingId = R.id.vdo_speed;
                                                                        AppCompatTextView speedText = content.findViewById(R.id.vdo_speed);
                                                                        if (speedText != null) {
                                                                            // Arguments are passed positionally, so their order
                                                                            // must match the ExpandedControlsBinding constructor
                                                                            // exactly; swapping two views of the same type would
                                                                            // compile but wire the wrong widgets.
                                                                            this.binding = new ExpandedControlsBinding((ConstraintLayout) content, closeButton, forwardButton, rewindButton, playPauseButton, menuButton, trackButton, captionButton, backgroundImage, controlsRow, seekRow, seekBar, durationText, positionText, subtitleText, titleText, deviceText, speedText);
                                                                            ConstraintLayout root = getBinding().root;
                                                                            Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
                                                                            // The inflated tree becomes the whole window
                                                                            // content, replacing whatever the parent's onCreate
                                                                            // set up.
                                                                            setContentView(root);
                                                                            // No remote client or no media info, for example
                                                                            // when no session is connected, leaves customData
                                                                            // null, and the parser then receives a null string.
                                                                            RemoteMediaClient remoteMediaClient = getUIMediaController().getRemoteMediaClient();
                                                                            MediaInfo mediaInfo;
                                                                            JSONObject customData;
                                                                            if (remoteMediaClient != null && (mediaInfo = remoteMediaClient.getMediaInfo()) != null) {
                                                                                customData = mediaInfo.getCustomData();
                                                                            } else {
                                                                                customData = null;
                                                                            }
                                                                            try {
                                                                                // JSONObject.getString throws when "meta" is missing
                                                                                // or cannot be read as a string; the catch then asks
                                                                                // to close the activity. finish() does not stop this
                                                                                // method, so setup continues with configParser still
                                                                                // null.
                                                                                String meta = customData != null ? customData.getString("meta") : null;
                                                                                this.configParser = new PlayerConfigParser(meta);
                                                                            } catch (Exception e) {
                                                                                finish();
                                                                            }
                                                                            PlayerConfigParser parser = this.configParser;
                                                                            // With no parser, metaData is null, and each option
                                                                            // check below takes its default branch: controls are
                                                                            // bound and shown.
                                                                            this.metaData = parser != null ? parser.parse(null, null, "", null) : null;
                                                                            // controlConfig is just another name for the same
                                                                            // metadata object, kept for the click handlers.
                                                                            this.controlConfig = this.metaData;
                                                                            // The field and the local name the same list, so
                                                                            // entries that fillTracks adds are visible through
                                                                            // trackList; without a parser the list stays empty.
                                                                            ArrayList<String> tracks = new ArrayList<>();
                                                                            this.trackList = tracks;
                                                                            PlayerConfigParser trackParser = this.configParser;
                                                                            if (trackParser != null) {
                                                                                trackParser.fillTracks(tracks);
                                                                            }
                                                                            // These keys are the string values of the Cast
                                                                            // MediaMetadata title and subtitle constants, so the
                                                                            // two text views follow the current item's metadata
                                                                            // as it changes.
                                                                            getUIMediaController().bindTextViewToMetadataOfCurrentItem(getBinding().titleText, "com.google.android.gms.cast.metadata.TITLE");
                                                                            getUIMediaController().bindTextViewToMetadataOfCurrentItem(getBinding().subtitleText, "com.google.android.gms.cast.metadata.SUBTITLE");
                                                                            Object systemService = getSystemService(Context.WINDOW_SERVICE);
                                                                            Intrinsics.checkNotNullExpressionValue(systemService, "getSystemService(...)");
                                                                            WindowManager windowManager = (WindowManager) systemService;
                                                                            // The window size computed here is used only as the
                                                                            // requested width and height for the background
                                                                            // image.
                                                                            int sdkInt = Build.VERSION.SDK_INT;
                                                                            Point point;
                                                                            if (sdkInt >= 30) {
                                                                                // The WindowMetrics API exists from API 30, so only
                                                                                // this branch may call getCurrentWindowMetrics.
                                                                                WindowInsets windowInsets = windowManager.getCurrentWindowMetrics().getWindowInsets();
                                                                                Intrinsics.checkNotNullExpressionValue(windowInsets, "getWindowInsets(...)");
                                                                                // The compat wrapper is needed only to read the
                                                                                // display cutout in a form shared across API levels.
                                                                                WindowInsetsCompat insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, getWindow().getDecorView().getRootView());
                                                                                Insets navigationInsets = windowInsets.getInsets(WindowInsets.Type.navigationBars());
                                                                                Intrinsics.checkNotNullExpressionValue(navigationInsets, "getInsets(...)");
                                                                                DisplayCutoutCompat cutoutCompat = insetsCompat.getDisplayCutout();
                                                                                // getDisplayCutout returns null when the display has
                                                                                // no cutout. The sdkInt >= 28 tests inside always
                                                                                // pass in this API 30+ branch, so the real safe
                                                                                // insets are read.
                                                                                if (cutoutCompat != null) {
                                                                                    // The cutout-adjusted insets are computed but not applied
                                                                                    Intrinsics.checkNotNullExpressionValue(Insets.max(navigationInsets, Insets.of(sdkInt >= 28 ? cutoutCompat.getSafeInsetLeft() : 0, sdkInt >= 28 ? cutoutCompat.getSafeInsetTop() : 0, sdkInt >= 28 ? cutoutCompat.getSafeInsetRight() : 0, sdkInt >= 28 ? cutoutCompat.getSafeInsetBottom() : 0)), "max(...)");
                                                                                }
                                                                                // Bounds are read twice from fresh WindowMetrics
                                                                                // calls. Example: a 1080 x 2400 window gives
                                                                                // Point(1080, 2400).
                                                                                point = new Point(windowManager.getCurrentWindowMetrics().getBounds().width(), windowManager.getCurrentWindowMetrics().getBounds().height());
                                                                            } else {
                                                                                // Before API 30, the size comes from the default
                                                                                // display's metrics, filled into a new
                                                                                // DisplayMetrics object.
                                                                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                                                                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                                                                                point = new Point();
                                                                                point.x = displayMetrics.widthPixels;
                                                                                point.y = displayMetrics.heightPixels;
                                                                            }
                                                                            // Requests the image type meant for the
                                                                            // expanded-controller background, sized to the
                                                                            // window. R.drawable.vdo_cast_background is the
                                                                            // placeholder shown when the current item supplies
                                                                            // no image.
                                                                            getUIMediaController().bindImageViewToImageOfCurrentItem(getBinding().backgroundImage, new ImageHints(ImagePicker.IMAGE_TYPE_EXPANDED_CONTROLLER_BACKGROUND, point.x, point.y), R.drawable.vdo_cast_background);
                                                                            // The second constructor argument selects which
                                                                            // action the shared listener class runs; this view
                                                                            // uses mode 0, and the menu, track and speed views
                                                                            // use 1, 2 and 3.
                                                                            getBinding().closeButton.setOnClickListener(new ExpandedControlsClickListener(this, 0));
                                                                            // The progress bar is hidden only when
                                                                            // showProgressBar is explicitly FALSE; areEqual
                                                                            // treats a null flag as not equal. A null flag, a
                                                                            // TRUE flag, or a missing metadata/config/options
                                                                            // object binds the bar with a 1000 ms update
                                                                            // interval. INVISIBLE keeps the bar's space in the
                                                                            // layout, so neighbouring views do not shift.
                                                                            MetaData myMetaData = this.metaData;
                                                                            if (myMetaData != null) {
                                                                                PlayerConfig playerConfig = myMetaData.playerConfig;
                                                                                if (playerConfig != null) {
                                                                                    PlayerOptions playerOptions = playerConfig.playerOptions;
                                                                                    if (playerOptions != null) {
                                                                                        if (Intrinsics.areEqual(playerOptions.showProgressBar, Boolean.FALSE)) {
                                                                                            getBinding().seekBar.setVisibility(View.INVISIBLE);
                                                                                        } else {
                                                                                            getUIMediaController().bindSeekBar(getBinding().seekBar, 1000L);
                                                                                        }
                                                                                    } else {
                                                                                        getUIMediaController().bindSeekBar(getBinding().seekBar, 1000L);
                                                                                    }
                                                                                } else {
                                                                                    getUIMediaController().bindSeekBar(getBinding().seekBar, 1000L);
                                                                                }
                                                                            } else {
                                                                                getUIMediaController().bindSeekBar(getBinding().seekBar, 1000L);
                                                                            }
                                                                            // Same rule as the seek bar: both time labels go
                                                                            // INVISIBLE only on an explicit FALSE. Otherwise
                                                                            // position and duration are bound, and the true
                                                                            // argument lets the position label show a live
                                                                            // indicator for live streams.
                                                                            MetaData myMetaData2 = this.metaData;
                                                                            if (myMetaData2 != null) {
                                                                                PlayerConfig playerConfig2 = myMetaData2.playerConfig;
                                                                                if (playerConfig2 != null) {
                                                                                    PlayerOptions playerOptions2 = playerConfig2.playerOptions;
                                                                                    if (playerOptions2 != null) {
                                                                                        if (Intrinsics.areEqual(playerOptions2.showTimeText, Boolean.FALSE)) {
                                                                                            getBinding().durationText.setVisibility(View.INVISIBLE);
                                                                                            getBinding().positionText.setVisibility(View.INVISIBLE);
                                                                                        } else {
                                                                                            getUIMediaController().bindTextViewToStreamPosition(getBinding().positionText, true);
                                                                                            getUIMediaController().bindTextViewToStreamDuration(getBinding().durationText);
                                                                                        }
                                                                                    } else {
                                                                                        getUIMediaController().bindTextViewToStreamPosition(getBinding().positionText, true);
                                                                                        getUIMediaController().bindTextViewToStreamDuration(getBinding().durationText);
                                                                                    }
                                                                                } else {
                                                                                    getUIMediaController().bindTextViewToStreamPosition(getBinding().positionText, true);
                                                                                    getUIMediaController().bindTextViewToStreamDuration(getBinding().durationText);
                                                                                }
                                                                            } else {
                                                                                getUIMediaController().bindTextViewToStreamPosition(getBinding().positionText, true);
                                                                                getUIMediaController().bindTextViewToStreamDuration(getBinding().durationText);
                                                                            }
                                                                            // The forward button is hidden on an explicit
                                                                            // showForwardControl FALSE. When options exist and
                                                                            // defaultSkipTime is set, that Integer becomes the
                                                                            // skip step in milliseconds; for example 5000 skips
                                                                            // five seconds. If metadata, config or options is
                                                                            // null, the step is 10000 ms. When options exist but
                                                                            // give no defaultSkipTime, no forward binding is
                                                                            // made.
                                                                            MetaData myMetaData3 = this.metaData;
                                                                            if (myMetaData3 != null) {
                                                                                PlayerConfig playerConfig3 = myMetaData3.playerConfig;
                                                                                if (playerConfig3 != null) {
                                                                                    PlayerOptions playerOptions3 = playerConfig3.playerOptions;
                                                                                    if (playerOptions3 != null) {
                                                                                        if (Intrinsics.areEqual(playerOptions3.showForwardControl, Boolean.FALSE)) {
                                                                                            getBinding().forwardButton.setVisibility(View.INVISIBLE);
                                                                                        } else {
                                                                                            // The cast requires defaultSkipTime to hold an
                                                                                            // Integer at run time; any other boxed type would
                                                                                            // throw ClassCastException here.
                                                                                            if (((Integer) playerOptions3.defaultSkipTime) != null) {
                                                                                                getUIMediaController().bindViewToForward(getBinding().forwardButton, ((Integer) playerOptions3.defaultSkipTime).intValue());
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        getUIMediaController().bindViewToForward(getBinding().forwardButton, 10000L);
                                                                                    }
                                                                                } else {
                                                                                    getUIMediaController().bindViewToForward(getBinding().forwardButton, 10000L);
                                                                                }
                                                                            } else {
                                                                                getUIMediaController().bindViewToForward(getBinding().forwardButton, 10000L);
                                                                            }
                                                                            // The rewind button follows the same three-way rule
                                                                            // as forward, with showBackwardControl as its flag
                                                                            // and the same shared defaultSkipTime step.
                                                                            myMetaData3 = this.metaData;
                                                                            if (myMetaData3 != null) {
                                                                                PlayerConfig playerConfig4 = myMetaData3.playerConfig;
                                                                                if (playerConfig4 != null) {
                                                                                    PlayerOptions playerOptions4 = playerConfig4.playerOptions;
                                                                                    if (playerOptions4 != null) {
                                                                                        if (Intrinsics.areEqual(playerOptions4.showBackwardControl, Boolean.FALSE)) {
                                                                                            getBinding().rewindButton.setVisibility(View.INVISIBLE);
                                                                                        } else {
                                                                                            if (((Integer) playerOptions4.defaultSkipTime) != null) {
                                                                                                getUIMediaController().bindViewToRewind(getBinding().rewindButton, ((Integer) playerOptions4.defaultSkipTime).intValue());
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        getUIMediaController().bindViewToRewind(getBinding().rewindButton, 10000L);
                                                                                    }
                                                                                } else {
                                                                                    getUIMediaController().bindViewToRewind(getBinding().rewindButton, 10000L);
                                                                                }
                                                                            } else {
                                                                                getUIMediaController().bindViewToRewind(getBinding().rewindButton, 10000L);
                                                                            }
                                                                            // These chained ternaries collapse the nested null
                                                                            // checks above. The play/pause button is hidden only
                                                                            // when options exist and showPlayPauseBtn is
                                                                            // explicitly FALSE.
                                                                            myMetaData3 = this.metaData;
                                                                            PlayerConfig playerConfig5 = myMetaData3 != null ? myMetaData3.playerConfig : null;
                                                                            PlayerOptions playerOptions5 = playerConfig5 != null ? playerConfig5.playerOptions : null;
                                                                            if (playerOptions5 != null && Intrinsics.areEqual(playerOptions5.showPlayPauseBtn, Boolean.FALSE)) {
                                                                                getBinding().playPauseButton.setVisibility(View.INVISIBLE);
                                                                            } else {
                                                                                Resources resources = getResources();
                                                                                // checkNotNull below throws if a drawable resource
                                                                                // cannot be loaded, so binding never receives a null
                                                                                // icon.
                                                                                Drawable playDrawable = ResourcesCompat.getDrawable(resources, R.drawable.vdo_ic_play, null);
                                                                                Drawable pauseDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
                                                                                // The pause icon is also used as the image for the
                                                                                // stop state.
                                                                                Drawable stopDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
                                                                                Intrinsics.checkNotNull(playDrawable);
                                                                                Intrinsics.checkNotNull(pauseDrawable);
                                                                                Intrinsics.checkNotNull(stopDrawable);
                                                                                // No loading indicator view is given, and
                                                                                // hideWhenIdle is false, so the button stays visible
                                                                                // while the player is idle.
                                                                                getUIMediaController().bindImageViewToPlayPauseToggle(getBinding().playPauseButton, playDrawable, pauseDrawable, stopDrawable, null, false);
                                                                            }
                                                                            // The chapters view is removed (GONE, taking no
                                                                            // space) when enableChapters is explicitly FALSE, or
                                                                            // when metadata carries a chapters list that is
                                                                            // empty. A null chapters list still attaches click
                                                                            // mode 1. For example, metadata with chapters of
                                                                            // size 0 hides the view, while metadata without a
                                                                            // chapters field shows it.
                                                                            myMetaData3 = this.metaData;
                                                                            PlayerConfig playerConfig6 = myMetaData3 != null ? myMetaData3.playerConfig : null;
                                                                            PlayerOptions playerOptions6 = playerConfig6 != null ? playerConfig6.playerOptions : null;
                                                                            if (playerOptions6 != null && Intrinsics.areEqual(playerOptions6.enableChapters, Boolean.FALSE)) {
                                                                                getBinding().menuButton.setVisibility(View.GONE);
                                                                            } else if (this.metaData != null && this.metaData.chapters != null && this.metaData.chapters.size() == 0) {
                                                                                getBinding().menuButton.setVisibility(View.GONE);
                                                                            } else {
                                                                                getBinding().menuButton.setOnClickListener(new ExpandedControlsClickListener(this, 1));
                                                                            }
                                                                            // trackList was assigned a non-null list above, so
                                                                            // in practice its emptiness alone decides the second
                                                                            // test. No parsed tracks means the view is GONE; one
                                                                            // or more tracks attaches click mode 2.
                                                                            myMetaData3 = this.metaData;
                                                                            PlayerConfig playerConfig7 = myMetaData3 != null ? myMetaData3.playerConfig : null;
                                                                            PlayerOptions playerOptions7 = playerConfig7 != null ? playerConfig7.playerOptions : null;
                                                                            if (playerOptions7 != null && Intrinsics.areEqual(playerOptions7.showCaptionsControl, Boolean.FALSE)) {
                                                                                getBinding().trackButton.setVisibility(View.GONE);
                                                                            } else if (this.trackList != null && this.trackList.size() == 0) {
                                                                                getBinding().trackButton.setVisibility(View.GONE);
                                                                            } else {
                                                                                getBinding().trackButton.setOnClickListener(new ExpandedControlsClickListener(this, 2));
                                                                            }
                                                                            // The caption view uses exactly the same conditions
                                                                            // as the track view, so the two always appear or
                                                                            // disappear together; when shown, it uses the
                                                                            // framework's closed-caption binding instead of a
                                                                            // custom listener.
                                                                            myMetaData3 = this.metaData;
                                                                            PlayerConfig playerConfig8 = myMetaData3 != null ? myMetaData3.playerConfig : null;
                                                                            PlayerOptions playerOptions8 = playerConfig8 != null ? playerConfig8.playerOptions : null;
                                                                            if (playerOptions8 != null && Intrinsics.areEqual(playerOptions8.showCaptionsControl, Boolean.FALSE)) {
                                                                                getBinding().captionButton.setVisibility(View.GONE);
                                                                            } else if (this.trackList != null && this.trackList.size() == 0) {
                                                                                getBinding().captionButton.setVisibility(View.GONE);
                                                                            } else {
                                                                                getUIMediaController().bindViewToClosedCaption(getBinding().captionButton);
                                                                            }
                                                                            // The speed label disappears only on an explicit
                                                                            // showSpeedControl FALSE; otherwise it opens click
                                                                            // mode 3, which reads the speed fields filled in
                                                                            // below.
                                                                            myMetaData3 = this.metaData;
                                                                            PlayerConfig playerConfig9 = myMetaData3 != null ? myMetaData3.playerConfig : null;
                                                                            PlayerOptions playerOptions9 = playerConfig9 != null ? playerConfig9.playerOptions : null;
                                                                            if (playerOptions9 != null && Intrinsics.areEqual(playerOptions9.showSpeedControl, Boolean.FALSE)) {
                                                                                getBinding().speedText.setVisibility(View.GONE);
                                                                            } else {
                                                                                getBinding().speedText.setOnClickListener(new ExpandedControlsClickListener(this, 3));
                                                                            }
                                                                            // Both speed lists are rebuilt only when options
                                                                            // provide a non-empty customPlaybackSpeeds list;
                                                                            // otherwise speedValues and speedLabels keep their
                                                                            // earlier values, which are null on a first
                                                                            // creation.
                                                                            myMetaData3 = this.metaData;
                                                                            PlayerConfig playerConfig10 = myMetaData3 != null ? myMetaData3.playerConfig : null;
                                                                            PlayerOptions playerOptions10 = playerConfig10 != null ? playerConfig10.playerOptions : null;
                                                                            ArrayList speedList = playerOptions10 != null ? playerOptions10.customPlaybackSpeeds : null;
                                                                            if (speedList != null && !speedList.isEmpty()) {
                                                                                this.speedValues = new ArrayList();
                                                                                this.speedLabels = new ArrayList();
                                                                                // The unchecked cast means every element must really
                                                                                // be a Double; any other element type throws
                                                                                // ClassCastException while the loop unboxes it.
                                                                                for (Double number : (ArrayList<Double>) speedList) {
                                                                                    List list = this.speedValues;
                                                                                    if (list != null) {
                                                                                        list.add(Float.valueOf((float) number.doubleValue()));
                                                                                    }
                                                                                    // Multiplying by 10 and truncating keeps the first
                                                                                    // decimal digit. Examples: 1.5 gives 15 % 10 = 5,
                                                                                    // and 2.0 gives 20 % 10 = 0. floorMod gives the same
                                                                                    // zero test for negative inputs.
                                                                                    int tenths = (int) (number * 10) % 10;
                                                                                    // Whole-number speeds are labelled without a fractional part
                                                                                    if (Math.floorMod(tenths, 10) != 0) {
                                                                                        ArrayList labels = this.speedLabels;
                                                                                        if (labels != null) {
                                                                                            // The float's own string form is used, so 1.5
                                                                                            // becomes "1.5x" and 0.25 becomes "0.25x".
                                                                                            String format = String.format("%sx", Arrays.copyOf(new Object[]{Float.valueOf((float) number.doubleValue())}, 1));
                                                                                            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                                                                                            labels.add(format);
                                                                                        }
                                                                                    } else {
                                                                                        ArrayList labels = this.speedLabels;
                                                                                        if (labels != null) {
                                                                                            // Truncating to int drops the ".0", so 2.0 becomes
                                                                                            // "2x" and not "2.0x".
                                                                                            String format2 = String.format("%sx", Arrays.copyOf(new Object[]{Integer.valueOf((int) number.doubleValue())}, 1));
                                                                                            Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
                                                                                            labels.add(format2);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                            List values = this.speedValues;
                                                                            // Floats.indexOf returns the first index of 1.0F, or
                                                                            // -1 when absent. Example: speeds [0.5, 1.0, 1.5,
                                                                            // 2.0] give index 1; [1.25, 1.5] give -1; no custom
                                                                            // speeds leaves speedValues null, so the index
                                                                            // becomes null.
                                                                            this.speedIndex = values != null ? Integer.valueOf(Floats.indexOf(CollectionsKt.toFloatArray(values), 1.0F)) : null;
                                                                            // These assignments copy references, not lists, so
                                                                            // the alias fields and the originals name the same
                                                                            // objects.
                                                                            this.playbackRates = this.speedValues;
                                                                            this.rateLabels = this.speedLabels;
                                                                            this.selectedRateIndex = this.speedIndex;
                                                                            // The receiver is reset to normal speed each time
                                                                            // this screen is created, matching speedIndex, which
                                                                            // points at the 1.0 entry when one exists.
                                                                            RemoteMediaClient playbackClient = getUIMediaController().getRemoteMediaClient();
                                                                            if (playbackClient != null) {
                                                                                playbackClient.setPlaybackRate(1.0);
                                                                            }
                                                                            // Successful setup ends here; only a failed view
                                                                            // lookup falls through to the throw below.
                                                                            return;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the view lookups above returned null; missingId holds that view's ID.
        throw new NullPointerException("Missing required view with ID: ".concat(content.getResources().getResourceName(missingId)));
    }

    /**
     * The parent's menu setup runs first, then this activity's menu is inflated, and its
     * media_route_menu_item is turned into the Cast route button. Returning true makes the menu
     * display.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.vdo_expanded_controls_menu, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // getSharedInstance with an executor returns a Task, so the SessionManager arrives
        // asynchronously; a new single-thread executor is created on every resume. The lambda
        // returns Unit because ViewListener takes a Kotlin Function1; it stores the manager on
        // each successful fetch.
        CastContext.getSharedInstance(this, java.util.concurrent.Executors.newSingleThreadExecutor()).addOnSuccessListener(new ViewListener((Function1<CastContext, Unit>) castContext -> {
            this.sessionManager = castContext.getSessionManager();
            return Unit.INSTANCE;
        }, 8));
    }
}
