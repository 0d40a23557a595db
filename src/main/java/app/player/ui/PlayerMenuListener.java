/*
 * Carries out player menu actions for a fragment, with the action chosen by mode. Mode 0 pushes
 * the current media to a connected cast session, and any other mode opens the offline storage
 * dialog. showOptionsDialog builds a list dialog whose selections go to the fragment's session
 * listener.
 */
package app.player.ui;

import android.os.Bundle;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import app.cast.CastPlayer;
import app.captions.OptionsDialog;
import app.offline.OfflineMenuListener;
import app.offline.OfflineStorageDialog;

import app.ui.dialog.DialogFactory;


import analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public final class PlayerMenuListener implements OfflineMenuListener {
    public final VdoPlayerUIFragment fragment;
    public final int mode;

    public PlayerMenuListener(VdoPlayerUIFragment fragment, final int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    public void performAction() {
        switch (mode){
            case 0:
                CastPlayer castPlayer = this.fragment.castPlayer;
                final Analytics analyticsProcessor = castPlayer.threadGuard;
                if(analyticsProcessor != null) {
                    analyticsProcessor.flush();
                }
                // The media is handed over only when a remote client exists and the fragment has
                // current info; otherwise the analytics flush is the only effect.
                boolean isRemoteClient = castPlayer.remoteClient != null;
                if (isRemoteClient) {
                    if (this.fragment.currentInfo != null) {
                        castPlayer.setPlaybackInfo(this.fragment.currentInfo);
                        this.fragment.castConnectView.update(true, this.fragment.currentInfo.title, castPlayer.statusLive);
                    }
                }

                break;
            default:
                // This needs a non-null current player, and its media id reaches the dialog under
                // the key current_playing_media_id.
                String mediaId = this.fragment.currentPlayer.getPlaybackInfo().mediaId;
                Bundle args = new Bundle();
                args.putString("current_playing_media_id", mediaId);
                OfflineStorageDialog dialog = new OfflineStorageDialog();
                dialog.setArguments(args);
                dialog.show(this.fragment.getChildFragmentManager(), OfflineStorageDialog.class.getName());
                break;
        }
    }

    public void showOptionsDialog(String title, int type, List<?> options) {
        // The options are copied into a new list, so the dialog does not hold the caller's list.
        OptionsDialog dialog = DialogFactory.create(type, title, new ArrayList(options));
        dialog.callback = this.fragment.sessionListener;
        dialog.show(this.fragment.getChildFragmentManager(), OptionsDialog.class.getName());
    }
}
