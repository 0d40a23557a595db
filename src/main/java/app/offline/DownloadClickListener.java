/*
 * Handles the two buttons of the download option picker: index 0 cancels and any other index
 * starts a download. A download needs at least one picked option. The picks are sorted, wrapped in
 * a MediaSelection and a DownloadInfo, and queued on the shared MediaManager, with the dialog's
 * isActive flag passed to enqueue. The dialog closes after the attempt, whether queuing succeeded
 * or failed.
 */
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

import com.ralronia.aegis.R;

import java.util.Arrays;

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
                // Cancelling drops the picks before closing, so nothing is carried over.
                this.dialog.selectedOptions.clear();
                this.dialog.dismiss();
                break;
            default:
                // With nothing picked, a toast asks for a choice and the dialog stays open so the
                // user can pick.
                if (this.dialog.selectedOptions.size() < 1) {
                    Toast.makeText(this.dialog.requireContext(), this.dialog.getResources().getString(R.string.SELECT_ANY_ONE_TO_DOWNLOAD), Toast.LENGTH_LONG).show();
                    break;
                } else {
                    // selectedOptions holds boxed Integers, which are unboxed here into a
                    // primitive array.
                    int[] selected = new int[this.dialog.selectedOptions.size()];
                    for (int i = 0; i < this.dialog.selectedOptions.size(); i++) {
                        selected[i] = (Integer) this.dialog.selectedOptions.get(i);
                    }
                    // Sorting makes the selection independent of tap order; for example, picks 2
                    // then 0 give [0, 2].
                    Arrays.sort(selected);
                    DownloadItem item = this.dialog.streamInfo;
                    boolean isActive = this.dialog.isActive;
                    FragmentHolder listener = this.dialog.listener;
                    Fragment fragment = listener.fragment;
                    Log.i("VdoPlayerUIFragment", this.dialog.selectedOptions.size() + " options selected: " + Arrays.toString(selected));
                    MediaSelection media = new MediaSelection(item, selected);
                    DownloadInfo downloadInfo = new DownloadInfo(media, "", false,
                            null, null);
                    MediaManager mediaManager = MediaManager.getInstance(fragment.requireContext());
                    try {
                        // Both branches check the guard and differ only in the flag passed to
                        // enqueue.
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
                        Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    this.dialog.dismiss();
                }
                break;
        }
    }
}
