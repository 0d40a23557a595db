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
 * Expanded Cast controller screen whose controls are shown, hidden or bound according to the
 * "meta" entry in the current item's custom data.
 */
public final class CustomExpandedControlsActivity extends ExpandedControllerActivity {
    public static final int DEFAULT_MODE = 0;
    /** DEFAULT_MODE under the name the click handlers read. */
    public static final int DEFAULT_INDEX = DEFAULT_MODE;
    /** DEFAULT_MODE under the name the success listener (ViewListener) reads. */
    public static final int G = DEFAULT_MODE;
    /**
     * licenseSession, metaData, speedValues, speedLabels and speedIndex under the names the
     * click handlers and PlaybackActionCallback use (set beside them in onCreate).
     */
    public final PlaybackActionCallback castListener;
    public MetaData controlConfig;
    public List playbackRates;
    public ArrayList rateLabels;
    public Integer selectedRateIndex;
    public List speedValues;
    public MetaData metaData;
    public PlayerConfigParser configParser;
    public ExpandedControlsBinding binding;
    public ArrayList trackList;
    public final PlaybackActionCallback licenseSession;
    public SessionManager sessionManager;
    /**
     * Starts at 1, but onCreate always overwrites it.
     */
    public Integer speedIndex = 1;
    public ArrayList speedLabels;

    public CustomExpandedControlsActivity() {
        super();
        licenseSession = new PlaybackActionCallback(this);
        castListener = licenseSession;
    }

    /**
     * Throws instead of returning null, so any call before onCreate has built the binding fails at
     * once rather than later.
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
        super.onCreate(bundle);
        // Inflated with no parent and not attached, because the root is handed to setContentView
        // below.
        View inflate = getLayoutInflater().inflate(2131558589, null, false);
        // Holds the ID of the view being looked up, so the exception at the end can name whichever
        // required view is missing.
        int i = 2131362195;
        AppCompatImageButton appCompatImageButton = (AppCompatImageButton) inflate.findViewById(2131362195);
        if (appCompatImageButton != null) {
            i = 2131362197;
            AppCompatImageButton appCompatImageButton2 = (AppCompatImageButton) inflate.findViewById(2131362197);
            if (appCompatImageButton2 != null) {
                i = 2131362198;
                AppCompatImageButton appCompatImageButton3 = (AppCompatImageButton) inflate.findViewById(2131362198);
                if (appCompatImageButton3 != null) {
                    i = 2131362199;
                    AppCompatImageButton appCompatImageButton4 = (AppCompatImageButton) inflate.findViewById(2131362199);
                    if (appCompatImageButton4 != null) {
                        i = 2131362196;
                        AppCompatImageButton appCompatImageButton5 = (AppCompatImageButton) inflate.findViewById(2131362196);
                        if (appCompatImageButton5 != null) {
                            i = 2131362204;
                            AppCompatImageButton appCompatImageButton6 = (AppCompatImageButton) inflate.findViewById(2131362204);
                            if (appCompatImageButton6 != null) {
                                i = 2131362207;
                                AppCompatImageButton appCompatImageButton7 = (AppCompatImageButton) inflate.findViewById(2131362207);
                                if (appCompatImageButton7 != null) {
                                    i = 2131362209;
                                    AppCompatImageView appCompatImageView = (AppCompatImageView) inflate.findViewById(2131362209);
                                    if (appCompatImageView != null) {
                                        i = 2131362234;
                                        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(2131362234);
                                        if (linearLayout != null) {
                                            i = 2131362232;
                                            LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) inflate.findViewById(2131362232);
                                            if (linearLayoutCompat != null) {
                                                i = 2131362516;
                                                CastSeekBar castSeekBar = (CastSeekBar) inflate.findViewById(2131362516);
                                                if (castSeekBar != null) {
                                                    i = 2131362641;
                                                    AppCompatTextView appCompatTextView = (AppCompatTextView) inflate.findViewById(2131362641);
                                                    if (appCompatTextView != null) {
                                                        i = 2131362648;
                                                        AppCompatTextView appCompatTextView2 = (AppCompatTextView) inflate.findViewById(2131362648);
                                                        if (appCompatTextView2 != null) {
                                                            i = 2131362675;
                                                            AppCompatTextView appCompatTextView3 = (AppCompatTextView) inflate.findViewById(2131362675);
                                                            if (appCompatTextView3 != null) {
                                                                i = 2131362678;
                                                                AppCompatTextView appCompatTextView4 = (AppCompatTextView) inflate.findViewById(2131362678);
                                                                if (appCompatTextView4 != null) {
                                                                    i = 2131362650;
                                                                    AppCompatTextView appCompatTextView5 = (AppCompatTextView) inflate.findViewById(2131362650);
                                                                    if (appCompatTextView5 != null) {
                                                                        i = 2131362713;
                                                                        AppCompatTextView appCompatTextView6 = (AppCompatTextView) inflate.findViewById(2131362713);
                                                                        if (appCompatTextView6 != null) {
                                                                            // The binding is created only after every required
                                                                            // view has been found.
                                                                            this.binding = new ExpandedControlsBinding((ConstraintLayout) inflate, appCompatImageButton, appCompatImageButton2, appCompatImageButton3, appCompatImageButton4, appCompatImageButton5, appCompatImageButton6, appCompatImageButton7, appCompatImageView, linearLayout, linearLayoutCompat, castSeekBar, appCompatTextView, appCompatTextView2, appCompatTextView3, appCompatTextView4, appCompatTextView5, appCompatTextView6);
                                                                            ConstraintLayout root = (ConstraintLayout) getBinding().root;
                                                                            Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
                                                                            setContentView(root);
                                                                            RemoteMediaClient remoteMediaClient = getUIMediaController().getRemoteMediaClient();
                                                                            MediaInfo mediaInfo;
                                                                            JSONObject customData;
                                                                            // customData stays null when there is no remote
                                                                            // client or no media info; the parser then receives
                                                                            // null.
                                                                            if (remoteMediaClient != null && (mediaInfo = remoteMediaClient.getMediaInfo()) != null) {
                                                                                customData = mediaInfo.getCustomData();
                                                                            } else {
                                                                                customData = null;
                                                                            }
                                                                            // getString throws when "meta" is absent, which ends
                                                                            // up here.
                                                                            try {
                                                                                String myString = customData != null ? customData.getString("meta") : null;
                                                                                this.configParser = new PlayerConfigParser(myString);
                                                                            } catch (Exception e) {
                                                                                finish();
                                                                            }
                                                                            PlayerConfigParser customExpandedControlsActivity = this.configParser;
                                                                            // metaData is null whenever parsing failed. Each
                                                                            // control check below treats null metaData, options
                                                                            // or config as "use the default".
                                                                            this.metaData = customExpandedControlsActivity != null ? customExpandedControlsActivity.parse(null, null, "", null) : null;
                                                                            this.controlConfig = this.metaData;
                                                                            // Always a fresh non-null list, filled only when a
                                                                            // parser exists; if it stays empty, the track and
                                                                            // caption buttons are hidden.
                                                                            ArrayList<String> arrayList = new ArrayList<>();
                                                                            this.trackList = arrayList;
                                                                            PlayerConfigParser customExpandedControlsActivity2 = this.configParser;
                                                                            if (customExpandedControlsActivity2 != null) {
                                                                                customExpandedControlsActivity2.fillTracks(arrayList);
                                                                            }
                                                                            getUIMediaController().bindTextViewToMetadataOfCurrentItem((AppCompatTextView) getBinding().titleText, "com.google.android.gms.cast.metadata.TITLE");
                                                                            getUIMediaController().bindTextViewToMetadataOfCurrentItem((AppCompatTextView) getBinding().subtitleText, "com.google.android.gms.cast.metadata.SUBTITLE");
                                                                            Object systemService = getSystemService(Context.WINDOW_SERVICE);
                                                                            Intrinsics.checkNotNullExpressionValue(systemService, "getSystemService(...)");
                                                                            WindowManager windowManager = (WindowManager) systemService;
                                                                            int sdkInt = Build.VERSION.SDK_INT;
                                                                            Point point;
                                                                            // On API 30 and later the size comes from the
                                                                            // current window metrics.
                                                                            if (sdkInt >= 30) {
                                                                                WindowInsets windowInsets = windowManager.getCurrentWindowMetrics().getWindowInsets();
                                                                                Intrinsics.checkNotNullExpressionValue(windowInsets, "getWindowInsets(...)");
                                                                                WindowInsetsCompat insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, getWindow().getDecorView().getRootView());
                                                                                Insets navigationInsets = windowInsets.getInsets(WindowInsets.Type.navigationBars());
                                                                                Intrinsics.checkNotNullExpressionValue(navigationInsets, "getInsets(...)");
                                                                                DisplayCutoutCompat cutoutCompat = insetsCompat.getDisplayCutout();
                                                                                if (cutoutCompat != null) {
                                                                                    // The cutout-adjusted insets are computed but not applied
                                                                                    Intrinsics.checkNotNullExpressionValue(Insets.max(navigationInsets, Insets.of(sdkInt >= 28 ? cutoutCompat.getSafeInsetLeft() : 0, sdkInt >= 28 ? cutoutCompat.getSafeInsetTop() : 0, sdkInt >= 28 ? cutoutCompat.getSafeInsetRight() : 0, sdkInt >= 28 ? cutoutCompat.getSafeInsetBottom() : 0)), "max(...)");
                                                                                }
                                                                                // Bounds of the whole current window, used only to
                                                                                // size the background image request.
                                                                                point = new Point(windowManager.getCurrentWindowMetrics().getBounds().width(), windowManager.getCurrentWindowMetrics().getBounds().height());
                                                                            } else {
                                                                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                                                                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                                                                                point = new Point();
                                                                                point.x = displayMetrics.widthPixels;
                                                                                point.y = displayMetrics.heightPixels;
                                                                            }
                                                                            // Asks for artwork sized to the window so the
                                                                            // background is not fetched at a smaller size and
                                                                            // upscaled.
                                                                            getUIMediaController().bindImageViewToImageOfCurrentItem((AppCompatImageView) getBinding().backgroundImage, new ImageHints(4, point.x, point.y), 2131231538);
                                                                            ((AppCompatImageButton) getBinding().closeButton).setOnClickListener(new ExpandedControlsClickListener(this, 0));
                                                                            MetaData myMetaData = this.metaData;
                                                                            if (myMetaData != null) {
                                                                                PlayerConfig options = myMetaData.playerConfig;
                                                                                if (options != null) {
                                                                                    PlayerOptions downloadJob = options.playerOptions;
                                                                                    if (downloadJob != null) {
                                                                                        // A control is disabled only by an explicit FALSE;
                                                                                        // null or TRUE keeps it enabled.
                                                                                        if (Intrinsics.areEqual(downloadJob.showProgressBar, Boolean.FALSE)) {
                                                                                            ((CastSeekBar) getBinding().seekBar).setVisibility(4);
                                                                                        } else {
                                                                                            // The seek bar progress refreshes every 1000 ms.
                                                                                            getUIMediaController().bindSeekBar((CastSeekBar) getBinding().seekBar, 1000L);
                                                                                        }
                                                                                    } else {
                                                                                        getUIMediaController().bindSeekBar((CastSeekBar) getBinding().seekBar, 1000L);
                                                                                    }
                                                                                } else {
                                                                                    getUIMediaController().bindSeekBar((CastSeekBar) getBinding().seekBar, 1000L);
                                                                                }
                                                                            } else {
                                                                                getUIMediaController().bindSeekBar((CastSeekBar) getBinding().seekBar, 1000L);
                                                                            }
                                                                            MetaData myMetaData2 = this.metaData;
                                                                            if (myMetaData2 != null) {
                                                                                PlayerConfig options2 = myMetaData2.playerConfig;
                                                                                if (options2 != null) {
                                                                                    PlayerOptions downloadJob2 = options2.playerOptions;
                                                                                    if (downloadJob2 != null) {
                                                                                        // Position and duration are hidden or bound as a
                                                                                        // pair, so one is never shown without the other.
                                                                                        if (Intrinsics.areEqual(downloadJob2.showTimeText, Boolean.FALSE)) {
                                                                                            ((AppCompatTextView) getBinding().durationText).setVisibility(4);
                                                                                            ((AppCompatTextView) getBinding().positionText).setVisibility(4);
                                                                                        } else {
                                                                                            getUIMediaController().bindTextViewToStreamPosition((AppCompatTextView) getBinding().positionText, true);
                                                                                            getUIMediaController().bindTextViewToStreamDuration((AppCompatTextView) getBinding().durationText);
                                                                                        }
                                                                                    } else {
                                                                                        getUIMediaController().bindTextViewToStreamPosition((AppCompatTextView) getBinding().positionText, true);
                                                                                        getUIMediaController().bindTextViewToStreamDuration((AppCompatTextView) getBinding().durationText);
                                                                                    }
                                                                                } else {
                                                                                    getUIMediaController().bindTextViewToStreamPosition((AppCompatTextView) getBinding().positionText, true);
                                                                                    getUIMediaController().bindTextViewToStreamDuration((AppCompatTextView) getBinding().durationText);
                                                                                }
                                                                            } else {
                                                                                getUIMediaController().bindTextViewToStreamPosition((AppCompatTextView) getBinding().positionText, true);
                                                                                getUIMediaController().bindTextViewToStreamDuration((AppCompatTextView) getBinding().durationText);
                                                                            }
                                                                            MetaData myMetaData3 = this.metaData;
                                                                            if (myMetaData3 != null) {
                                                                                PlayerConfig options3 = myMetaData3.playerConfig;
                                                                                if (options3 != null) {
                                                                                    PlayerOptions downloadJob3 = options3.playerOptions;
                                                                                    if (downloadJob3 != null) {
                                                                                        if (Intrinsics.areEqual(downloadJob3.showForwardControl, Boolean.FALSE)) {
                                                                                            ((AppCompatImageButton) getBinding().forwardButton).setVisibility(4);
                                                                                        } else {
                                                                                            // Forward is bound only when seekStep is set.
                                                                                            if (((Integer) downloadJob3.defaultSkipTime) != null) {
                                                                                                // seekStep is passed as the skip amount;
                                                                                                // Long.intValue would truncate any value above the
                                                                                                // int range, but here it is already an Integer.
                                                                                                getUIMediaController().bindViewToForward((AppCompatImageButton) getBinding().forwardButton, ((Integer) downloadJob3.defaultSkipTime).intValue());
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        getUIMediaController().bindViewToForward((AppCompatImageButton) getBinding().forwardButton, 10000L);
                                                                                    }
                                                                                } else {
                                                                                    getUIMediaController().bindViewToForward((AppCompatImageButton) getBinding().forwardButton, 10000L);
                                                                                }
                                                                            } else {
                                                                                getUIMediaController().bindViewToForward((AppCompatImageButton) getBinding().forwardButton, 10000L);
                                                                            }
                                                                            myMetaData3 = this.metaData;
                                                                            if (myMetaData3 != null) {
                                                                                PlayerConfig options4 = myMetaData3.playerConfig;
                                                                                if (options4 != null) {
                                                                                    PlayerOptions downloadJob4 = options4.playerOptions;
                                                                                    if (downloadJob4 != null) {
                                                                                        if (Intrinsics.areEqual(downloadJob4.showBackwardControl, Boolean.FALSE)) {
                                                                                            ((AppCompatImageButton) getBinding().rewindButton).setVisibility(4);
                                                                                        } else {
                                                                                            // Rewind uses the same seekStep as forward, so both
                                                                                            // directions skip by the same amount.
                                                                                            if (((Integer) downloadJob4.defaultSkipTime) != null) {
                                                                                                getUIMediaController().bindViewToRewind((AppCompatImageButton) getBinding().rewindButton, ((Integer) downloadJob4.defaultSkipTime).intValue());
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        getUIMediaController().bindViewToRewind((AppCompatImageButton) getBinding().rewindButton, 10000L);
                                                                                    }
                                                                                } else {
                                                                                    getUIMediaController().bindViewToRewind((AppCompatImageButton) getBinding().rewindButton, 10000L);
                                                                                }
                                                                            } else {
                                                                                getUIMediaController().bindViewToRewind((AppCompatImageButton) getBinding().rewindButton, 10000L);
                                                                            }
                                                                            myMetaData3 = this.metaData;
                                                                            PlayerConfig options5 = myMetaData3 != null ? myMetaData3.playerConfig : null;
                                                                            PlayerOptions downloadJob5 = options5 != null ? options5.playerOptions : null;
                                                                            // Unlike the seek and time controls, this null-safe
                                                                            // chain lets a missing config fall through to the
                                                                            // default binding in one test.
                                                                            if (downloadJob5 != null && Intrinsics.areEqual(downloadJob5.showPlayPauseBtn, Boolean.FALSE)) {
                                                                                ((AppCompatImageButton) getBinding().playPauseButton).setVisibility(4);
                                                                            } else {
                                                                                Resources resources = getResources();
                                                                                Drawable playDrawable = ResourcesCompat.getDrawable(resources, 2131231530, null);
                                                                                Drawable pauseDrawable = ResourcesCompat.getDrawable(getResources(), 2131231529, null);
                                                                                // The stop state reuses the same drawable resource
                                                                                // as pause.
                                                                                Drawable stopDrawable = ResourcesCompat.getDrawable(getResources(), 2131231529, null);
                                                                                // Each drawable lookup can return null; these checks
                                                                                // fail here rather than inside the binding call.
                                                                                Intrinsics.checkNotNull(playDrawable);
                                                                                Intrinsics.checkNotNull(pauseDrawable);
                                                                                Intrinsics.checkNotNull(stopDrawable);
                                                                                getUIMediaController().bindImageViewToPlayPauseToggle((AppCompatImageButton) getBinding().playPauseButton, playDrawable, pauseDrawable, stopDrawable, null, false);
                                                                            }
                                                                            myMetaData3 = this.metaData;
                                                                            PlayerConfig options6 = myMetaData3 != null ? myMetaData3.playerConfig : null;
                                                                            PlayerOptions downloadJob6 = options6 != null ? options6.playerOptions : null;
                                                                            // The menu button is removed (GONE) when disabled,
                                                                            // or when the parsed menu list is present but empty.
                                                                            if (downloadJob6 != null && Intrinsics.areEqual(downloadJob6.enableChapters, Boolean.FALSE)) {
                                                                                ((AppCompatImageButton) getBinding().menuButton).setVisibility(8);
                                                                            } else if (this.metaData != null && this.metaData.chapters != null && this.metaData.chapters.size() == 0) {
                                                                                ((AppCompatImageButton) getBinding().menuButton).setVisibility(8);
                                                                            } else {
                                                                                ((AppCompatImageButton) getBinding().menuButton).setOnClickListener(new ExpandedControlsClickListener(this, 1));
                                                                            }
                                                                            myMetaData3 = this.metaData;
                                                                            PlayerConfig options7 = myMetaData3 != null ? myMetaData3.playerConfig : null;
                                                                            PlayerOptions downloadJob7 = options7 != null ? options7.playerOptions : null;
                                                                            // The track button and the caption button are both
                                                                            // governed by captionsEnabled and by the parsed
                                                                            // track list.
                                                                            if (downloadJob7 != null && Intrinsics.areEqual(downloadJob7.showCaptionsControl, Boolean.FALSE)) {
                                                                                ((AppCompatImageButton) getBinding().trackButton).setVisibility(8);
                                                                            } else if (this.trackList != null && this.trackList.size() == 0) {
                                                                                ((AppCompatImageButton) getBinding().trackButton).setVisibility(8);
                                                                            } else {
                                                                                ((AppCompatImageButton) getBinding().trackButton).setOnClickListener(new ExpandedControlsClickListener(this, 2));
                                                                            }
                                                                            myMetaData3 = this.metaData;
                                                                            PlayerConfig options8 = myMetaData3 != null ? myMetaData3.playerConfig : null;
                                                                            PlayerOptions downloadJob8 = options8 != null ? options8.playerOptions : null;
                                                                            // Same conditions as the track button above, but
                                                                            // this one is bound to the framework's
                                                                            // closed-caption dialog.
                                                                            if (downloadJob8 != null && Intrinsics.areEqual(downloadJob8.showCaptionsControl, Boolean.FALSE)) {
                                                                                ((AppCompatImageButton) getBinding().captionButton).setVisibility(8);
                                                                            } else if (this.trackList != null && this.trackList.size() == 0) {
                                                                                ((AppCompatImageButton) getBinding().captionButton).setVisibility(8);
                                                                            } else {
                                                                                getUIMediaController().bindViewToClosedCaption((AppCompatImageButton) getBinding().captionButton);
                                                                            }
                                                                            myMetaData3 = this.metaData;
                                                                            PlayerConfig options9 = myMetaData3 != null ? myMetaData3.playerConfig : null;
                                                                            PlayerOptions downloadJob9 = options9 != null ? options9.playerOptions : null;
                                                                            // Only the click handler is set here; the label text
                                                                            // is not updated at this point.
                                                                            if (downloadJob9 != null && Intrinsics.areEqual(downloadJob9.showSpeedControl, Boolean.FALSE)) {
                                                                                ((AppCompatTextView) getBinding().speedText).setVisibility(8);
                                                                            } else {
                                                                                ((AppCompatTextView) getBinding().speedText).setOnClickListener(new ExpandedControlsClickListener(this, 3));
                                                                            }
                                                                            myMetaData3 = this.metaData;
                                                                            PlayerConfig options10 = myMetaData3 != null ? myMetaData3.playerConfig : null;
                                                                            PlayerOptions downloadJob10 = options10 != null ? options10.playerOptions : null;
                                                                            ArrayList speedList = downloadJob10 != null ? downloadJob10.customPlaybackSpeeds : null;
                                                                            // Speed values and labels are built only for a
                                                                            // non-empty list; otherwise both lists stay null.
                                                                            if (speedList != null && !speedList.isEmpty()) {
                                                                                this.speedValues = new ArrayList();
                                                                                this.speedLabels = new ArrayList();
                                                                                // speedValues and speedLabels are filled in the same
                                                                                // order, so a given index refers to the same speed
                                                                                // in both.
                                                                                for (Double number : (ArrayList<Double>) speedList) {
                                                                                    List list = this.speedValues;
                                                                                    if (list != null) {
                                                                                        list.add(Float.valueOf((float) number.doubleValue()));
                                                                                    }
                                                                                    // Takes the first decimal digit.
                                                                                    int tenths = (int) (number * 10) % 10;
                                                                                    // Whole-number speeds are labelled without a fractional part
                                                                                    if (Math.floorMod(tenths, 10) != 0) {
                                                                                        ArrayList labels = this.speedLabels;
                                                                                        if (labels != null) {
                                                                                            // Float's toString form is used, so 1.5 prints as
                                                                                            // "1.5x".
                                                                                            String format = String.format("%sx", Arrays.copyOf(new Object[]{Float.valueOf((float) number.doubleValue())}, 1));
                                                                                            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                                                                                            labels.add(format);
                                                                                        }
                                                                                    } else {
                                                                                        ArrayList labels = this.speedLabels;
                                                                                        if (labels != null) {
                                                                                            // The value is truncated to an int for whole-number
                                                                                            // speeds.
                                                                                            String format2 = String.format("%sx", Arrays.copyOf(new Object[]{Integer.valueOf((int) number.doubleValue())}, 1));
                                                                                            Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
                                                                                            labels.add(format2);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                            List values = this.speedValues;
                                                                            this.speedValues = values;
                                                                            // speedIndex points at the 1.0 entry, matching the
                                                                            // rate reset just below.
                                                                            this.speedIndex = values != null ? Integer.valueOf(Floats.indexOf(CollectionsKt.toFloatArray(values), 1.0F)) : null;
                                                                            this.playbackRates = this.speedValues;
                                                                            this.rateLabels = this.speedLabels;
                                                                            this.selectedRateIndex = this.speedIndex;
                                                                            RemoteMediaClient playbackClient = getUIMediaController().getRemoteMediaClient();
                                                                            if (playbackClient != null) {
                                                                                // Every time this screen is created, the receiver's
                                                                                // rate is forced back to 1.0, so it agrees with
                                                                                // speedIndex.
                                                                                playbackClient.setPlaybackRate(1.0);
                                                                            }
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
        // Reached only when one of the view lookups above returned null; i holds that view's ID.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.vdo_expanded_controls_menu, menu);
        // Attaches the Cast route button to the menu item with that ID, after the superclass has
        // inflated its menu.
        CastButtonFactory.setUpMediaRouteButton(this, menu, 2131362277);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The listener is registered on every resume, once the shared CastContext has loaded.
        CastContext.getSharedInstance(this, java.util.concurrent.Executors.newSingleThreadExecutor()).addOnSuccessListener(new ViewListener((Function1<CastContext, Unit>) castContext -> {
            this.sessionManager = castContext.getSessionManager();
            return Unit.INSTANCE;
        }, 8));
    }
}
