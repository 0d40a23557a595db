/*
 * Drives caption search from a SearchView. Each non-empty query marks the control view's step as a
 * search and asks its player to search captions. It passes a fresh listener built on the same text
 * view, adapter and control view, so that search's results and errors land in these widgets.
 * Results replace the adapter's segments and hide the message, and errors show a localized
 * message. An empty query clears the list and hides the message.
 */
package app.captions;

import com.ralronia.aegis.R;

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
 * Shows caption search errors in messageView and feeds search results into adapter.
 */
public final class CaptionSearchListener implements CaptionErrorListener, SearchView.OnQueryTextListener {
    /**
     * Source of the Context used for message strings, and of the player that runs the search.
     */
    public final PlayerControlView controlView;
    /**
     * Shown on any error; hidden on results and on an empty query.
     */
    public final AppCompatTextView messageView;
    public final SegmentAdapter adapter;

    /**
     * Takes the same three collaborators as the other constructor in a different order; both only
     * store them.
     */
    public CaptionSearchListener(AppCompatTextView textView, SegmentAdapter adapter, PlayerControlView controller) {
        super();
        this.messageView = textView;
        this.adapter = adapter;
        this.controlView = controller;
    }

    @Override
    public void onError(CaptionError error) {
        AppCompatTextView messageView = this.messageView;
        // Made visible before the switch, so even the default branch leaves a visible but empty
        // message.
        messageView.setVisibility(View.VISIBLE);
        switch(error) {
            case CAPTION_NOT_SELECTED:
                {
                    View view = this.controlView;
                    Context context = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                    String message = context.getString(R.string.CAPTION_NOT_SELECTED);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    // The resource string is handed to ErrorOverrides with the error's name as
                    // key, and whatever it returns is shown; each named case repeats these steps
                    // with its own resource and key.
                    ErrorOverrides errorOverrides = ErrorOverrides.from(context);
                    CharSequence text = errorOverrides.get("CAPTION_NOT_SELECTED", message);
                    messageView.setText(text);
                    break;
                }
            case UNABLE_TO_PARSE_CAPTION_FILE:
                {

                    View view = this.controlView;
                    Context context = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                    String message = context.getString(R.string.UNABLE_TO_PARSE_CAPTION_FILE);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    ErrorOverrides errorOverrides = ErrorOverrides.from(context);
                    CharSequence text = errorOverrides.get("UNABLE_TO_PARSE_CAPTION_FILE", message);
                    messageView.setText(text);
                    break;
                }
            case INVALID_FILE_URL:
                {
                    View view = this.controlView;
                    Context context = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                    String message = context.getString(R.string.INVALID_FILE_URL);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    ErrorOverrides errorOverrides = ErrorOverrides.from(context);
                    CharSequence text = errorOverrides.get("INVALID_FILE_URL", message);
                    messageView.setText(text);
                    break;
                }
            case NETWORK_ERROR:
                {
                    View view = this.controlView;
                    Context context = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                    String message = context.getString(R.string.NETWORK_ERROR);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    ErrorOverrides errorOverrides = ErrorOverrides.from(context);
                    CharSequence charSequence = errorOverrides.get("NETWORK_ERROR", message);
                    messageView.setText(charSequence);
                    break;
                }
            // Any other error clears the text instead of showing a message.
            default:
                AppCompatTextView captionView = this.messageView;
                captionView.setText("");
                break;
        }

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Throws if SearchView passes null, before any state changes.
        Intrinsics.checkNotNullParameter(newText, "newText");
        SegmentAdapter adapter = this.adapter;
        int length = newText.length();
        AppCompatTextView messageView = this.messageView;
        if (length > 0) {
            ActionSource source = ActionSource.SEARCH;
            PlayerControlView controlView = this.controlView;
            // The step is set before the player is checked, so it changes even when there is no
            // player and no search runs.
            controlView.setCurrentStep(source);
            Player player = controlView.player;
            // A new listener for each query; it shares this listener's widgets, so its results and
            // errors update the same list and message.
            CaptionErrorListener listener = new CaptionSearchListener(messageView, adapter, controlView);
            if (player != null) {
                player.init(newText, listener);
            }
        } else {
            // The adapter's list is cleared directly, which the adapter does not observe, so
            // notifyDataSetChanged is needed for the old rows to disappear.
            List segments = adapter.segments;
            segments.clear();
            adapter.notifyDataSetChanged();
            messageView.setVisibility(View.GONE);
        }
        // Returning true tells SearchView the change was handled.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        // Returning false lets SearchView carry out its default submit action; searching already
        // happens as the text changes.
        return false;
    }

    /**
     * Receives search results: the message is hidden first so an earlier error no longer shows,
     * then setSegments hands the list to the adapter.
     */
    @Override
    public void onResult(List list) {
        AppCompatTextView messageView = this.messageView;
        messageView.setVisibility(View.GONE);
        SegmentAdapter adapter = this.adapter;
        adapter.setSegments(list);
        return;
    }

    /**
     * Stores the same fields as the first constructor, with arguments in control view, adapter,
     * text view order.
     */
    public CaptionSearchListener(PlayerControlView controller, SegmentAdapter adapter, AppCompatTextView textView) {
        super();
        this.controlView = controller;
        this.adapter = adapter;
        this.messageView = textView;
    }
}
