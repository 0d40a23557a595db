/*
 * One BroadcastReceiver class handles both of a player view's local broadcasts. The kind fixed at
 * construction decides which extras are read and what the view does with them.
 */
package app.player2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;

import app.text.PlayerUtils;

/**
 * Local broadcasts for a player view. Kind 0: "vdo_player_state_filter", another view became the
 * active one, so this view stops listening to the shared player. Kind 1:
 * "vdo_player_annotation_filter", the licence brought watermarks for this view.
 */
public final class StateReceiver extends BroadcastReceiver {
    public final VdoPlayerView view;
    public final int kind;

    public StateReceiver(VdoPlayerView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                String activeId = intent.getStringExtra("vdo_active_player_view_id");
                // A missing id or the view's own id does nothing, so a view's own announcement
                // leaves it attached.
                if (activeId != null && !activeId.equals(view.getInstanceId())) {
                    view.setActiveViewId(activeId);
                    if (view.mediaPlayer != null) {
                        // Only this view's listener is removed; the shared player itself is not
                        // touched.
                        view.mediaPlayer.removeListener(view.getPlayerListener());
                    }
                }
                return;
            }
            default: {
                String viewId = intent.getStringExtra("vdo_player_view_id");
                // Broadcasts meant for other views, or arriving after this view is released, are
                // ignored.
                if (viewId == null || !viewId.equals(view.getInstanceId()) || view.released) {
                    return;
                }
                try {
                    view.progressView.setWms(PlayerUtils.parseWatermarks(intent.getStringExtra("vdo_player_annotation")));
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
            }
        }
    }
}
