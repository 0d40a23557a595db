/*
 * Tests the cast expanded-controls activity against a mocked Cast receiver. Each test makes the
 * receiver report a playing MediaInfo, then builds the activity while CastContext's shared
 * instance is statically mocked. The activity takes the title, chapters, skip step and speed
 * options from the meta inside the item's custom data. The tests click its buttons and list rows
 * and verify the resulting seek and playback-rate calls on the mocked media client. Caption search
 * is checked both with captions from the platform server and with none.
 */
package com.ralronia.aegis.cast.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.captions.SegmentAdapter;
import app.cast.CastOptionsProvider;
import app.cast.CastPlayer;
import app.cast.Receiver;
import app.cast.controls.CaptionSearchListener;
import platform.VideoPlatformServer;
import subtitle.SubtitleSegment;

@RunWith(RobolectricTestRunner.class)
public class CustomExpandedControlsActivityTest {
    private final Receiver receiver = new Receiver();

    /**
     * The session manager and cast options are stubbed first. The activity is then built inside
     * the try, so the static CastContext mock is active during setup and closed afterward.
     */
    private CustomExpandedControlsActivity open(MediaInfo media) {
        receiver.plays(media, MediaStatus.PLAYER_STATE_PLAYING);
        when(receiver.sessions.getCurrentCastSession()).thenReturn(receiver.session);
        when(receiver.context.getCastOptions()).thenReturn(new CastOptionsProvider().getCastOptions(RuntimeEnvironment.getApplication()));
        try (MockedStatic<CastContext> shared = receiver.share()) {
            return Robolectric.buildActivity(CustomExpandedControlsActivity.class).setup().get();
        }
    }

    @Test
    public void opensWithTheReceiversItemAndFindsTheCuesStartingWithTheQuery() throws Exception {
        VideoPlatformServer.start();
        when(receiver.sessions.getCurrentCastSession()).thenReturn(receiver.session);
        // The video is sent through CastPlayer first, and the MediaInfo the receiver then reports
        // as loaded is what the activity opens with.
        new CastPlayer(receiver.context).setPlaybackInfo(Receiver.item("otp-1", VideoPlatformServer.VIDEO_ID));
        CustomExpandedControlsActivity activity = open(receiver.loaded().getMediaInfo());

        assertEquals("Demo lesson", activity.getBinding().titleText.getText().toString());
        assertEquals(1, activity.trackList.size());
        // With no speed chosen yet, opening the activity sets the rate to 1.0.
        verify(receiver.client).setPlaybackRate(1.0);

        activity.getBinding().trackButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView results = dialog.findViewById(2131362484);
        ((SearchView) dialog.findViewById(2131362070)).setQuery("THIS", false);
        // Results fill in after the query changes, so the test polls until the adapter has items.
        Receiver.until(() -> results.getAdapter().getItemCount() > 0);
        SegmentAdapter found = (SegmentAdapter) results.getAdapter();
        assertEquals(1, found.getItemCount());
        assertEquals("This caption comes from the stand-in", ((SubtitleSegment) found.segments.get(0)).getText());
    }

    @Test
    public void skipsBySkipStepAndPicksSpeedAndChapterOnTheReceiver() throws Exception {
        // The meta has chapters at 0 and 75 seconds, a 15-second skip step, and speeds of 0.5, 1
        // and 1.5.
        String meta = "{\"title\":\"Cells\",\"audioOnly\":false,\"chapters\":[{\"title\":\"Intro\",\"startTime\":\"0\"},"
                + "{\"title\":\"Membrane\",\"startTime\":\"75\"}],\"playerConfig\":{\"options\":{\"skipDuration\":15,"
                + "\"playbackSpeedOptions\":[0.5,1,1.5]}}}";
        CustomExpandedControlsActivity activity = open(new MediaInfo.Builder("u")
                .setCustomData(new JSONObject().put("playbackInfo", "p").put("meta", meta)).build());
        // Every seek is computed from this mocked 20-second position.
        when(receiver.client.getApproximateStreamPosition()).thenReturn(20000L);

        // Forward seeks to 20000 + 15000 = 35000 ms, which is verified at the end of the test.
        activity.getBinding().forwardButton.performClick();
        activity.getBinding().speedText.performClick();
        // Row 2 of the speed list is 1.5, which the label and the rate call both show.
        pickRow(activity, 2);
        assertEquals("1.5x", activity.getBinding().speedText.getText().toString());
        verify(receiver.client).setPlaybackRate(1.5);

        activity.getBinding().menuButton.performClick();
        // Row 1 of the chapter list is Membrane. Chapter seeks go through MediaSeekOptions with 75
        // s, or 75000 ms.
        pickRow(activity, 1);
        ArgumentCaptor<MediaSeekOptions> chapter = ArgumentCaptor.forClass(MediaSeekOptions.class);
        verify(receiver.client).seek(chapter.capture());
        assertEquals(75000L, chapter.getValue().getPosition());
        verify(receiver.client).seek(35000L);
    }

    @Test
    public void withoutABuiltConfigSkipsByTenSecondsAndASearchWithNoCaptionSaysSo() throws Exception {
        // a meta without audioOnly builds no config, and it has no captions
        CustomExpandedControlsActivity activity = open(new MediaInfo.Builder("u")
                .setCustomData(new JSONObject().put("playbackInfo", "p").put("meta", "{\"title\":\"Cells\"}")).build());
        // With no skip step configured, forward goes from 20000 to 30000 ms, and rewind, from the
        // same mocked position, goes to 10000 ms.
        when(receiver.client.getApproximateStreamPosition()).thenReturn(20000L);

        activity.getBinding().forwardButton.performClick();
        verify(receiver.client).seek(30000L);
        activity.getBinding().rewindButton.performClick();
        verify(receiver.client).seek(10000L);

        assertEquals(0, activity.trackList.size());
        AppCompatTextView message = new AppCompatTextView(activity);
        // A search over an empty segment adapter must show the message view with the no-caption
        // text.
        new CaptionSearchListener(activity, new SegmentAdapter(activity, false, 0L, 0L, null), message).onQueryTextChange("cell");
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(2131952004), message.getText().toString());
    }

    /** Taps a row of the list dialog the controls opened. */
    private static void pickRow(CustomExpandedControlsActivity activity, int row) {
        // The main looper and pending transactions run so the list dialog is attached before it is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment list = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(VdoPlayerUIFragment.class.getName());
        RecyclerView rows = (RecyclerView) list.getView();
        // Robolectric does not lay this list out on its own. Measuring and laying it out at 480 by
        // 800 creates view holders, so findViewHolderForAdapterPosition can return the row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Pending transactions run again so whatever the click set off, such as closing the
        // dialog, finishes before the next step.
        activity.getSupportFragmentManager().executePendingTransactions();
    }
}
