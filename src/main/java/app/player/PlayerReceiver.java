/*
 * Receives local broadcasts for one BaseVdoPlayer. With kind 0 it copies settings into the player:
 * total played time, a resume start position and the enforcement-blocked flag. With any other kind
 * it turns the broadcast ExoPlaybackException into a PlaybackError and picks one outcome: a retry
 * broadcast, a fallback from L1 to L3 security with a fresh prepare, one automatic retry, or an
 * error message on the player's handler. The values written by kind 0, together with the player's
 * autoPlay and securityLevel, decide which outcome is taken.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dispatch.ErrorDetail;
import app.download.session.PlayerConfigParser;
import app.text.PlayerUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import security.SecurityLevel;
import media.RetryCodes;
import player.core.PlayerErrors;

public final class PlayerReceiver extends BroadcastReceiver {
    public final BaseVdoPlayer player;
    public final int kind;

    public PlayerReceiver(BaseVdoPlayer player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    // kind 0 handles setting broadcasts, any other kind handles playback errors
    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                if (intent != null) {
                    String action = intent.getAction();
                    if ("action_vdo_tc_tp".equals(action)) {
                        // A missing extra gives 0, which the error path reads as nothing played
                        // yet.
                        this.player.totalPlayedMs = intent.getLongExtra("vdo_total_played", 0L);
                        intent.getLongExtra("vdo_total_covered", 0L);
                        break;
                    } else if ("server_resume_setting_action".equals(action)) {
                        this.player.applyStartPosition((TimeWindow) intent.getParcelableExtra("server_resume_setting"));
                        break;
                    } else if ("enf_blocked_action".equals(action)) {
                        this.player.enforcementBlocked = intent.getBooleanExtra("enf_blocked", false);
                        break;
                    }
                }
                break;
            default:
                if (intent != null) {
                    PlaybackError error = this.player.toPlaybackError((ExoPlaybackException) intent.getSerializableExtra("vdo_playback_exception"));
                    // A surface error, 6121, is dropped entirely while skipPrepare is set.
                    if (!(this.player.skipPrepare && error.errorCode == 6121)) {
                        final int code = error.errorCode;
                        if (code == 2036 || code == 2039) {
                            // Codes 2036 and 2039 are not handled here; they are broadcast again
                            // with the error attached.
                            final Intent retryIntent = new Intent("vdo-action-retry-playback");
                            retryIntent.putExtra("error", error);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(retryIntent);
                        } else {
                            ArrayList codes = new ArrayList();
                            try {
                                final PlayerConfigParser parser = new PlayerConfigParser(this.player.mediaState.title);
                                codes = new ArrayList();
                                try {
                                    // The L3 fallback codes come from dash.errorCodesAL3 in the
                                    // title's parsed config. If parsing fails the list stays
                                    // empty, and if it fails partway the codes read so far are
                                    // kept.
                                    final JSONArray jsonArray = ((JSONObject) parser.source).getJSONObject("dash").getJSONArray("errorCodesAL3");
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        codes.add(Integer.valueOf(jsonArray.getInt(index)));
                                    }
                                } catch (Exception e) {
                                    Log.getStackTraceString(e);
                                }
                            } catch (Exception e) {
                                Log.getStackTraceString(e);
                            }
                            // The fallback needs all four conditions: nothing played, not
                            // enforcement-blocked, the code on the list, and level L1. For
                            // example, with errorCodesAL3 holding 6190, error 6190 before any
                            // playback at L1 reports the error, switches to L3 and prepares again.
                            if (this.player.totalPlayedMs == 0 && !this.player.enforcementBlocked && codes.contains(Integer.valueOf(code)) && this.player.securityLevel == SecurityLevel.L1) {
                                BaseVdoPlayer.sendErrorEvent(this.player, error);
                                // Set before prepareMedia so the new prepare uses L3; since the
                                // test requires L1, this fallback cannot repeat.
                                this.player.securityLevel = SecurityLevel.L3;
                                try {
                                    this.player.prepareMedia();
                                } catch (Exception e) {
                                    final String stackTrace = Log.getStackTraceString(e);
                                    // Failure of the re-prepare is reported as 1251 when an
                                    // UnsupportedDrmException's reason is REASON_UNSUPPORTED_SCHEME, as 6151 for any other
                                    // UnsupportedDrmException, and as 6101 for every other exception.
                                    this.player.handler.obtainMessage(BaseVdoPlayer.MSG_HANDLE_PLAYBACK_FAILURE, new PlaybackError(e instanceof UnsupportedDrmException ? ((UnsupportedDrmException) e).reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? 1251 : 6151 : 6101, PlayerErrors.getErrorMessage(e instanceof UnsupportedDrmException ? ((UnsupportedDrmException) e).reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? 1251 : 6151 : 6101), new ErrorDetail("retryfail", null, -1, stackTrace))).sendToTarget();
                                }
                            } else {
                                // Copied into an ArrayList because a list from Arrays.asList
                                // cannot remove elements; the copy also leaves RetryCodes.CODES
                                // unchanged.
                                ArrayList<Object> list = new ArrayList<>(Arrays.asList(RetryCodes.CODES));
                                // With nothing played yet, the L3 fallback codes are taken out of
                                // the retry list, so they are never retried automatically.
                                if (this.player.totalPlayedMs == 0) {
                                    list.removeAll(codes);
                                }
                                // Automatic retry happens at most once per load: autoPlay is
                                // cleared here and set again only when the player reaches STATE_READY.
                                if (!this.player.autoPlay || !list.contains(Integer.valueOf(code))) {
                                    // Errors that cannot be retried, or that arrive after the one
                                    // retry was used, go to the handler as MSG_UID_ERROR.
                                    this.player.handler.obtainMessage(BaseVdoPlayer.MSG_UID_ERROR, error).sendToTarget();
                                } else {
                                    this.player.autoPlay = false;
                                    BaseVdoPlayer.sendErrorEvent(this.player, error);
                                    this.player.retry();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
