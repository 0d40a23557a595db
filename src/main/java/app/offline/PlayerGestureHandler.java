/*
 * Turns touches on the player view into double-tap seeks, single-tap clicks and a pinch-driven
 * resize mode. onTouch feeds every event to a ScaleGestureDetector and a GestureDetector, which
 * call back into this class. A double tap in the left or right third of the view's middle band
 * records a 10-second step, posts seekNotifier to report it and shows a running total on an
 * animated label. It also restarts a 500 ms timer whose resetSeekState hides the controls and
 * clears the total. The three DelayedAction instances read and write this class's public fields.
 */
package app.offline;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralronia.aegis.ui.view.VdoPlayerControlView;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import app.gesture.CallbackHandler;
import com.ralronia.aegis.R;
import app.player2.FragmentCallback;

import java.util.Locale;

public final class PlayerGestureHandler extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    public final TextView backwardText;
    public final Animation backwardAnimation;
    public final CallbackHandler callback;
    public final VdoPlayerControlView controlView;
    public final GestureDetector gestureDetector;
    public final Animation forwardAnimation;
    public final TextView forwardText;
    /**
     * Bound to the main looper, unlike uiHandler, which new Handler() ties to the looper of the
     * constructing thread, so construction needs a thread that has a looper.
     */
    public final Handler mainHandler;
    public final RelativeLayout overlay;
    public final ScaleGestureDetector scaleDetector;
    public final DelayedAction hideOverlays;
    /**
     * Step of the latest double tap only, -10 or 10; seekSeconds is the running total shown.
     */
    public int lastSeekDelta;
    public final DelayedAction resetSeekState;
    public float scaleFactor;
    public final DelayedAction seekNotifier;
    public int seekSeconds;
    /**
     * Cleared during a seek window so single taps do not click the control view; resetSeekState
     * sets it back.
     */
    public boolean tapEnabled;
    public final Handler uiHandler;

    public PlayerGestureHandler(FragmentActivity fragmentActivity, VdoPlayerControlView vdoPlayerControlView, RelativeLayout overlay, TextView forwardText, TextView backwardText, CallbackHandler callbackHandler) {
        // onScaleBegin resets this to 1 before any onScale call multiplies it.
        this.scaleFactor = 0.0f;
        this.tapEnabled = true;
        this.uiHandler = new Handler();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.seekSeconds = 0;
        this.lastSeekDelta = 0;
        SeekAnimationListener seekAnimationListener = new SeekAnimationListener(this);
        this.seekNotifier = new DelayedAction(this, 0);
        this.resetSeekState = new DelayedAction(this, 1);
        this.hideOverlays = new DelayedAction(this, 2);
        this.controlView = vdoPlayerControlView;
        this.overlay = overlay;
        this.backwardText = backwardText;
        this.forwardText = forwardText;
        this.scaleDetector = new ScaleGestureDetector(fragmentActivity.getBaseContext(), this);
        this.gestureDetector = new GestureDetector(fragmentActivity, this);
        this.callback = callbackHandler;
        this.forwardAnimation = AnimationUtils.loadAnimation(fragmentActivity, R.anim.slide_bottom_for_skip_connection);
        this.backwardAnimation = AnimationUtils.loadAnimation(fragmentActivity, R.anim.slide_bottom_for_skip_connection_backword);
        this.backwardAnimation.setAnimationListener(seekAnimationListener);
        this.forwardAnimation.setAnimationListener(seekAnimationListener);
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        VdoPlayerControlView vdoPlayerControlView = this.controlView;
        // Double taps are refused, returning false, while the button is always shown, the error
        // layout is visible, the alternate fullscreen icon is in use or no video is loaded.
        if (vdoPlayerControlView.alwaysShowButton || vdoPlayerControlView.errorLayout.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (this.controlView.useAltFullscreenIcon || !this.controlView.videoLoaded) {
            return false;
        }
        int width = this.controlView.getWidth();
        int height = this.controlView.getHeight();
        // For a 900 by 500 view, left means x below 300 and right means x above 600, both with y
        // between 100 and 400; a double tap elsewhere changes nothing but still returns true.
        if (motionEvent.getX() < width / 3.0f && motionEvent.getY() > height / 5.0 && motionEvent.getY() < (height * 4) / 5.0) {
            this.tapEnabled = false;
            this.controlView.showOrHideControls(true);
            // Removing before reposting restarts the 500 ms window on each double tap, so quick
            // taps add up: two on the left show -10 then -20 Seconds, while seekNotifier reports
            // -10 each time.
            this.mainHandler.removeCallbacks(this.resetSeekState);
            this.mainHandler.postDelayed(this.resetSeekState, 500L);
            this.seekSeconds -= 10;
            this.lastSeekDelta = -10;
            // Runs after this method returns, reading lastSeekDelta at that point.
            this.uiHandler.post(this.seekNotifier);
            this.overlay.setVisibility(View.VISIBLE);
            this.backwardText.setVisibility(View.VISIBLE);
            // A negative total already carries its minus sign, so only the forward label adds "+".
            this.backwardText.setText(String.format(Locale.getDefault(), "%d Seconds", Integer.valueOf(this.seekSeconds)));
            this.backwardText.startAnimation(this.backwardAnimation);
        } else if (motionEvent.getX() > (width * 2) / 3.0f && motionEvent.getY() > height / 5.0 && motionEvent.getY() < (height * 4) / 5.0) {
            this.tapEnabled = false;
            this.controlView.showOrHideControls(true);
            this.mainHandler.removeCallbacks(this.resetSeekState);
            this.mainHandler.postDelayed(this.resetSeekState, 500L);
            this.seekSeconds += 10;
            this.lastSeekDelta = 10;// forward
            this.uiHandler.post(this.seekNotifier);
            this.overlay.setVisibility(View.VISIBLE);
            this.forwardText.setVisibility(View.VISIBLE);
            this.forwardText.setText(String.format(Locale.getDefault(), "+%d Seconds", Integer.valueOf(this.seekSeconds)));
            this.forwardText.startAnimation(this.forwardAnimation);
        }
        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Multiplied at each step, so a gesture scaling by 1.2 then 1.1 ends at 1.32.
        this.scaleFactor *= scaleGestureDetector.getScaleFactor();
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        this.scaleFactor = 1.0f;
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        // Pinching out (factor above 1) applies resize mode 4 and anything else applies mode 0.
        // The factor is the whole gesture's scale, the product of every onScale step.
        if (this.scaleFactor > 1.0f) {
            // Either mode is applied only when the host fragment has no retry pending and has a
            // player fragment.
            Object host = ((FragmentCallback) this.callback.target).host;
            if (!((VdoPlayerUIFragment) host).pendingRetry && ((VdoPlayerUIFragment) host).playerFragment != null) {
                ((VdoPlayerUIFragment) host).playerFragment.setResizeMode(4);
                return;
            }
            return;
        }
        Object host = ((FragmentCallback) this.callback.target).host;
        if (!((VdoPlayerUIFragment) host).pendingRetry && ((VdoPlayerUIFragment) host).playerFragment != null) {
            ((VdoPlayerUIFragment) host).playerFragment.setResizeMode(0);
        }
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // GestureDetector confirms a single tap only when no second tap follows, so a double tap
        // does not also click.
        if (this.tapEnabled) {
            this.controlView.performClick();
        }
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Both detectors see every event, the scale detector first; returning true keeps this view
        // receiving the rest of the gesture.
        this.scaleDetector.onTouchEvent(motionEvent);
        this.gestureDetector.onTouchEvent(motionEvent);
        return true;
    }
}
