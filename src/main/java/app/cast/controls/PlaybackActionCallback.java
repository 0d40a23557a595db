/*
 * Turns a pick from a list dialog into a command on the cast receiver through the activity's
 * RemoteMediaClient, and does nothing while that client is null. A chapter pick seeks to the
 * chapter's start. A rate pick updates selectedRateIndex and the speedText label, then sends the
 * rate. Each branch catches every exception, so a failure stops that branch silently.
 */
package app.cast.controls;

import com.google.common.primitives.Floats;
import kotlin.collections.CollectionsKt;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;

import java.util.ArrayList;
import java.util.List;


import app.offline.ItemCallback;

import playback.Chapter;
import kotlin.jvm.internal.Intrinsics;

/**
 * Applies choices made in the list dialogs to the remote cast session. A kind of 2 means a caption
 * segment was picked and 1 means a playback rate. Any other code, or a null, does nothing.
 */
public final class PlaybackActionCallback implements ItemCallback {
    public final CustomExpandedControlsActivity activity;

    public PlaybackActionCallback(CustomExpandedControlsActivity customExpandedControlsActivity) {
        this.activity = customExpandedControlsActivity;
    }

    @Override
    public final void onResult(Object item, int position, Integer kind) {
        CustomExpandedControlsActivity customExpandedControlsActivity = this.activity;

        // The client is checked once here and fetched again inside each branch before it is used.
        if (customExpandedControlsActivity.getUIMediaController().getRemoteMediaClient() != null) {
            if (kind != null && 2 == kind.intValue()) {
                if (item instanceof Chapter) {
                    try {
                        // startTime must parse as whole seconds, and it is widened to long before
                        // being multiplied to milliseconds, so "95" seeks to 95000 without int
                        // overflow. Text such as "1:35" throws NumberFormatException, which is
                        // caught, and no seek happens.
                        MediaSeekOptions seekOptions = new MediaSeekOptions.Builder().setPosition(((long) Integer.parseInt(((Chapter) item).startTime)) * 1000).build();
                        Intrinsics.checkNotNullExpressionValue(seekOptions, "build(...)");
                        RemoteMediaClient remoteMediaClient = customExpandedControlsActivity.getUIMediaController().getRemoteMediaClient();
                        Intrinsics.checkNotNull(remoteMediaClient);
                        remoteMediaClient.seek(seekOptions);
                    } catch (Exception unused) {
                        // Ignore exception
                    }
                }
            }

            if (kind != null && 1 == kind.intValue()) {
                if (item instanceof Float) {
                    try {
                        List rates = customExpandedControlsActivity.playbackRates;
                        // The stored index comes from matching item against playbackRates. The same
                        // index then picks the label from rateLabels.
                        customExpandedControlsActivity.selectedRateIndex = rates != null ? Floats.indexOf(CollectionsKt.toFloatArray(rates), ((Number) item).floatValue()) : null;
                        AppCompatTextView speedText = customExpandedControlsActivity.getBinding().speedText;
                        StringBuilder sb = new StringBuilder();
                        ArrayList labels = customExpandedControlsActivity.rateLabels;
                        String label = null;
                        if (labels != null) {
                            Integer selectedRateIndex = customExpandedControlsActivity.selectedRateIndex;
                            // When playbackRates is null the index is null, and this throws
                            // whenever rateLabels is set.
                            Intrinsics.checkNotNull(selectedRateIndex);
                            label = (String) labels.get(selectedRateIndex);
                        }
                        // Without rateLabels, label stays null and the text becomes "null".
                        sb.append(label);
                        sb.append("");
                        speedText.setText(sb.toString());
                        List rates2 = customExpandedControlsActivity.playbackRates;
                        if (rates2 != null) {
                            // The rate sent to the receiver is read from playbackRates at position
                            // position, not from item.
                            float rate = ((Number) rates2.get(position)).floatValue();
                            RemoteMediaClient remoteMediaClient2 = customExpandedControlsActivity.getUIMediaController().getRemoteMediaClient();
                            Intrinsics.checkNotNull(remoteMediaClient2);
                            remoteMediaClient2.setPlaybackRate((double) rate);
                        }
                    } catch (Exception unused2) {
                        // Ignore exception
                    }
                }
            }
        }
    }
}
