/*
 * Robolectric tests of the control view's caption search dialog. Each test starts the player
 * fragment and opens the dialog from the search button. It then drives a CaptionSearchListener
 * directly, using a kind 16 TaskRunnable on a background thread that points at a caption file on
 * the test's media server or at a bad URL. Finally it checks the dialog's message view and result
 * list.
 */
package app.captions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralronia.aegis.R;
import com.ralronia.aegis.ui.view.VdoPlayerControlView;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.player.BaseVdoPlayer;
import app.player.PlayerDelegate;
import app.player2.Player;
import app.tasks.TaskRunnable;
import platform.VideoPlatformServer;

import static com.ralronia.aegis.ui.view.VdoPlayerControlViewTest.startFragment;
import static com.ralronia.aegis.ui.view.VdoPlayerControlViewTest.waitFor;

/** The player's caption search: typed in the controls' search dialog, cues found in the caption file, a row seeks. */
@RunWith(RobolectricTestRunner.class)
public class CaptionSearchTest {

    @Test
    public void findsTheCuesThatHoldTheQueryAndSeeksToOne() throws Exception {
        AtomicReference<Player> ref = new AtomicReference<>();
        VdoPlayerUIFragment fragment = startFragment(ref);
        Player player = ref.get();
        VdoPlayerControlView controls = fragment.controlView;
        controls.captionSearchButton.performClick();
        View dialog = controls.captionSearchDialog.getWindow().getDecorView();
        AppCompatTextView message = dialog.findViewById(R.id.tv_error_msg);
        RecyclerView results = dialog.findViewById(R.id.rv_search_result);

        // the caption file of the stand-in, searched as the player does once a caption is selected
        BaseVdoPlayer basePlayer = ((PlayerDelegate) player).mediaSource.player;
        // The listener writes into the dialog's own adapter and message view, so the assertions
        // below read what the user would see.
        CaptionSearchListener listener = new CaptionSearchListener(controls, (SegmentAdapter) results.getAdapter(), message);
        String media = System.getProperty(VideoPlatformServer.PROPERTY) + "/media/";
        new Thread(new TaskRunnable(basePlayer, media + VideoPlatformServer.VIDEO_ID + "/captions.vtt", listener, "DEMO", 16)).start();
        waitFor(() -> results.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, message.getVisibility());
        // A RecyclerView creates no rows until it is measured and laid out, so it gets an 800 by
        // 1000 px size before its children are counted.
        results.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 800, 1000);
        assertEquals(1, results.getChildCount());
        View row = results.getChildAt(0);
        // Exactly one cue matches the query; its start, 00:00, is in the from-time view, and its
        // text is in the view with the to-time id.
        assertEquals("00:00", ((TextView) row.findViewById(R.id.text_view_from_time)).getText().toString());
        assertEquals("Welcome to the demo lesson", ((TextView) row.findViewById(R.id.text_view_to_time)).getText().toString());

        // Seeking to 700 first makes the return to 0 observable, since the tapped cue starts at 0;
        // the dialog field is null once the row has been tapped.
        player.seekTo(700);
        row.findViewById(R.id.layout_items).performClick();
        waitFor(() -> player.getCurrentPosition() == 0);
        assertNull(controls.captionSearchDialog);
    }

    @Test
    public void aFailedSearchShowsItsErrorInTheDialog() throws Exception {
        AtomicReference<Player> ref = new AtomicReference<>();
        VdoPlayerUIFragment fragment = startFragment(ref);
        VdoPlayerControlView controls = fragment.controlView;
        controls.captionSearchButton.performClick();
        View dialog = controls.captionSearchDialog.getWindow().getDecorView();
        SearchView search = dialog.findViewById(R.id.et_search);
        AppCompatTextView message = dialog.findViewById(R.id.tv_error_msg);
        RecyclerView results = dialog.findViewById(R.id.rv_search_result);

        // the plain URL item has no caption track selected; clearing the query takes the error away
        search.setQuery("demo", false);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(fragment.getString(2131952004), message.getText().toString());
        search.setQuery("", false);
        // There is no waitFor here, because clearing the query hides the message before setQuery
        // returns.
        assertEquals(View.GONE, message.getVisibility());

        // a caption file URL that is no URL (its port is no number), searched as the player does once a caption is selected
        BaseVdoPlayer basePlayer = ((PlayerDelegate) ref.get()).mediaSource.player;
        CaptionSearchListener listener = new CaptionSearchListener(controls, (SegmentAdapter) results.getAdapter(), message);
        // The port segment is not a number, so the URL cannot be parsed, and the message shows a
        // different string from the first error.
        new Thread(new TaskRunnable(basePlayer, "http://127.0.0.1:port/captions.vtt", listener, "demo", 16)).start();
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(fragment.getString(2131952022), message.getText().toString());

        // a file that is no caption file
        String media = System.getProperty(VideoPlatformServer.PROPERTY) + "/media/";
        new Thread(new TaskRunnable(basePlayer, media + "tone.wav", listener, "demo", 16)).start();
        // The test waits on the text rather than on visibility, because the message is still
        // visible from the previous failure; only a changed text shows that this search has
        // finished.
        waitFor(() -> fragment.getString(2131952048).equals(message.getText().toString()));
        assertEquals(View.VISIBLE, message.getVisibility());
    }
}
