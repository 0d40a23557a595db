/*
 * Routes events from several callback interfaces to the one target object it was built with.
 * Option-list results go to an OptionSelectorDialog, visibility or seek values go to a player
 * fragment, and fetch results go to the tracker field. The type fixed at construction decides how
 * onVisibilityChanged reads its argument: type 3 treats it as a seek and any other type as a
 * controller visibility change. The target is stored as Object and cast at each use, so a callback
 * throws ClassCastException when the target is not the kind that callback expects.
 */
package app.gesture;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.captions.ControllerVisibilityListener;
import app.captions.PlayerControlView;
import app.offline.OptionSelectorDialog;
import app.player2.FragmentCallback;
import app.player2.Player;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import app.model.PlayerError;

import app.download.state.DownloadItem;

import app.downloadstatus.OptionsCallback;

public final class CallbackHandler implements OptionsCallback, ControllerVisibilityListener, ResultCallback {

    /**
     * Chooses the branch in onVisibilityChanged and cannot change after construction.
     */
    public final int type;
    public Object target;
    /**
     * Neither constructor sets this, so it must be assigned before onResult runs.
     */
    public DownloadTracker tracker;

    public CallbackHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onOptionsNotReceived(PlayerError error) {
        final String msg = "onOptionsNotReceived : " + error.toString();
        Log.e("OptionSelectorDialog", msg);
        // The dialog supplies the Toast's context and is then dismissed, so an options failure
        // both shows the error and closes the dialog.
        Toast.makeText(((OptionSelectorDialog) target).requireContext(), msg, Toast.LENGTH_LONG).show();
        ((OptionSelectorDialog) target).dismiss();
    }

    @Override
    public void onOptionsReceived(final DownloadItem options) {
        Log.i("OptionSelectorDialog", "onOptionsReceived");

        ((OptionSelectorDialog) target).binding.scrollView.setVisibility(View.VISIBLE);
        ((OptionSelectorDialog) target).binding.loadingLayout.setVisibility(View.GONE);
        // An IllegalStateException from populateTracks is only logged, so the list stays visible
        // even if populating stopped partway.
        try {
            ((OptionSelectorDialog) target).populateTracks(options, options.mediaInfo.duration);
        } catch (IllegalStateException exception) {
            Log.e("OptionSelectorDialog", Log.getStackTraceString(exception));
        }
    }

    /** onVisibilityChanged under the name DelayedAction calls. */
    public final void dispatch(int value) {
        onVisibilityChanged(value);
    }

    @Override
    public final void onVisibilityChanged(int value) {

        VdoPlayerUIFragment frag;
        switch (type) {
            case 3:
                // seek callback: value is the offset in seconds
                frag = (VdoPlayerUIFragment) ((FragmentCallback) target).host;
                // While a retry is pending the seek is dropped completely, without even
                // rescheduling the controller hide.
                if (frag.pendingRetry) {
                    break;
                }
                frag.controlView.scheduleHide();
                // Without a current player only the hide is rescheduled, and the seekbar and
                // position stay as they were.
                if (frag.currentPlayer != null) {
                    final PlayerControlView controlView = frag.controlView;
                    controlView.seekInProgress = true;
                    final Player controlPlayer = controlView.player;
                    if (controlPlayer != null) {
                        controlPlayer.notifySeekStarted();
                    }
                    long position = frag.currentPlayer.getCurrentPosition();
                    // Negative values seek backwards: value -10 at 30000 ms gives 20000.
                    long offsetMs = value * 1000L;
                    // Progress is the current position plus the offset, e.g. position 30000 ms
                    // and value 10 give 40000.
                    int progress = (int) (position + offsetMs);
                    frag.controlView.setSeekbarProgress(progress);
                    offsetMs = value * 1000L;
                    long seekPosition =
                            frag.currentPlayer.getCurrentPosition()
                                    + offsetMs;
                    frag.currentPlayer.seekTo(seekPosition);
                }
                break;
            default:
                Log.i("VdoPlayerUIFragment", "controller visibility " + value);

                Boolean isFlutterPlugin;
                try {
                    // The check succeeds only if that class can be loaded, and any exception
                    // counts as its absence. It runs on every visibility event.
                    Class.forName("com.ralronia.flutter.vdoplayer.BuildConfig");
                    isFlutterPlugin = Boolean.TRUE;
                } catch (Exception exception) {
                    isFlutterPlugin = Boolean.FALSE;
                }
                // In this branch the target must be the fragment itself, whereas type 3 reaches
                // the fragment through a FragmentCallback's host.
                if (Boolean.FALSE.equals(isFlutterPlugin) && value != View.VISIBLE) {
                    // back to fullscreen once the controller is no longer visible
                    VdoPlayerUIFragment fragment = ((VdoPlayerUIFragment) target);
                    fragment.updateSystemUiForFullscreen();
                }
                break;
        }
    }

    /**
     * Type 0 selects the visibility branch, but target stays null, so it must be assigned before
     * an options callback or a non-VISIBLE event arrives.
     */
    public CallbackHandler() {
        type = 0;
    }

    /** A poster or caption file of the tracker's download was fetched. */
    @Override
    public void onResult(String mediaId) {
        tracker.onResult(mediaId);
    }
}
