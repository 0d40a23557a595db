/*
 * Opens the dialogs of the expanded cast controls from one click handler. The chapter and rate
 * choices use DialogFactory list dialogs whose actionCallback is the activity's castListener, a
 * PlaybackActionCallback whose onResult handles kind codes 1 and 2, the same codes passed to
 * DialogFactory here. The search choice builds an AlertDialog whose SearchView feeds
 * CaptionSearchListener, which fills a SegmentAdapter shown in a RecyclerView. All state is read
 * from the activity at click time rather than at construction.
 */
package app.cast.controls;

import com.ralronia.aegis.R;

import kotlin.collections.CollectionsKt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.framework.SessionManager;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;
import com.ralronia.aegis.cast.internal.volume.SeekBarCastAwareVolumizer;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import java.util.ArrayList;
import java.util.List;

import app.model.MetaData;
import app.captions.OptionsDialog;
import app.captions.SegmentAdapter;
import app.dispatch.ListDialogListener;
import app.net.ErrorOverrides;
import app.ui.dialog.DialogFactory;
import kotlin.jvm.internal.Intrinsics;

/**
 * One click handler serves several expanded-control buttons, and action decides what opens. 0
 * opens the SeekBar dialog tied to SeekBarCastAwareVolumizer. 1 opens the list built from
 * controlConfig.chapters. 2 opens caption search. Any other value opens the playback-rate list.
 */
public final class ExpandedControlsClickListener implements View.OnClickListener {
    /**
     * Fixed for each instance, and it selects the switch case that onClick runs.
     */
    public final int action;

    public final CustomExpandedControlsActivity activity;

    public ExpandedControlsClickListener(CustomExpandedControlsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        CustomExpandedControlsActivity activity = this.activity;
        // Shared by case 1 and the default case. It stays null when the activity has nothing to
        // list, and then no dialog is shown.
        OptionsDialog trackSelectionDialog = null;

        switch (action) {
            case 0:

                Intrinsics.checkNotNullParameter(activity, "this$0");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View volumeContent = activity.getLayoutInflater().inflate(R.layout.vdo_cast_volume_dialog, null);
                Intrinsics.checkNotNullExpressionValue(volumeContent, "inflate(...)");
                SeekBar seekBar = (SeekBar) volumeContent.findViewById(R.id.seekbar_volume);
                builder.setView(volumeContent);
                SessionManager sessionManager = activity.sessionManager;
                if (sessionManager != null) {
                    Intrinsics.checkNotNull(seekBar);
                    // The volumizer observes the activity's lifecycle, not the dialog's. Each
                    // click registers a new observer, which lets go when the dialog is dismissed.
                    SeekBarCastAwareVolumizer volumizer = new SeekBarCastAwareVolumizer(activity, sessionManager, seekBar);
                    activity.getLifecycle().addObserver(volumizer);
                    builder.setOnDismissListener(dialog -> volumizer.onDestroy(activity));
                    builder.create();
                    builder.setCancelable(true);
                    builder.show();
                    return;
                }
                // With no session manager the click throws instead of opening the dialog, and
                // reports castSessionManager as uninitialized.
                Intrinsics.throwUninitializedPropertyAccessException("castSessionManager");
                throw null;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                MetaData metaData = activity.controlConfig;
                // Without controlConfig or its chapters, trackSelectionDialog stays null and the
                // click does nothing.
                if (metaData != null) {
                    ArrayList chapters = metaData.chapters;
                    if (chapters != null) {
                        // The dialog gets a copy, so changes it makes to its list never reach
                        // metaData.chapters.
                        ArrayList chaptersCopy = new ArrayList(chapters);
                        // Code 2 is the kind that PlaybackActionCallback.onResult treats as a
                        // chapter seek, and the title is left empty.
                        trackSelectionDialog = DialogFactory.create(2, "", chaptersCopy);
                    }
                }

                if (trackSelectionDialog != null) {
                    PlaybackActionCallback playbackActionCallback = activity.castListener;
                    // This throws when castListener is null, so a list dialog is never shown
                    // without a callback.
                    Intrinsics.checkNotNullParameter(playbackActionCallback, "actionCallBack");
                    trackSelectionDialog.actionCallback = playbackActionCallback;
                }

                if (trackSelectionDialog != null) {
                    // The fragment tag is VdoPlayerUIFragment's class name.
                    trackSelectionDialog.show(activity.getSupportFragmentManager(), VdoPlayerUIFragment.class.getName());
                    return;
                }
                return;
            case 2:

                Intrinsics.checkNotNullParameter(activity, "this$0");
                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                View searchContent = activity.getLayoutInflater().inflate(R.layout.vdo_caption_search_dialog, null, false);
                Intrinsics.checkNotNullExpressionValue(searchContent, "inflate(...)");
                View searchField = searchContent.findViewById(R.id.et_search);
                Intrinsics.checkNotNullExpressionValue(searchField, "findViewById(...)");
                SearchView searchView = (SearchView) searchField;
                String typeHere = activity.getString(R.string.TYPE_HERE);
                Intrinsics.checkNotNullExpressionValue(typeHere, "getString(...)");
                // The bundled TYPE_HERE resource text goes to ErrorOverrides together with the key
                // TYPE_HERE, and the string it returns becomes the hint.
                searchView.setQueryHint(ErrorOverrides.getInstance(activity).getString("TYPE_HERE", typeHere));
                View resultList = searchContent.findViewById(R.id.rv_search_result);
                Intrinsics.checkNotNullExpressionValue(resultList, "findViewById(...)");
                RecyclerView recyclerView = (RecyclerView) resultList;
                View messageText = searchContent.findViewById(R.id.tv_error_msg);
                Intrinsics.checkNotNullExpressionValue(messageText, "findViewById(...)");
                AppCompatTextView messageView = (AppCompatTextView) messageText;
                builder2.setView(searchContent);
                // The dialog must be created before the adapter and listeners, because
                // ListDialogListener and the show listener both take this instance.
                Dialog searchDialog = builder2.create();
                Window window = searchDialog.getWindow();
                if (window != null) {
                    // The keyboard opens with the dialog,
                    // so typing can start at once.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                ListDialogListener listDialogListener = new ListDialogListener(13, activity, searchDialog);
                SegmentAdapter segmentAdapter = new SegmentAdapter(activity, false, 0L, 0L, listDialogListener);
                recyclerView.setAdapter(segmentAdapter);
                // Results are listed top to bottom, because the last argument false means the
                // layout is not reversed.
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                searchView.setOnQueryTextListener(new CaptionSearchListener(activity, segmentAdapter, messageView));
                // Action 0 makes the show listener cast its owner to AlertDialog, which holds
                // because AlertDialog.Builder.create returns one. The layout direction is applied
                // each time the dialog is shown.
                searchDialog.setOnShowListener(new LayoutDirectionOnShowListener(searchDialog, searchView, 0));
                searchDialog.show();
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");

                List list = activity.playbackRates;
                if (list != null) {
                    // The rates are copied into a new ArrayList, so the dialog never holds
                    // activity.playbackRates itself.
                    List rateList = CollectionsKt.toList(list);
                    ArrayList rateListCopy = new ArrayList<>(rateList);
                    // Code 1 is PlaybackActionCallback's rate kind. The second argument is the
                    // selected index as text, so index 2 gives "2" and a null index gives "null".
                    trackSelectionDialog = DialogFactory.create(1, String.valueOf(activity.selectedRateIndex), rateListCopy);
                }

                if (trackSelectionDialog != null) {
                    PlaybackActionCallback playbackActionCallback2 = activity.castListener;
                    Intrinsics.checkNotNullParameter(playbackActionCallback2, "actionCallBack");
                    trackSelectionDialog.actionCallback = playbackActionCallback2;
                }

                if (trackSelectionDialog != null) {
                    trackSelectionDialog.show(activity.getSupportFragmentManager(), VdoPlayerUIFragment.class.getName());
                    return;
                }
                return;
        }
    }
}
