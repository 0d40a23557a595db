/*
 * Holds the views of the save-offline track picker sheet, so the code that shows it can fill the
 * radio group with choices and react to the download and close buttons without looking views up.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

/** View binding of the layout option_selector (the save-offline track picker sheet). */
public final class OptionSelectorBinding implements ViewBinding {
    public final LinearLayout root;
    public final AppCompatImageButton closeButton;
    public final AppCompatButton downloadButton;
    public final LinearLayout loadingLayout;
    public final RadioGroup radioGroup;
    public final LinearLayout contentLayout;
    public final ScrollView scrollView;
    public final TextView textDescLoading;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;

    /**
     * The arguments are stored as given. Several parameters share a type, such as the two
     * AppCompatTextView titles, so passing them in the wrong order compiles but swaps the views.
     */
    public OptionSelectorBinding(LinearLayout root, AppCompatImageButton closeButton, AppCompatButton downloadButton,
                                 LinearLayout loadingLayout, RadioGroup radioGroup, LinearLayout contentLayout,
                                 ScrollView scrollView, TextView textDescLoading, AppCompatTextView titleText,
                                 AppCompatTextView subtitleText) {
        this.root = root;
        this.closeButton = closeButton;
        this.downloadButton = downloadButton;
        this.loadingLayout = loadingLayout;
        this.radioGroup = radioGroup;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
        this.textDescLoading = textDescLoading;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    /**
     * Meets the ViewBinding contract by returning the outer LinearLayout, which is the view a
     * dialog or fragment sets as its content.
     */
    @Override
    public View getRoot() {
        return root;
    }
}
