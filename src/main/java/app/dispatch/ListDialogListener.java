/*
 * When a caption search result is picked on the cast screen, the receiver seeks to the cue's
 * position and the search dialog closes.
 */
package app.dispatch;

import android.app.Dialog;

import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;

import app.captions.SegmentListener;
import subtitle.SubtitleSegment;

/**
 * A picked caption search result on the cast screen (kind 13): the receiver seeks to the cue's
 * start and the search dialog closes.
 */
public final class ListDialogListener implements SegmentListener {
    public final int kind;
    public final CustomExpandedControlsActivity activity;
    public final Dialog dialog;

    public ListDialogListener(int kind, CustomExpandedControlsActivity activity, Dialog dialog) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSegmentSelected(SubtitleSegment segment) {
        // A null pick is ignored, and the dialog stays open.
        if (segment == null) {
            return;
        }
        // The client is null when no cast session is connected. In that case no seek is sent, but
        // the dialog still closes.
        RemoteMediaClient client = this.activity.getUIMediaController().getRemoteMediaClient();
        if (client != null) {
            client.seek(new MediaSeekOptions.Builder().setPosition(segment.position).build());
        }
        this.dialog.dismiss();
    }
}
