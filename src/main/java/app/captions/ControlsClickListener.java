/*
 * Routes each click on the player control view's children, and each global focus change, to a
 * player or view action. All state lives in the PlayerControlView it holds, and the listener reads
 * and writes those fields directly. onClick compares the clicked view by identity against each
 * button field. A matching branch either returns early or falls through to the trailing
 * scheduleHide, so the controls hide later on their own. When controls.player is null, only the
 * restart path of playPauseButton runs before hiding is rescheduled.
 */
package app.captions;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.res.ResourcesCompat;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import java.util.ArrayList;

import app.player.ui.FragmentHolder;
import app.model.MetaData;
import app.offline.OfflineMenuListener;
import com.ralronia.aegis.R;
import config.PlayerConfig;
import config.PlayerOptions;
import config.QualityTrackLabels;
import kotlin.jvm.internal.Intrinsics;
import app.player.ui.PlayerMenuListener;
import app.input.ViewListener;
import app.player2.FragmentCallback;
import app.player2.Player;

public final class ControlsClickListener implements ControlListener, android.view.ViewTreeObserver.OnGlobalFocusChangeListener, android.view.View.OnClickListener {

    public final PlayerControlView controls;

    public ControlsClickListener(PlayerControlView view) {
        controls = view;

    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // A null newFocus is ignored, as is focus landing on the control view itself; focus on any
        // other view restarts the hide timer.
        if (newFocus != null && !Intrinsics.areEqual(newFocus, this.controls)) {

            this.controls.scheduleHide();
        }

    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");


        // While alwaysShowButton is set, play/pause acts as a restart: the fragment behind
        // restartListener is reinitialized, and the method returns before any player check, so
        // this works even with no player. restartListener.target must be a FragmentCallback whose
        // host is the player UI fragment, or the casts throw ClassCastException.
        if (view == this.controls.playPauseButton) {
            if(controls.alwaysShowButton) {
                ViewListener listener = this.controls.restartListener;
                if (listener != null) {

                    VdoPlayerUIFragment fragment = (VdoPlayerUIFragment) ((FragmentCallback) listener.target).host;
                    fragment.reinitialize();

                }

                // Cleared even when no listener is set, so the next tap falls through to normal
                // play/pause.
                controls.alwaysShowButton = false;
                return;
            }
        }


        // From here on every branch needs a player; with none, the click only restarts the hide
        // timer at the end.
        Player localPlayer = this.controls.player;
        if (localPlayer != null) {
            if (view == this.controls.forwardButton) {
                controls.forwardButton.startAnimation(this.controls.hideAnimation);
                if (this.controls.player != null) {
                    int forwardStep = this.controls.forwardStepMs;
                    // forwardButton seeks forward by forwardStepMs, and a value of zero or
                    // less is ignored.
                    if (forwardStep > 0) {
                        controls.seekBy(forwardStep);
                    }
                }
            } else {
                if (view == this.controls.playPauseButton) {

                    // A paused player in STATE_ENDED is first sought back to 0, so the toggle
                    // below replays from the start rather than resuming at the end.
                    if(!localPlayer.isPlaying()) {
                        Intrinsics.checkNotNull(this.controls.player);
                        // state 4: playback ended
                        if (this.controls.player.getState() == androidx.media3.common.Player.STATE_ENDED) {
                            Intrinsics.checkNotNull(this.controls.player);
                            this.controls.player.seekTo(0L);
                        }
                    }
                    Intrinsics.checkNotNull(this.controls.player);
                    Player localVideoPlayer = this.controls.player;
                    Intrinsics.checkNotNull(localVideoPlayer);
                    // playWhenReady is set to the opposite of isPlaying: a playing player is asked
                    // to pause, and a paused one to play.
                    this.controls.player.setPlayWhenReady(!localVideoPlayer.isPlaying());
                    localVideoPlayer = this.controls.player;
                    Intrinsics.checkNotNull(localVideoPlayer);
                    // If the player reports not playing after the toggle, the pending hide
                    // runnable is removed and the method returns before scheduleHide, so the
                    // controls stay up while paused. When it reports playing, control falls
                    // through and the timer restarts.
                    if (!localVideoPlayer.isPlaying()) {
                        controls.removeCallbacks(controls.hideControlsRunnable);
                        return;
                    }
                } else {
                    // Read once here; the rewind and settings buttons both animate with it.
                    Animation showAnim = this.controls.showAnimation;
                    if (view == this.controls.rewindButton) {
                        controls.rewindButton.startAnimation(showAnim);
                        if (this.controls.player != null) {
                            int rewindStep = controls.rewindStepMs;
                            if (rewindStep > 0) {
                                // rewindButton seeks backward by rewindStepMs, and a value of zero
                                // or less is ignored.
                                controls.seekBy(-rewindStep);
                            }
                        }
                    } else if (view == this.controls.speedButton) {
                        // Returns early so that opening the speed menu does not restart the hide
                        // timer.
                        controls.showSpeedMenu();
                        return;
                    } else if (view == this.controls.captionButton) {
                        // qualityLabels is taken from playerOption.playerConfig.playerOptions, and
                        // null is passed when any link in that chain is missing. This branch and
                        // the quality branch differ only in the type number handed to
                        // showTrackSelection: 3 here and 2 there.
                        QualityTrackLabels videoOptions = null;
                        MetaData metaData = controls.playerOption;
                        if(metaData != null){

                            PlayerConfig mediaInfo = metaData.playerConfig;
                            if(mediaInfo != null){

                                PlayerOptions playbackOptions = mediaInfo.playerOptions;
                                if(playbackOptions != null){
                                    videoOptions = playbackOptions.qualityLabels;

                                }
                            }
                        }
                        controls.showTrackSelection(3,videoOptions);
                        return;
                    } else if (view == this.controls.qualityButton) {
                        QualityTrackLabels videoOptions = null;
                        MetaData metaData = controls.playerOption;
                        if(metaData != null){

                            PlayerConfig mediaInfo = metaData.playerConfig;
                            if(mediaInfo != null){

                                PlayerOptions playbackOptions = mediaInfo.playerOptions;
                                if(playbackOptions != null){
                                    videoOptions = playbackOptions.qualityLabels;

                                }
                            }
                        }
                        controls.showTrackSelection(2,videoOptions);
                        return;
                    } else if (view == controls.fullscreenEnterButton ||
                            view == controls.fullscreenExitButton) {

                        // The idle layout is shown on every tap of either fullscreen button, even
                        // when no action listener exists and nothing else changes.
                        PlayerControlView.showIdleLayout(controls);
                        if(controls.fullscreenActionListener!=null){
                            // The new state goes first to fullscreenLiveData, then to the holder's
                            // fragment, and the buttons are redrawn from it last. The listener
                            // must be a FragmentHolder or the cast throws, and the branch then
                            // falls through to scheduleHide.
                            controls.fullscreen = !controls.fullscreen;
                            controls.fullscreenLiveData.setValue(controls.fullscreen);

                            CaptionsListener actionListener = controls.fullscreenActionListener;
                            Intrinsics.checkNotNull(actionListener);
                            boolean fullscreen = controls.fullscreen;
                            FragmentHolder holder = (FragmentHolder)actionListener;
                            holder.fragment.setFullscreen(fullscreen);
                            controls.updateFullscreenButtons();
                        }

                    } else {

                        // Retry path: the next-track button and the error text re-prepare the
                        // player only while an error is shown, errorParams is set and no seek is
                        // pending. Nulling errorParams afterwards makes repeat taps do nothing
                        // until a new error sets it again. With a pending seek it logs and shows a
                        // toast instead.
                        View errorButtonParent = controls.errorLayout;
                        if(view == controls.nextTrackButton || view == controls.errorText){
                            if(controls.errorShown){
                                if(controls.errorParams != null){
                                    if(!controls.hasPendingSeek) {
                                        errorButtonParent.setVisibility(View.GONE);
                                        localPlayer=controls.player;
                                        Intrinsics.checkNotNull(localPlayer);
                                        localPlayer.prepare();
                                        controls.errorParams = null;
                                    } else {
                                        Log.e("VdoPlayerControlView", "cannot retry loading params");
                                        Toast.makeText(controls.getContext(), "cannot retry loading params", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        else if (view == this.controls) {
                            // Taps on the control view itself are ignored while the restart button
                            // is forced or while the error layout is visible.
                            if(this.controls.alwaysShowButton) {
                                return;
                            }

                            if (errorButtonParent.getVisibility() == View.VISIBLE) {
                                return;
                            }
                            else if (controls.isControllerVisible()) {
                                // With the controller visible, cancelHide runs when
                                // enableHideControls is TRUE whatever the playback state, and
                                // otherwise only while playing or ready. Both paths return before
                                // scheduleHide.
                                PlayerOptions optionSet = this.controls.optionSet;
                                if(optionSet != null){
                                    if(Intrinsics.areEqual(optionSet.enableHideControls, Boolean.TRUE)){
                                          controls.cancelHide();
                                        return;
                                    }
                                }

                                if(!controls.isPlayingOrReady()){
                                    return;
                                }
                                controls.cancelHide();
                                return;
                            }


                            // A hidden controller is shown, and the method returns before
                            // scheduleHide.
                            controls.showControls();
                            return;
                        }else if (view == controls.overflowButton) {

                            controls.showCaptionSearch();

                        }else if(view == controls.orientationButton){
                            AppCompatImageButton orientationButton = controls.orientationButton;
                            boolean useAlt = controls.useAltFullscreenIcon;
                            View rootControls = controls.rootControls;

                            // Toggles rootControls between VISIBLE and INVISIBLE, which keeps its
                            // layout space; useAltFullscreenIcon records the current state and the
                            // icon is swapped to match. Example: with the flag false, a tap hides
                            // the controls, sets the flag true and shows the exit icon.
                            if(useAlt) {
                                rootControls.setVisibility(View.VISIBLE);
                                controls.useAltFullscreenIcon = false;
                                Resources resources = controls.getResources();
                                orientationButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_action_fullscreen_enter, (Resources.Theme) null));
                            } else {

                                rootControls.setVisibility(View.INVISIBLE);
                                controls.useAltFullscreenIcon = true;
                                Resources resources = controls.getResources();
                                orientationButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_action_fullscreen_exit, (Resources.Theme) null));
                            }
                        }else if(view == controls.backButton){
                            // Seeks to the start and hides the overlay, then falls through to
                            // scheduleHide.
                            localPlayer.seekTo(0L);
                            controls.overlayLayout.setVisibility(View.GONE);
                        }else if(view == controls.replayButton){

                            localPlayer.release();

                        }
                        else{
                            View settingsButton = controls.settingsButton;
                            if(view == settingsButton){

                                settingsButton.startAnimation(showAnim);
                                PlayerOptions optionSet = controls.optionSet;
                                if(optionSet != null){
                                    // The list belongs to optionSet and is edited in place, so
                                    // changes carry over to later taps. With
                                    // showClearStorageOption false, clearOfflineVideos is dropped
                                    // from it; with it true, the entry is added only if absent, so
                                    // repeated taps never duplicate it. feedback is dropped when
                                    // savedOffline is set, and saveOffline is dropped in TV mode.
                                    ArrayList  list = optionSet.propsToRemove;
                                    if(list != null){
                                        if(!controls.showClearStorageOption){
                                            list.remove("clearOfflineVideos");
                                        }else if(!list.contains("clearOfflineVideos")){

                                            list.add("clearOfflineVideos");
                                        }
                                        if(controls.savedOffline){
                                            list.remove("feedback");

                                        }
                                        if(controls.isTvMode){
                                            list.remove("saveOffline");

                                        }
                                        // getMenuListener must return a PlayerMenuListener. The
                                        // type 4 dialog opens only when optionSet and its list
                                        // exist, and the branch returns either way.
                                        PlayerMenuListener menuListener = (PlayerMenuListener)this.controls.getMenuListener();
                                        menuListener.showOptionsDialog("", 4, list);


                                    }
                                }
                                return;


                            }
                            if(view == controls.lockButton ||
                                    view == controls.bottomBar){

                                // lockButton and bottomBar open the chapters list as a type 2
                                // dialog when playerOption has chapters. The branch returns
                                // whether or not the dialog opened.
                                MetaData metaData = controls.playerOption;
                                if((metaData!=null)){
                                    ArrayList menuItems = metaData.chapters;
                                    if((menuItems!=null)){
                                        OfflineMenuListener menuListener = this.controls.getMenuListener();
                                        // No chapter is marked as the current one.
                                        PlayerMenuListener playerMenuListener = (PlayerMenuListener)menuListener;
                                        playerMenuListener.showOptionsDialog("", 2, menuItems);

                                    }
                                }
                                return;


                            }

                        }
                    }

                }
            }
        }
        // Reached by the seek, play (when playing), fullscreen, retry, overflow, orientation, back
        // and replay buttons, by views matching no branch, and whenever player is null. It
        // restarts the auto-hide timer.
        this.controls.scheduleHide();
    }
}
