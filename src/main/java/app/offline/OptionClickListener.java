/*
 * Click handler for the storage dialog's buttons. Action 0 closes the dialog, 1 deletes videos
 * unused for more than 7 days, 2 deletes those unused for more than 30 days, and any other value
 * deletes every counted video.
 */
package app.offline;

import android.view.View;

public final class OptionClickListener implements View.OnClickListener {
    public final int actionIndex;
    public final OfflineStorageDialog owner;

    public OptionClickListener(OfflineStorageDialog owner, int actionIndex) {
        this.actionIndex = actionIndex;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        StorageUsage usage;
        switch (this.actionIndex) {
            case OfflineStorageDialog.ACTION_NONE:
                this.owner.dismiss();
                break;
            case 1:
                usage = this.owner.usage;
                // usage is null until the dialog has computed storage, so a click before then does
                // nothing.
                if (usage != null) {
                    this.owner.deleteMedia(usage.unusedLastWeek);
                    break;
                }
                break;
            case 2:
                usage = this.owner.usage;
                if (usage != null) {
                    this.owner.deleteMedia(usage.unusedLastMonth);
                    break;
                }
                break;
            default:
                usage = this.owner.usage;
                if (usage != null) {
                    // The default branch also covers any index other than 0, 1 and 2.
                    this.owner.deleteMedia(usage.videos);
                    break;
                }
                break;
        }
    }
}
