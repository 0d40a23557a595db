package app.captions;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;

import app.captions.error.CaptionError;
import app.captions.error.CaptionErrorListener;
import app.net.ErrorOverrides;
import app.offline.ActionSource;
import app.player2.Player;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows caption search errors in captionView1 and feeds search results into adapter1.
 */
public final class CaptionSearchListener implements CaptionErrorListener, SearchView.OnQueryTextListener {
    public final PlayerControlView controller1;
    public final AppCompatTextView captionView1;
    public final SegmentAdapter adapter1;

    public CaptionSearchListener(AppCompatTextView textView, SegmentAdapter adapter, PlayerControlView controller) {
        super();
        this.captionView1 = textView;
        this.adapter1 = adapter;
        this.controller1 = controller;
    }

    /**
     * The caption view is made visible before the switch, so every error case, including an
     * unlisted one, leaves it showing.
     */
    @Override
    public void onError(CaptionError error) {
        AppCompatTextView captionView1 = this.captionView1;
        captionView1.setVisibility(View.VISIBLE);
        switch(error) {
            case CAPTION_NOT_SELECTED:
                {
                    View view = this.controller1;
                    Context context1 = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context1, "getContext(...)");
                    String string1 = context1.getString(2131952004);
                    Intrinsics.checkNotNullExpressionValue(string1, "getString(...)");
                    ErrorOverrides errorOverrides = ErrorOverrides.from(context1);
                    // An override registered under this key takes precedence over the bundled
                    // string resource.
                    CharSequence text = errorOverrides.get("CAPTION_NOT_SELECTED", string1);
                    captionView1.setText(text);
                    break;
                }
            case UNABLE_TO_PARSE_CAPTION_FILE:
                {

                    View view = this.controller1;
                    Context context1 = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context1, "getContext(...)");
                    String string1 = context1.getString(2131952048);
                    Intrinsics.checkNotNullExpressionValue(string1, "getString(...)");
                    ErrorOverrides errorOverrides = ErrorOverrides.from(context1);
                    CharSequence text = errorOverrides.get("UNABLE_TO_PARSE_CAPTION_FILE", string1);
                    captionView1.setText(text);
                    break;
                }
            case INVALID_FILE_URL:
                {
                    View view = this.controller1;
                    Context context1 = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context1, "getContext(...)");
                    String string1 = context1.getString(2131952022);
                    Intrinsics.checkNotNullExpressionValue(string1, "getString(...)");
                    ErrorOverrides errorOverrides = ErrorOverrides.from(context1);
                    CharSequence text = errorOverrides.get("INVALID_FILE_URL", string1);
                    captionView1.setText(text);
                    break;
                }
            case NETWORK_ERROR:
                {
                    View view = this.controller1;
                    Context context1 = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context1, "getContext(...)");
                    String string1 = context1.getString(2131952025);
                    Intrinsics.checkNotNullExpressionValue(string1, "getString(...)");
                    ErrorOverrides errorOverrides = ErrorOverrides.from(context1);
                    CharSequence charSequence = errorOverrides.get("NETWORK_ERROR", string1);
                    captionView1.setText(charSequence);
                    break;
                }
            // Any other error shows an empty, but visible, caption view.
            default:
                AppCompatTextView captionView = this.captionView1;
                captionView.setText("");
                break;
        }

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Intrinsics.checkNotNullParameter(newText, "newText");
        SegmentAdapter adapter1 = this.adapter1;
        int i1 = newText.length();
        AppCompatTextView captionView1 = this.captionView1;
        // Each non-empty keystroke starts a new search with a fresh listener; with no player the
        // search is skipped and the view keeps its earlier state.
        if (i1 > 0) {
            ActionSource source = ActionSource.SEARCH;
            PlayerControlView controller1 = this.controller1;
            controller1.setCurrentStep(source);
            Player player = controller1.player;
            CaptionErrorListener listener = new CaptionSearchListener(captionView1, adapter1, controller1);
            if (player != null) {
                player.init(newText, listener);
            }
        } else {
            // Clearing the query empties the result list in place and hides the message view.
            List segments = adapter1.segments;
            segments.clear();
            adapter1.notifyDataSetChanged();
            captionView1.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Returns false, so submitting the query does no more than typing already did.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        return false;
    }

    /**
     * Hiding the message view here also clears any error shown by an earlier search.
     */
    @Override
    public void onResult(List list) {
        AppCompatTextView captionView1 = this.captionView1;
        captionView1.setVisibility(View.GONE);
        SegmentAdapter adapter1 = this.adapter1;
        adapter1.setSegments(list);
        return;
    }

    /**
     * Same fields as the other constructor, only in a different argument order.
     */
    public CaptionSearchListener(PlayerControlView controller, SegmentAdapter adapter, AppCompatTextView textView) {
        super();
        this.controller1 = controller;
        this.adapter1 = adapter;
        this.captionView1 = textView;
    }
}
