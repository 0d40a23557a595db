/*
 * Schedules hiding of the seek overlay each time a seek label animation starts; the end and repeat
 * callbacks do nothing.
 */
package app.offline;

import android.view.animation.Animation;

public final class SeekAnimationListener implements Animation.AnimationListener {
    public final PlayerGestureHandler owner;

    public SeekAnimationListener(PlayerGestureHandler playerGestureHandler) {
        this.owner = playerGestureHandler;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
        PlayerGestureHandler playerGestureHandler = this.owner;
        // The hide runs on the main looper 1500 ms after the start; earlier pending hides are not
        // removed, so each start adds one more.
        playerGestureHandler.mainHandler.postDelayed(playerGestureHandler.hideOverlays, 1500L);
    }
}
