/*
 * Runs one deferred step chosen by an action code, against a target object that is fixed when the
 * instance is built. run() casts the target to the type its action expects and calls into it: UI
 * refreshes, a bottom sheet and text fields, a cast player's load error, a download session
 * report, media fetches, DRM status saving, an integrity token fetch, deleted download cleanup,
 * and player fragment init and de-init. Nothing is shared between actions except the target
 * itself. Several actions catch and log their exceptions so that run() returns normally, while the
 * others let failures propagate to whoever runs the task.
 */
package app.dispatch2;

import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.input.ViewListener;

import app.cast.CastPlayer;

import app.media.MediaSelection;
import config.IntegrityConfig;

import player.core.DirectFetcher;
import player.core.MetaFetcher;
import player.core.PlayerErrors;

import app.download.DownloadDatabase;

import android.widget.AutoCompleteTextView;

import androidx.core.util.Pair;
import androidx.media3.common.C;
import app.license.LicenseUtils;

import integrity.FetchTask;
import app.event.PlayIntegrityHelper;
import app.event.TaskResultRelay;
import app.event.TokenStateHolder;

import app.model.PlayerError;

import app.model.TrackInfo;
import app.download.state.DownloadInfo;

import network.RequestQueue;

import app.download.state.DownloadItem;
import app.media.MediaManager;
import callback.CallbackRunnable;

import app.player.BaseVdoPlayer;
import app.player.LoadSpecPreparer;

import app.player2.FragmentCallback;
import app.player2.InitListener;
import app.player2.PlayerListener;
import app.player2.VdoPlayerView;

import androidx.recyclerview.widget.RecyclerView;

import sessions.DownloadSessionHandler;

import app.download.session.ConfigParseException;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import app.download.session.DeviceInfo;
import session.UploadRequest;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.text.PlayerUtils;
import app.text.StatusListener;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.installations.FirebaseInstallations;
import com.ralronia.aegis.player.VdoPlayerFragment;
import com.ralronia.aegis.player.VdoPlayerSupportFragment;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskDispatcher implements Runnable {
   /**
    * The object the action works on; its runtime type must match what that action casts it to, or
    * run() throws ClassCastException.
    */
   public final Object target;
   /**
    * Selects the step run() performs, from 0 to 20; any value outside that range falls through to
    * the same branch as 2.
    */
   public final int action;

   public TaskDispatcher(Object target, int action) {
      this.action = action;
      this.target = target;
   }

   @Override
   public final void run() {
      // Every branch reads only this.target, so one instance always repeats the same step each
      // time it is run.
      switch(this.action) {
      case 0: {
         // WorkInitializer's guard and executor are private to datatransport: its public entry
         // runs the same critical section (ViewListener mode 3 is that section's body).
         ((WorkInitializer)this.target).ensureContextsScheduled();
         break;
      }
      case 1:
         // A carousel's keyline refresh ends in requestLayout (the keylines are private to it).
         ((RecyclerView.LayoutManager)this.target).requestLayout();
         break;
      case 2:
      // Unknown action codes share this branch, so they are treated as a VdoPlayerUIFragment
      // target.
      default: {
         VdoPlayerUIFragment uiFragment = (VdoPlayerUIFragment)this.target;
         // A fragment that has no activity is skipped, and its fullscreen state is left unchanged.
         if(uiFragment.getActivity() != null) {
            // Landscape always forces the fullscreen state on, and any other orientation only
            // acts when the orientationChangePending flag is set.
            if(uiFragment.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
               if(uiFragment.orientationChangePending) {
                  // The flag is cleared before acting, so a repeated post does nothing until it is set
                  // again.
                  uiFragment.orientationChangePending = false;
                  if(uiFragment.fullscreen) {
                     uiFragment.controlView.setFullscreenState(true);
                     uiFragment.hideSystemBars();
                     return;
                  }

                  uiFragment.controlView.setFullscreenState(false);
                  uiFragment.showSystemBars();
               }

               return;
            }

            uiFragment.controlView.setFullscreenState(true);
            return;
         }
         break;
      }
      case 3: {
         // The sheet behavior and the state it settles to; its drag helper is private, so the
         // state is applied through the public setter once it is settling.
         Pair sheetHolder = (Pair)this.target;
         BottomSheetBehavior sheetBehavior = (BottomSheetBehavior)sheetHolder.first;
         // Only while the sheet is settling is the target state applied; otherwise nothing
         // happens.
         if(sheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
            sheetBehavior.setState((Integer)sheetHolder.second);
            return;
         }
         break;
      }
      case 4: {
         // The clear-text end icon is shown again.
         ((TextInputLayout)this.target).setEndIconVisible(true);
         break;
      }
      case 5: {
         TextInputLayout dropdownField = (TextInputLayout)this.target;
         // The cast assumes the field's edit text is an AutoCompleteTextView; the end icon is
         // marked activated exactly while its dropdown popup is showing.
         boolean popupShowing = ((AutoCompleteTextView)dropdownField.getEditText()).isPopupShowing();
         dropdownField.setEndIconActivated(popupShowing);
         break;
      }
      case 6:
         ((TextInputLayout)this.target).getEditText().requestLayout();
         break;
      case 7:
         // The registration-or-refresh step is private; getId() runs it.
         ((FirebaseInstallations)this.target).getId();
         break;
      case 8: {
         CastPlayer castPlayer = (CastPlayer)this.target;
         // A load error is reported only when a load is pending; each listener gets its own error
         // object with code 1220 and the pending item.
         if(castPlayer.loadState != null) {
            for(PlayerListener listener : (CopyOnWriteArraySet<PlayerListener>)castPlayer.listeners) {
               listener.onLoadError(castPlayer.loadState.item, new PlayerError(1220, "no supported media delivery format available", -1));
            }
            return;
         }
         break;
      }
      case 9: {
         // Builds a session report from the reporter's payload; the payload object is changed in
         // place, so the reporter sees the added keys.
         DownloadSessionHandler reporter = (DownloadSessionHandler)this.target;
         JSONObject payload = reporter.payload;
         DownloadInfo downloadInfo = reporter.downloadInfo;
         // Without download info, no track or location keys are added, but the session lookup
         // below still runs.
         if(downloadInfo != null) {
            MediaSelection item = downloadInfo.selection;
            JSONObject selectedTracks = new JSONObject();

            try {
               int[] trackIndexes = item.trackIndices;
               int length = trackIndexes.length;
               TrackInfo audioTrack = null;
               TrackInfo videoTrack = null;

               // When several selected tracks share a type, the last one wins: for indices [0,2,3]
               // typed audio, video, audio, audioTrack ends up as track 3.
               for(int i = 0; i < length; ++i) {
                  int trackIndex = trackIndexes[i];
                  TrackInfo track = item.metadata.tracks[trackIndex];
                  int type = track.type;
                  if(type == C.TRACK_TYPE_AUDIO) {
                     audioTrack = track;
                  }

                  if(type == C.TRACK_TYPE_VIDEO) {
                     videoTrack = track;
                  }
               }

               // If no track of a kind is found, an empty object is still stored under "audio" or
               // "video".
               JSONObject audio = new JSONObject();
               if(audioTrack != null) {
                  audio.put("bitrateKbps", audioTrack.bitrate);
                  audio.put("language", audioTrack.language);
               }

               JSONObject video = new JSONObject();
               if(videoTrack != null) {
                  video.put("bitrateKbps", videoTrack.bitrate);
                  video.put("height", videoTrack.height);
                  video.put("width", videoTrack.width);
               }

               selectedTracks.put("audio", audio);
               selectedTracks.put("video", video);
               payload.put("selectedTracks", selectedTracks);
               // The location is added only when it is set, and only inside the download info
               // branch.
               String downloadLocation = reporter.downloadLocation;
               if(downloadLocation != null) {
                  payload.put("downloadLocation", downloadLocation);
               }
            } catch (JSONException e) {
               // A JSONException stops filling in the payload, but the remaining steps still run
               // with whatever keys were added before it.
               Log.getStackTraceString(e);
            }
         }

         String sessionId = null;

         try {
            // A database failure leaves sessionId null, so the code goes on to the upload path as
            // if no session existed.
            sessionId = reporter.database.getSessionId(reporter.downloadId);
         } catch (SQLiteException e) {
            Log.getStackTraceString(e);
         }

         // An existing session id is reused and its runnable is posted; a new payload is uploaded
         // only when the download has no stored id.
         if(sessionId != null) {
            reporter.storeSessionId(sessionId);
            reporter.handler.post(reporter.sessionRunnable);
         } else {
            try {
               String body = payload.toString();
               ViewListener resultListener = new ViewListener(reporter, 10);
               RequestQueue requestQueue = reporter.requestQueue;
               // With no request queue, nothing is uploaded and no error is reported.
               if(requestQueue != null) {
                  // The base address comes from the "welnevio.platform" system property, with a
                  // built-in default when that property is unset, and "/api/v2/" is appended to
                  // it.
                  URL url = new URL(System.getProperty("welnevio.platform", "https://metrics.example") + "/api/v2/");
                  UploadRequest uploadRequest = new UploadRequest(url, body, resultListener);
                  // Message 1 on the queue's worker handler carries the upload; resultListener
                  // (mode 10) receives the response.
                  requestQueue.workerHandler.obtainMessage(1, uploadRequest).sendToTarget();
               }
            } catch (IOException e) {
               // A malformed address surfaces here as IOException, wrapped and logged; nothing is
               // sent.
               Log.getStackTraceString(new ConfigParseException("Error creating default csh", e));
            }
         }
         break;
      }
      case 10: {
         DirectFetcher directFetcher = (DirectFetcher)this.target;

         try {
            // Runtime failures during the fetch are converted into a failure callback with code -1
            // and no extra detail, so the listener hears about them instead of the exception
            // escaping run().
            directFetcher.fetch();
         } catch (RuntimeException e) {
            Log.getStackTraceString(e);
            directFetcher.reportFailure(-1, null, e);
         }
         break;
      }
      case 11: {
         MetaFetcher metaFetcher = (MetaFetcher)this.target;

         try {
            // Same failure handling as the direct fetch: code -1, null detail, and the exception
            // itself.
            metaFetcher.fetch();
         } catch (RuntimeException e) {
            Log.getStackTraceString(e);
            metaFetcher.reportFailure(-1, null, e);
         }
         break;
      }
      case 12: {
         LoadSpecPreparer preparer = (LoadSpecPreparer)this.target;

         try {
            // DRM and decoder details are saved only when Cronet is not used.
            if(!preparer.useCronet) {
               StatusListener statusListener;
               if(StatusListener.instance != null) {
                  statusListener = StatusListener.instance;
               } else {
                  // Lazily creates the shared StatusListener, checking again under the class lock
                  // so that only one instance is stored even when threads race.
                  synchronized(StatusListener.class) {
                     if(StatusListener.instance == null) {
                        StatusListener.instance = new StatusListener(0);
                     }
                  }

                  statusListener = StatusListener.instance;
               }

               // Both values are written into the preparer's meta session; if the first save
               // throws, the second is skipped.
               LicenseUtils.saveDrmStatus(preparer.metaSession, statusListener.getStatus());
               LicenseUtils.saveSecureDecoders(preparer.metaSession, PlayerUtils.getSecureDecodersJson());
            }
         } catch (Exception e) {
            Log.getStackTraceString(e);
         }
         break;
      }
      case 13:
         ((BaseVdoPlayer)this.target).stop();
         break;
      case 14: {
         PlayIntegrityHelper integrityHelper = (PlayIntegrityHelper)this.target;
         IntegrityConfig settings = integrityHelper.settings;
         String value = (String)settings.value;
         Handler handler = integrityHelper.handler;
         // An empty or null value sends message 5 in place of a fetch; a value that is not numeric
         // is reported as a failure (message 2), which releases the waiting caller.
         if(value != null && !value.isEmpty()) {
            try {
               Long.parseLong(value);
            } catch (NumberFormatException e) {
               handler.obtainMessage(2, e).sendToTarget();
               break;
            }
            long parsedValue = Long.parseLong((String)settings.value);
            // The fetch is posted to a new Handler on the helper handler's looper, so it runs on
            // that same thread; relays 2 and 3 route its two outcomes back to the helper.
            TokenStateHolder tokenStateHolder = TokenStateHolder.getInstance((Context)settings.context);
            Looper looper = handler.getLooper();
            TaskResultRelay primaryRelay = new TaskResultRelay(integrityHelper, 2);
            TaskResultRelay secondaryRelay = new TaskResultRelay(integrityHelper, 3);
            new Handler(looper).post(new FetchTask(tokenStateHolder, parsedValue, looper, primaryRelay, secondaryRelay));
            break;
         } else {
            handler.obtainMessage(5).sendToTarget();
            break;
         }
      }
      case 15: {
         MediaManager mediaManager = (MediaManager)this.target;
         DownloadDatabase database = DownloadDatabase.getInstance(mediaManager.context);

         try {
            // Removes each entry the database reports as deleted; a database or state error ends
            // the loop, and the remaining ids stay for a later pass.
            HashSet deletedIds = database.getDeletedIds();

            for(String id : (HashSet<String>)deletedIds) {
               mediaManager.deleteEntry(database, id);
            }

         } catch (SQLiteException | IllegalStateException e) {
            Log.getStackTraceString(e);
         }
         break;
      }
      case 16: {
         VdoPlayerFragment playerFragment = (VdoPlayerFragment)this.target;
         // Runs only when viewDestroyed is unset and initializing is set; with no activity, initializing is cleared and error 6110
         // is posted, so the callback fires at most once.
         if(!playerFragment.viewDestroyed) {
            if(playerFragment.initializing) {
               if(playerFragment.getActivity() == null) {
                  playerFragment.initializing = false;
                  String errorMessage = PlayerErrors.getErrorMessage(6110);
                  playerFragment.handler.post(new CallbackRunnable(playerFragment, 6110, errorMessage, 7));
               } else if(playerFragment.initializing && playerFragment.getActivity() != null) {
                  // Reached only while the fragment is initializing and attached; the view
                  // receives the fragment's init callback.
                  playerFragment.playerView.init(playerFragment.initCallback);
               }
            }
         }
         break;
      }
      case 17: {
         // The target wraps its host fragment; each init listener is told that de-init has
         // succeeded.
         VdoPlayerFragment host = (VdoPlayerFragment)((FragmentCallback)this.target).host;

         for(InitListener listener : host.initListeners) {
            listener.onDeInitializationSuccess();
         }

         // Clearing after the loop makes sure each listener is notified only once per de-init.
         host.initListeners.clear();
         break;
      }
      case 18: {
         VdoPlayerSupportFragment supportFragment = (VdoPlayerSupportFragment)this.target;
         if(!supportFragment.viewDestroyed) {
            // Pending init runs only while the view exists; otherwise the task returns without
            // doing anything.
            supportFragment.runPendingInit();
            break;
         } else {
            return;
         }
      }
      case 19: {
         // Same de-init notification as action 17, for the support fragment.
         VdoPlayerSupportFragment host = (VdoPlayerSupportFragment)((FragmentCallback)this.target).host;

         for(InitListener listener : host.initListeners) {
            listener.onDeInitializationSuccess();
         }

         host.initListeners.clear();
         break;
      }
      case 20: {
         VdoPlayerView playerView = (VdoPlayerView)this.target;
         // Reports to the view that initialization did not succeed; as the last case, no break is
         // needed.
         playerView.notifyInitialized(false);
      }
      }

   }
}
