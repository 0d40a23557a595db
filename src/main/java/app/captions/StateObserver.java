/*
 * One LiveData Observer class serves three cases, chosen by kind at construction; owner must be
 * the type that case casts it to. Kind 0 takes a Boolean and applies or zeroes safe-area insets on
 * a PlayerControlView. Kind 1 takes an Integer visibility for that view's track-selection panel
 * and backdrop. Any other kind takes a Boolean for the cast button of a player UI fragment.
 */
package app.captions;

import android.graphics.Color;
import android.view.View;

import androidx.lifecycle.Observer;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import app.gesture.CallbackHandler;
import kotlin.jvm.internal.Intrinsics;

public final class StateObserver implements Observer {
    public final int kind;
    public final Object owner;

    public StateObserver(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0: {
                PlayerControlView controlView = (PlayerControlView)this.owner;
                boolean enabled = ((Boolean)value).booleanValue();
                Intrinsics.checkNotNullParameter(controlView, "this$0");
                // When enabled, the latest int array held by insetsLiveData is applied.
                if (enabled) {
                    Object data = controlView.insetsLiveData.getValue();
                    // Before a value arrives, nothing is applied.
                    if (data != null) {
                        int[] insets = (int[])data;
                        if (insets != null) {
                            controlView.applySafeInsets(insets);
                        }
                    }
                } else {
                    // Disabling applies four zero insets rather than leaving the last ones in
                    // place.
                    controlView.applySafeInsets(new int[]{0, 0, 0, 0});
                }
                return;
            }
            case 1: {
                PlayerControlView controlView = (PlayerControlView)this.owner;
                int visibility = ((Integer)value).intValue();
                Intrinsics.checkNotNullParameter(controlView, "this$0");
                View container = controlView.contentContainer;
                // A visible panel gets a translucent dark backdrop; any other visibility clears
                // the backdrop to fully transparent.
                if (visibility == View.VISIBLE) {
                    if (container == null) {
                        // An unset contentContainer throws UninitializedPropertyAccessException
                        // naming controlPanelParent.
                        Intrinsics.throwUninitializedPropertyAccessException("controlPanelParent");
                        throw null;
                    }
                    container.setBackgroundColor(Color.parseColor("#88000000"));
                } else {
                    if (container == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("controlPanelParent");
                        throw null;
                    }
                    container.setBackgroundColor(Color.parseColor("#00000000"));
                }

                View panel = controlView.trackSelectionLayout;
                if (panel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("controlPanel");
                    throw null;
                }
                // The panel takes the same visibility value, and then the listener, if set, is
                // told it. The listener must be a CallbackHandler or the cast throws.
                panel.setVisibility(visibility);
                ControllerVisibilityListener listener = controlView.controllerVisibilityListener;
                if (listener != null) {
                    ((CallbackHandler) listener).dispatch(visibility);
                }
                return;
            }
            default: {
                // The value drives the cast button on the fragment's control view; a null value
                // throws on unboxing.
                VdoPlayerUIFragment fragment = (VdoPlayerUIFragment)this.owner;
                Boolean showCast = (Boolean)value;
                fragment.controlView.setCastVisibility(showCast.booleanValue());
                return;
            }
        }
    }
}
