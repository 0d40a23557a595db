/*
 * Holds the views of the offline-storage sheet. It has three delete rows (all, month, week), and
 * each row has an icon, a label, a count and a size text. It also holds the saved-files and
 * used-space summaries and the title texts, so the sheet's code can fill them in without looking
 * views up.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

/** View binding of the offline-storage sheet (layout 2131558590, vdo_storage_dialog). */
public final class StorageDialogBinding implements ViewBinding {
    public final LinearLayout root;
    public final AppCompatImageView closeButton;
    /**
     * The icons of the month and week rows. Each row's texts follow among the AppCompatTextView
     * fields, which are not grouped by row.
     */
    public final AppCompatImageView deleteAllIcon;
    public final AppCompatImageView deleteMonthIcon;
    public final AppCompatImageView deleteWeekIcon;
    public final AppCompatTextView deleteAllLabel;
    public final AppCompatTextView deleteAllCount;
    public final AppCompatTextView savedFilesLabel;
    public final AppCompatTextView deleteMonthCount;
    public final AppCompatTextView deleteMonthLabel;
    public final AppCompatTextView deleteMonthSize;
    public final AppCompatTextView deleteAllSize;
    public final AppCompatTextView savedFilesCount;
    public final AppCompatTextView subtitle;
    public final AppCompatTextView title;
    public final AppCompatTextView usedSpaceValue;
    public final AppCompatTextView usedSpaceLabel;
    public final AppCompatTextView deleteWeekCount;
    public final AppCompatTextView deleteWeekLabel;
    public final AppCompatTextView deleteWeekSize;

    /**
     * The parameters follow the field order exactly. Seventeen of them are AppCompatTextView, so
     * swapping any two compiles without error but shows a count, size or label in the wrong place.
     * Each value is stored without any check.
     */
    public StorageDialogBinding(LinearLayout root, AppCompatImageView closeButton, AppCompatImageView deleteAllIcon,
                                AppCompatImageView deleteMonthIcon, AppCompatImageView deleteWeekIcon,
                                AppCompatTextView deleteAllLabel, AppCompatTextView deleteAllCount,
                                AppCompatTextView savedFilesLabel, AppCompatTextView deleteMonthCount,
                                AppCompatTextView deleteMonthLabel, AppCompatTextView deleteMonthSize,
                                AppCompatTextView deleteAllSize, AppCompatTextView savedFilesCount,
                                AppCompatTextView subtitle, AppCompatTextView title, AppCompatTextView usedSpaceValue,
                                AppCompatTextView usedSpaceLabel, AppCompatTextView deleteWeekCount,
                                AppCompatTextView deleteWeekLabel, AppCompatTextView deleteWeekSize) {
        this.root = root;
        this.closeButton = closeButton;
        this.deleteAllIcon = deleteAllIcon;
        this.deleteMonthIcon = deleteMonthIcon;
        this.deleteWeekIcon = deleteWeekIcon;
        this.deleteAllLabel = deleteAllLabel;
        this.deleteAllCount = deleteAllCount;
        this.savedFilesLabel = savedFilesLabel;
        this.deleteMonthCount = deleteMonthCount;
        this.deleteMonthLabel = deleteMonthLabel;
        this.deleteMonthSize = deleteMonthSize;
        this.deleteAllSize = deleteAllSize;
        this.savedFilesCount = savedFilesCount;
        this.subtitle = subtitle;
        this.title = title;
        this.usedSpaceValue = usedSpaceValue;
        this.usedSpaceLabel = usedSpaceLabel;
        this.deleteWeekCount = deleteWeekCount;
        this.deleteWeekLabel = deleteWeekLabel;
        this.deleteWeekSize = deleteWeekSize;
    }

    /**
     * Meets the ViewBinding contract by returning the outer LinearLayout, the view the sheet shows
     * as its content.
     */
    @Override
    public View getRoot() {
        return root;
    }
}
