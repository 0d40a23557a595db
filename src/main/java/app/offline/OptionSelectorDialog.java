/*
 * Shows a bottom sheet where the user picks one track option of a stream before downloading.
 * onCreateView binds the layout by hand. onViewCreated then sets the labels, wires the close and
 * download buttons, shows the loading panel and posts a TaskRunnable to a new background
 * HandlerThread. populateTracks fills the radio group from a DownloadItem and preselects the first
 * audio track. onCheckedChanged keeps selectedTracks in step with the checked button, and the same
 * list is also exposed as selectedOptions for the buttons' listener.
 */
package app.offline;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBindings;

import app.databinding.OptionSelectorBinding;
import app.download.state.DownloadItem;
import drm.DrmUtils;
import app.gesture.CallbackHandler;
import app.model.TrackInfo;
import app.net.ErrorOverrides;
import app.player.ui.FragmentHolder;
import app.tasks.TaskRunnable;

import com.ralronia.aegis.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

public final class OptionSelectorDialog extends BottomSheetDialogFragment
        implements CompoundButton.OnCheckedChangeListener {
    /**
     * Action code given to the close button's DownloadClickListener; the download button gets 1.
     */
    public static final int NONE;
    public final FragmentHolder fragmentHolder;
    public final String contentId;
    public final String title;
    public final String fileName;
    /**
     * Raw list of Integer indexes into streamInfo.tracks: the first audio index, then whichever
     * radio button is checked.
     */
    public final ArrayList selectedTracks;
    // The same list and holder under the names DownloadClickListener reads.
    public final ArrayList selectedOptions;
    public final FragmentHolder listener;
    public Boolean isActive;
    /**
     * Passed with each combined bitrate to DrmUtils.formatSize when labels are built.
     */
    public long position;
    public DownloadItem streamInfo;
    public final CallbackHandler callback;
    public OptionSelectorBinding binding;

    public OptionSelectorDialog(String contentId, String title, String fileName, FragmentHolder fragmentHolder) {
        this.selectedTracks = new ArrayList();
        this.isActive = Boolean.FALSE;
        this.callback = new CallbackHandler(this, 1);
        this.fragmentHolder = fragmentHolder;
        this.selectedOptions = this.selectedTracks;
        this.listener = fragmentHolder;
        this.contentId = contentId;
        this.title = title;
        this.fileName = fileName;
    }

    /**
     * Uses the view binding and requireContext, so it can run only after onCreateView while the
     * fragment is attached, and on the main thread since it adds views. It adds one radio button
     * per video track, or, when there is no video, a single button for the first audio track. With
     * neither kind of track, no button is added and selectedTracks stays empty.
     */
    public final void populateTracks(DownloadItem downloadItem, long currentMs) {
        this.streamInfo = downloadItem;
        this.position = currentMs;
        LinearLayout contentLayout = binding.contentLayout;
        Context ctx = requireContext();
        TrackInfo[] tracks = streamInfo.tracks;
        // selectable item background from the theme
        final int[] attrs = {android.R.attr.selectableItemBackground};
        // Resolves the theme attribute to a drawable resource ID so each button gets the theme's
        // press feedback; recycle must follow the read.
        TypedArray ta = ctx.getTheme().obtainStyledAttributes(attrs);
        int mSelectableItemBackgroundResId = ta.getResourceId(0, 0);
        ta.recycle();


        int[] audioTrackIndexes = getTrackIndexes(tracks, 1);
        String TAG = "OptionSelectorDialog";
        Log.i(TAG, audioTrackIndexes.length + " audio tracks at " + Arrays.toString(audioTrackIndexes));

        if (audioTrackIndexes.length != 0) {
            // The selection holds an audio index before any button is checked, and a checked video
            // index is added beside it; audio tracks after the first are never offered.
            selectedTracks.add(audioTrackIndexes[0]);
        }

        TrackInfo firstAudioTrack = audioTrackIndexes.length != 0 ? tracks[audioTrackIndexes[0]] : null;

        int[] activeTrackIndexes = getTrackIndexes(tracks, 2);
        Log.i(TAG, activeTrackIndexes.length + " video tracks at " + Arrays.toString(activeTrackIndexes));

        RadioGroup radioGroupAudio = binding.radioGroup;
        for (int trackIdx : activeTrackIndexes) {
            TrackInfo trackInfo = tracks[trackIdx];
            RadioButton radioButton = new RadioButton(requireContext());
            // Each video label adds the first audio track's bitrate to the video's, so its figures
            // describe video plus audio together.
            radioButton.setText(formatTrackLabel(requireContext(), trackInfo, firstAudioTrack, position));
            radioButton.setBackgroundResource(mSelectableItemBackgroundResId);
            // onCheckedChanged reads this tag back as the selected track index.
            radioButton.setTag(trackIdx);
            // setPadding takes raw pixels, not density-independent units.
            radioButton.setPadding(10, 10, 10, 10);
            radioButton.setOnCheckedChangeListener(this);

            radioGroupAudio.addView(radioButton);
        }
        // audio-only stream: offer the audio track alone
        if (activeTrackIndexes.length == 0 && firstAudioTrack != null) {
            RadioButton radioButton = new RadioButton(this.requireContext());
            radioButton.setText(formatTrackLabel(requireContext(), firstAudioTrack, null, position));
            radioButton.setBackgroundResource(mSelectableItemBackgroundResId);
            // Tagged with the audio track's own index, as the video buttons are with theirs.
            radioButton.setTag(audioTrackIndexes[0]);
            radioButton.setPadding(10, 10, 10, 10);
            radioButton.setOnCheckedChangeListener(this);
            radioGroupAudio.addView(radioButton);
        }
    }

    /**
     * Builds "<label> : <kbps> kbps, Size: <size>", where the label is what ErrorOverrides returns
     * for key BITRATE with fallback "Bitrate". A null fallback counts as 0. Example: video 500000
     * plus audio 128000 gives 628000, and integer division by 1024 shows 613 kbps; the size comes
     * from DrmUtils.formatSize given that sum and position.
     */
    public static String formatTrackLabel(Context context, TrackInfo trackInfo, TrackInfo fallback, long position) {
        return ErrorOverrides.getInstance(context).getOverride("BITRATE", "Bitrate") + " : "
                + ((fallback != null ? fallback.bitrate : 0) + trackInfo.bitrate) / 1024 + " kbps, Size: "
                + DrmUtils.formatSize((fallback != null ? fallback.bitrate : 0) + trackInfo.bitrate, position);
    }

    @Override
    public final int getTheme() {
        // Same style onCreateDialog builds the sheet with.
        return R.style.CustomDialogTheme;
    }

    /**
     * Returns, in array order, the indexes of tracks whose type equals type. The result is an empty
     * array when nothing matches or the input is empty. This class asks for type 1 to get audio
     * and type 2 to get video.
     */
    public static int[] getTrackIndexes(TrackInfo[] tracks, int type) {
        ArrayList<Integer> ret = new ArrayList<>();
        for (int idx = 0; idx < tracks.length; idx++) {
            if (type == tracks[idx].type) {
                ret.add(idx);
            }
        }

        // Unboxes the matches into an int array of exactly their count.
        int[] trackIndexes = new int[ret.size()];
        for (int idx = 0; idx < ret.size(); idx++) {
            trackIndexes[idx] = ret.get(idx);
        }
        return trackIndexes;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (compoundButton instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) compoundButton;
            // The cast unboxes the Integer tag that populateTracks set.
            int trackIndex = (int) radioButton.getTag();
            boolean isChecked = radioButton.isChecked();
            ArrayList<Integer> arrayList = this.selectedTracks;
            if (!isChecked) {
                // Boxing makes remove match by value; remove(int) would take the index as a list
                // position.
                arrayList.remove(Integer.valueOf(trackIndex));
            } else if (!arrayList.contains(trackIndex)) {
                arrayList.add(trackIndex);
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.CustomDialogTheme);
        // Opens fully expanded rather than at the peek height.
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        return bottomSheetDialog;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        final View inflate = layoutInflater.inflate(R.layout.option_selector, viewGroup, false);
        int i = R.id.close_button;
        AppCompatImageButton appCompatImageButton = (AppCompatImageButton) ViewBindings.findChildViewById(inflate, R.id.close_button);
        if (appCompatImageButton != null) {
            i = R.id.downloadButton;
            AppCompatButton appCompatButton = (AppCompatButton) ViewBindings.findChildViewById(inflate, R.id.downloadButton);
            if (appCompatButton != null) {
                i = R.id.loading_layout;
                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.loading_layout);
                if (linearLayout != null) {
                    i = R.id.radioButtonAudio;
                    if (((RadioGroup) ViewBindings.findChildViewById(inflate, R.id.radioButtonAudio)) != null) {
                        i = R.id.radioGroup;
                        RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(inflate, R.id.radioGroup);
                        if (radioGroup != null) {
                            i = R.id.scrollContent;
                            LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.scrollContent);
                            if (linearLayout2 != null) {
                                i = R.id.scrollView;
                                ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(inflate, R.id.scrollView);
                                if (scrollView != null) {
                                    i = R.id.storageText;
                                    if (((AppCompatTextView) ViewBindings.findChildViewById(inflate, R.id.storageText)) != null) {
                                        i = R.id.text_desc_loading;
                                        TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.text_desc_loading);
                                        if (textView != null) {
                                            i = R.id.time_text_view;
                                            if (((AppCompatTextView) ViewBindings.findChildViewById(inflate, R.id.time_text_view)) != null) {
                                                i = R.id.title_text_view;
                                                AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(inflate, R.id.title_text_view);
                                                if (appCompatTextView != null) {
                                                    i = R.id.tracksText;
                                                    AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(inflate, R.id.tracksText);
                                                    if (appCompatTextView2 != null) {
                                                        this.binding = new OptionSelectorBinding((LinearLayout) inflate, appCompatImageButton, appCompatButton, linearLayout, radioGroup, linearLayout2, scrollView, textView, appCompatTextView, appCompatTextView2);
                                                        // Copies the activity window's layout direction so
                                                        // right-to-left layouts carry into the sheet, which
                                                        // sits in its own window.
                                                        final int layoutDirection = requireActivity().getWindow().getDecorView().getLayoutDirection();
                                                        binding.root.setBackgroundResource(R.drawable.dialog_rounded_background);
                                                        this.binding.root.setLayoutDirection(layoutDirection);
                                                        return binding.root;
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
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        binding.titleText.setText(DrmUtils.getStringOrDefault(requireContext(), R.string.AVAILABLE_TRACKS, "AVAILABLE_TRACKS"));
        binding.subtitleText.setText(DrmUtils.getStringOrDefault(requireContext(), R.string.SELECT_ANY_ONE_TO_DOWNLOAD, "SELECT_ANY_ONE_TO_DOWNLOAD"));
        binding.downloadButton.setText(DrmUtils.getStringOrDefault(requireContext(), R.string.DOWNLOAD, "DOWNLOAD"));
        binding.textDescLoading.setText(DrmUtils.getStringOrDefault(requireContext(), R.string.LOADING, "LOADING"));

        // Starts with the loading panel visible and the scroll view of tracks hidden.
        binding.loadingLayout.setVisibility(View.VISIBLE);
        binding.scrollView.setVisibility(View.GONE);
        binding.closeButton.setOnClickListener(new DownloadClickListener(this, NONE));
        binding.downloadButton.setOnClickListener(new DownloadClickListener(this, 1));
        try {
            // The work runs on its own HandlerThread, off the main thread; the runnable gets this
            // dialog, the title, contentId, fileName and code 17. An exception while starting it
            // is only logged, and the sheet keeps its loading state.
            HandlerThread handlerThread = new HandlerThread("OptionSelectorDialog");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            handler.post(new TaskRunnable(this, title, contentId, fileName, 17));
        } catch (Exception e) {
            Log.e("OptionSelectorDialog", Log.getStackTraceString(e));
        }
    }

    static {
        NONE = 0;
    }
}
