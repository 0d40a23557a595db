package app.offline;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.download.state.DownloadInfo;
import app.download.state.DownloadItem;
import app.media.MediaManager;
import app.media.MediaSelection;
import app.player.ui.FragmentHolder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Handles the option dialog's buttons. Index 0 cancels and clears the selection; any other index
 * starts a download of the selected options.
 */
public final class DownloadClickListener implements android.view.View.OnClickListener {
    public final int actionIndex;
    public final OptionSelectorDialog dialog;

    public DownloadClickListener(OptionSelectorDialog dialog, int actionIndex) {
        this.actionIndex = actionIndex;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionIndex) {
            case 0:
                ((ArrayList) this.dialog.selectedOptions).clear();
                this.dialog.dismiss();
                break;
            default:
                // With no option selected, a toast explains why and the dialog stays open.
                if (this.dialog.selectedOptions.size() < 1) {
                    Toast.makeText(this.dialog.requireContext(), this.dialog.getResources().getString(2131952045), 1).show();
                    break;
                } else {
                    int[] selected = new int[this.dialog.selectedOptions.size()];
                    for (int x = 0; x < this.dialog.selectedOptions.size(); x++) {
                        selected[x] = (Integer) this.dialog.selectedOptions.get(x);
                    }
                    // Sorted so the media item receives the option indices in ascending order,
                    // whatever order they were picked in.
                    Arrays.sort(selected);
                    DownloadItem dItem = this.dialog.streamInfo;
                    boolean isActive = this.dialog.isActive;
                    FragmentHolder listener = this.dialog.listener;
                    Fragment fragment = listener.fragment;
                    Log.i("VdoPlayerUIFragment", this.dialog.selectedOptions.size() + " options selected: " + Arrays.toString(selected));
                    MediaSelection media = new MediaSelection(dItem, selected);
                    DownloadInfo downloadInfo = new DownloadInfo(media, "", false,
                            null, null);
                    MediaManager mediaManager = MediaManager.getInstance(fragment.requireContext());
                    try {
                        // isActive is passed through as enqueue's boolean flag; both branches run
                        // the guard check first.
                        if (isActive) {
                            mediaManager.guard.check();
                            mediaManager.enqueue(downloadInfo, true);
                        } else {
                            mediaManager.guard.check();
                            mediaManager.enqueue(downloadInfo, false);
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        String msg = "enqueue failed: " + e.getMessage();
                        Log.e("VdoPlayerUIFragment", msg);
                        Toast.makeText(fragment.requireContext(), msg, 0).show();
                    }
                    this.dialog.dismiss();
                }
                break;
        }
    }
}
