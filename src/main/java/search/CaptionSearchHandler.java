package search;

import android.widget.Toast;

import com.ralronia.aegis.R;

import app.captions.PlayerControlView;
import app.captions.error.CaptionError;
import app.captions.error.CaptionErrorListener;

/**
 * Reports a failed caption download for the control view's caption search to the user.
 */
public final class CaptionSearchHandler implements CaptionErrorListener {
    public final PlayerControlView controlView;

    public CaptionSearchHandler(PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public void onError(CaptionError captionError) {
        // Every CaptionError value other than the three named here gets the parse-failure message.
        int message;
        switch (captionError) {
            case CAPTION_NOT_SELECTED:
                message = R.string.CAPTION_NOT_SELECTED;
                break;
            case INVALID_FILE_URL:
                message = R.string.INVALID_FILE_URL;
                break;
            case NETWORK_ERROR:
                message = R.string.NETWORK_ERROR;
                break;
            default:
                message = R.string.UNABLE_TO_PARSE_CAPTION_FILE;
                break;
        }
        // Toast needs a thread with a Looper. message is a string resource id, not text.
        Toast.makeText(controlView.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** The warm-up search's cues are not shown; it only fills the player's caption cache. */
    @Override
    public void onResult(java.util.List list) {
    }
}
