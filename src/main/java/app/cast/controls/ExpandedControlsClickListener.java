package app.cast.controls;

import kotlin.collections.CollectionsKt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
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
 * controlConfig.tracks. 2 opens caption search. Any other value opens the playback-rate list.
 */
public final class ExpandedControlsClickListener implements View.OnClickListener {
    public final int action;

    public final CustomExpandedControlsActivity activity;

    public ExpandedControlsClickListener(CustomExpandedControlsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i2 = this.action;
        CustomExpandedControlsActivity activity = this.activity;
        OptionsDialog trackSelectionDialog = null;

        switch (i2) {
            case 0:

                int i3 = CustomExpandedControlsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View inflate = activity.getLayoutInflater().inflate(2131558585, null);
                Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
                SeekBar seekBar = (SeekBar) inflate.findViewById(2131362518);
                builder.setView(inflate);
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
                // This point is reached only when sessionManager is null, and no dialog is shown.
                // The method never goes past here normally: if throwUninitialized returns, throw
                // null raises a NullPointerException.
                Intrinsics.throwUninitializedPropertyAccessException("castSessionManager");
                throw null;
            case 1:
                int i4 = CustomExpandedControlsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                MetaData metaData = activity.controlConfig;
                // Without controlConfig or its tracks, trackSelectionDialog stays null and the
                // click does nothing.
                if (metaData != null) {
                    ArrayList arrayList = metaData.chapters;
                    if (arrayList != null) {
                        // The dialog gets a copy, so changes it makes to its list never reach
                        // metaData.tracks.
                        ArrayList arrayList2 = new ArrayList(arrayList);
                        int i5 = OptionsDialog.DEFAULT_INDEX;
                        trackSelectionDialog = DialogFactory.create(2, "", arrayList2);
                    }
                }

                if (trackSelectionDialog != null) {
                    // The callback must be attached before show() so that picks made in the dialog
                    // reach PlaybackActionCallback.
                    PlaybackActionCallback playbackActionCallback = activity.castListener;
                    Intrinsics.checkNotNullParameter(playbackActionCallback, "actionCallBack");
                    trackSelectionDialog.actionCallback = playbackActionCallback;
                }

                if (trackSelectionDialog != null) {
                    // Both list dialogs use the VdoPlayerUIFragment class name as their fragment
                    // tag.
                    trackSelectionDialog.show(activity.getSupportFragmentManager(), VdoPlayerUIFragment.class.getName());
                    return;
                }
                return;
            case 2:

                int i6 = CustomExpandedControlsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                View inflate2 = activity.getLayoutInflater().inflate(2131558583, null, false);
                Intrinsics.checkNotNullExpressionValue(inflate2, "inflate(...)");
                View findViewById = inflate2.findViewById(2131362070);
                Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
                SearchView searchView = (SearchView) findViewById;
                String string = activity.getString(2131952047);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                searchView.setQueryHint(ErrorOverrides.getInstance(activity).getString("TYPE_HERE", string));
                View findViewById2 = inflate2.findViewById(2131362484);
                Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
                RecyclerView recyclerView = (RecyclerView) findViewById2;
                View findViewById3 = inflate2.findViewById(2131362659);
                Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
                AppCompatTextView appCompatTextView = (AppCompatTextView) findViewById3;
                builder2.setView(inflate2);
                Dialog create = builder2.create();
                Window window = create.getWindow();
                if (window != null) {
                    // 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard opens with the dialog
                    // and typing can start at once.
                    window.setSoftInputMode(5);
                }
                ListDialogListener listDialogListener = new ListDialogListener(13, activity, create);
                SegmentAdapter segmentAdapter = new SegmentAdapter(activity, false, 0L, 0L, listDialogListener);
                recyclerView.setAdapter(segmentAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, 1, false));
                // Each change to the query starts a search. Its results fill the adapter and its
                // errors go to the message view.
                searchView.setOnQueryTextListener(new CaptionSearchListener(activity, segmentAdapter, appCompatTextView));
                // Action 0 makes the listener treat its owner as this AlertDialog. The layout
                // direction is applied once the dialog shows.
                create.setOnShowListener(new LayoutDirectionOnShowListener(create, searchView, 0));
                create.show();
                return;
            default:
                int i7 = CustomExpandedControlsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");

                List list = activity.playbackRates;
                // If playbackRates is null, no dialog is built and the click does nothing.
                if (list != null) {
                    List rateList = CollectionsKt.toList(list);
                    ArrayList rateListCopy = new ArrayList<>(rateList);
                    int i8 = OptionsDialog.DEFAULT_INDEX;
                    // The current selectedRateIndex is passed as text alongside a copy of
                    // playbackRates.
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
