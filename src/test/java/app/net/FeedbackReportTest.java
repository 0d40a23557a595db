/*
 * Attaches a VdoPlayerUIFragment to a bare activity, gives it an OTP and a playbackInfo, and
 * initializes it against the local VideoPlatformServer. It then opens the feedback dialog through
 * the sessionListener's onResult, picks a category, types a text and submits. Feedback requests
 * are counted before the submit, and the looper is polled until one more arrives. The new
 * request's JSON body must carry the playbackInfo, the session OTP, the label of the picked index
 * and the text, and the dialog must be closed.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.download.DownloadDatabase;
import app.model.PlayerError;
import app.offline.LabelIds;
import app.player2.InitListener;
import app.player2.Player;
import app.player2.VdoPlayer;
import platform.VideoPlatformServer;
import player.PlaybackManager;

/** The player's feedback report: picked from the options menu, the category and text typed in the dialog are sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackReportTest {

    @Test
    public void aSubmittedFeedbackReachesTheServer() throws Exception {
        VideoPlatformServer platform = VideoPlatformServer.start();
        // Clearing these singletons makes the fragment get new instances instead of ones left from
        // an earlier test.
        DownloadDatabase.instance = null;
        PlaybackManager.instance = null;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VdoPlayerUIFragment fragment = new VdoPlayerUIFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.otp = "otp-1";
        fragment.playbackInfo = "pi-1";
        fragment.playerFragment.setSurfaceReady(true);
        // The init callbacks do nothing; the test only needs initialization to have run.
        fragment.initialize(new InitListener() {
            public void onInitializationSuccess(VdoPlayer vdoPlayer, Player player, boolean restored) {
            }

            public void onInitializationFailure(VdoPlayer vdoPlayer, PlayerError playerError) {
            }

            public void onDeInitializationSuccess() {
            }
        });
        ShadowLooper.idleMainLooper();
        // Counting earlier feedback requests first narrows the check to the one this submit sends.
        int before = platform.received("/api/v2/feedback").size();

        // The dialog this opens is the one the fragment keeps in progressDialog.
        fragment.sessionListener.onResult("feedback", 0, 4);
        AlertDialog dialog = (AlertDialog) fragment.progressDialog;
        // The picker is found by searching the dialog's view tree; its parent is the form, whose
        // second child is the text field.
        NumberPicker picker = (NumberPicker) find(dialog.getWindow().getDecorView(), NumberPicker.class);
        ViewGroup form = (ViewGroup) picker.getParent();
        // Calling the value listener directly picks index 2, whose label must be the string at
        // RESOURCE_IDS[2].
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 2);
        ((EditText) form.getChildAt(1)).setText("the sound cuts out");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Up to 250 rounds of 20 ms, about five seconds, since the request completes
        // asynchronously.
        for (int i = 0; i < 250 && platform.received("/api/v2/feedback").size() == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        List<VideoPlatformServer.Received> sent = platform.received("/api/v2/feedback");
        assertEquals(before + 1, sent.size());
        JSONObject report = new JSONObject(sent.get(before).body);
        assertEquals("pi-1", report.getString("playbackInfo"));
        assertEquals("otp-1", report.getJSONObject("session").getString("otp"));
        assertEquals(activity.getString(LabelIds.RESOURCE_IDS[2]), report.getJSONObject("feedback").getString("label"));
        assertEquals("the sound cuts out", report.getJSONObject("feedback").getString("text"));
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search that returns the first view of the given type, the starting view
     * included, or null when there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
