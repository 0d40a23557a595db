/*
 * Routes cast state changes and option picks from the player's menus to the owning fragment.
 * onCastStateChanged records the cast state in a shared static field and shows or hides the cast
 * button. onResult acts only while a player exists and switches on kind: 1 sets the speed, 3 and 6
 * select a track, 2 seeks to a chapter, and 4 treats the item as a menu id that opens a submenu,
 * dialog or action. Dialogs that onResult builds are stored on the fragment as progressDialog.
 */
package app.player.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.mediarouter.app.MediaRouteButton;

import app.captions.PlayerControlView;
import app.captions.TrackOption;
import app.offline.ItemCallback;
import app.offline.LabelIds;

import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.welnevio.app.DialogActionClickListener;
import com.ralronia.aegis.R;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import drm.DrmUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import app.net.ErrorOverrides;
import app.net.ErrorReportClickListener;
import app.net.PickerPositionListener;

import playback.Chapter;
import app.model.TrackInfo;

import java.util.ArrayList;

/**
 * The central utility to dispatch different option selection events.
 */
public final class PlayerOptionsListener implements CastStateListener, ItemCallback {

    public final VdoPlayerUIFragment fragment;

    public PlayerOptionsListener(final VdoPlayerUIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCastStateChanged(final int castState) {
        // The state is written before the button check, so it is recorded even when the control
        // view has no media route button.
        DrmUtils.castState = castState;
        PlayerControlView controlView = this.fragment.controlView;
        MediaRouteButton mediaRouteButton = controlView.mediaRouteButton;
        if (mediaRouteButton != null) {
            // The button is hidden with GONE only when no devices are available; every other cast
            // state makes it visible.
            controlView.setViewVisibility(mediaRouteButton, castState == CastState.NO_DEVICES_AVAILABLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onResult(Object item, int position, Integer kind) {
        // With no current player the call does nothing; otherwise kind is unboxed in each
        // comparison, so a null kind throws.
        if (this.fragment.currentPlayer != null) {
            float speed;
            PlayerControlView playerControlView;
            if (1 == kind) {
                VdoPlayerUIFragment fragment = this.fragment;
                // An out-of-range position falls back to 1.0x. For example, if playbackSpeeds has 5
                // entries and position is 5, the speed becomes 1.0. A negative position would throw.
                speed = PlayerControlView.playbackSpeeds.size() > position ? ((Number) PlayerControlView.playbackSpeeds.get(position)).floatValue() : 1.0F;
                fragment.currentPlayer.setPlaybackSpeed(speed);
            } else if (3 == kind && item instanceof TrackOption) {
                final VdoPlayerUIFragment fragment = this.fragment;
                // Kinds 3 and 6 handle the pick the same way: the chosen option's track becomes
                // the only track passed to selectTracks.
                TrackInfo newTrack = ((TrackOption) item).track;
                fragment.currentPlayer.selectTracks(new TrackInfo[]{newTrack});
            } else if (6 == kind && item instanceof TrackOption) {
                final VdoPlayerUIFragment fragment = this.fragment;
                TrackInfo newTrack = ((TrackOption) item).track;
                fragment.currentPlayer.selectTracks(new TrackInfo[]{newTrack});
            } else if (2 == kind && item instanceof Chapter) {
                final VdoPlayerUIFragment fragment = this.fragment;
                // startTime is parsed as whole seconds and multiplied by 1000 as a long, so "90"
                // seeks to 90000. A non-numeric value throws NumberFormatException, which is not
                // caught here.
                int seekStartTime = Integer.parseInt(((Chapter) item).startTime);
                fragment.currentPlayer.seekTo(seekStartTime * 1000L);
            } else if (4 == kind && item instanceof String) {
                // Each test asks whether the literal contains menu, not the reverse, so the tests
                // run in order and the first literal that contains the id wins. For example,
                // "speed" passes only the speed test.
                String menu = item.toString();
                if ("captions".contains(menu)) {
                    playerControlView = this.fragment.controlView;
                    // Caption tracks are shown as selection type 3, and the option list is null
                    // when any link in the playerOption chain is missing.
                    playerControlView.showTrackSelection(3, playerControlView.playerOption != null && playerControlView.playerOption.logTags != null && playerControlView.playerOption.logTags.holder != null ? playerControlView.playerOption.logTags.holder.options : null);
                } else if ("aboutPlayer".contains(menu)) {
                    VdoPlayerUIFragment fragment = this.fragment;
                    Context context = fragment.requireContext();
                    Intrinsics.checkNotNullParameter(context, "context");
                    // The about dialog is built from a layout, and any view lookup may return
                    // null, so each view is filled only if it is found.
                    AppCompatDialog aboutDialog = new AppCompatDialog(context, R.style.CustomDialogTheme);
                    aboutDialog.setContentView(R.layout.vdo_about_dialog);
                    ImageView btnClose = aboutDialog.findViewById(R.id.btn_close);
                    TextView tvVersion = aboutDialog.findViewById(R.id.txt_version);
                    TextView tvContent = aboutDialog.findViewById(R.id.txt_content);
                    if (tvContent != null) {
                        String message = context.getString(R.string.vdo_secure_video_streaming);
                        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                        // The resource text goes to ErrorOverrides with the SECURE_VIDEO_STREAMING
                        // key, and the result is what the dialog shows.
                        tvContent.setText(ErrorOverrides.get(context).getOverride("SECURE_VIDEO_STREAMING", message));
                    }
                    if (btnClose != null) {
                        btnClose.setOnClickListener(v -> aboutDialog.dismiss());
                    }
                    if (tvVersion != null) {
                        tvVersion.setText("1.28.10");
                    }
                    aboutDialog.show();
                    // The feedback branch stores its dialog in this same fragment field.
                    fragment.progressDialog = aboutDialog;
                } else if ("speed".contains(menu)) {
                    this.fragment.controlView.showSpeedMenu();
                } else if ("quality".contains(menu)) {
                    playerControlView = this.fragment.controlView;
                    // Quality uses selection type 2, with the same null fallback for the option
                    // list.
                    playerControlView.showTrackSelection(2, playerControlView.playerOption != null && playerControlView.playerOption.logTags != null && playerControlView.playerOption.logTags.holder != null ? playerControlView.playerOption.logTags.holder.options : null);
                } else if ("chapters".contains(menu)) {
                    playerControlView = this.fragment.controlView;
                    // Chapters open only when the option and its chapter list both exist. The menu
                    // listener is cast to PlayerMenuListener, so any other listener type would
                    // throw ClassCastException.
                    if (playerControlView.playerOption != null && playerControlView.playerOption.chapters != null) {
                        ((PlayerMenuListener) playerControlView.getMenuListener()).showOptionsDialog("", 2, playerControlView.playerOption.chapters);
                    }
                } else if ("clearOfflineVideos".contains(menu)) {
                    ((PlayerMenuListener) this.fragment.controlView.getMenuListener()).performAction();
                } else if ("feedback".contains(menu)) {
                    VdoPlayerUIFragment fragment = this.fragment;
                    Context context = fragment.requireContext();
                    String otp = this.fragment.otp;
                    String playbackInfo = this.fragment.playbackInfo;
                    Intrinsics.checkNotNullParameter(context, "context");
                    // otp and playbackInfo must be non-null; checkNotNullParameter throws before
                    // any view is built if either is missing.
                    Intrinsics.checkNotNullParameter(otp, "mOtp");
                    Intrinsics.checkNotNullParameter(playbackInfo, "mPlaybackInfo");
                    // The same IntRef, which starts at 0, is passed both to the picker's change
                    // listener and to the submit listener.
                    Ref.IntRef result = new Ref.IntRef();
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins are 50 pixels on the left and right, and the picker gets a fixed
                    // height of 400 pixels.
                    layoutParams.setMargins(50, 0, 50, 0);
                    ViewGroup.MarginLayoutParams pickerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400);
                    pickerParams.setMargins(50, 0, 50, 0);
                    NumberPicker picker = new NumberPicker(context);
                    picker.setLayoutParams(pickerParams);
                    Integer[] resourceIds = LabelIds.RESOURCE_IDS;
                    // Values 0 to 5 give six picker positions, one for each label read from the
                    // first six resource ids. RESOURCE_IDS must hold at least six entries, or the
                    // loop throws.
                    picker.setMaxValue(5);
                    picker.setMinValue(0);
                    ArrayList<String> labels = new ArrayList<>(6);
                    for (int i = 0; i < 6; i++) {
                        labels.add(context.getString(resourceIds[i].intValue()));
                    }
                    picker.setDisplayedValues((labels.toArray(new String[0])));
                    picker.setWrapSelectorWheel(true);
                    picker.setOnValueChangedListener(new PickerPositionListener(result));

                    EditText feedbackEdit = new EditText(context);
                    feedbackEdit.setLayoutParams(layoutParams);
                    feedbackEdit.setBackgroundResource(R.drawable.vdo_feedback_edit_background);
                    feedbackEdit.setTextSize(16.0f);
                    feedbackEdit.setHint(DrmUtils.getLocalizedString(context, R.string.vdo_enter_your_feedback, "ENTER_YOUR_FEEDBACK"));
                    feedbackEdit.setMaxLines(2);
                    layout.addView(picker);
                    layout.addView(feedbackEdit);
                    ErrorReportClickListener submitListener = new ErrorReportClickListener(context, result, feedbackEdit, otp, playbackInfo);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Submit gives the picker result, the text field, the otp and the playback
                    // info to ErrorReportClickListener; discard uses a DialogActionClickListener
                    // built with 2.
                    AlertDialog.Builder submitBuilder = builder.setPositiveButton(DrmUtils.getLocalizedString(context, R.string.vdo_submit, "SUBMIT"), submitListener);
                    AlertDialog dialog = submitBuilder.setNegativeButton(DrmUtils.getLocalizedString(context, R.string.vdo_discard, "DISCARD"), new DialogActionClickListener(2)).setView(layout).setTitle(DrmUtils.getLocalizedString(context, R.string.vdo_feedback_about_player, "FEEDBACK_ABOUT_PLAYER")).setIcon(R.drawable.vdo_cast_background).show();
                    Intrinsics.checkNotNullExpressionValue(dialog, "show(...)");
                    fragment.progressDialog = dialog;
                } else if ("captionSearch".contains(menu)) {
                    this.fragment.controlView.showCaptionSearch();
                } else if ("saveOffline".contains(menu)) {
                    final VdoPlayerUIFragment fragment = this.fragment;
                    // Save offline goes through showErrorDialog with the fragment's otp, playback
                    // info and custom player id.
                    fragment.showErrorDialog(fragment.otp, this.fragment.playbackInfo, this.fragment.customPlayerId);
                }
            }
        }
    }
}
