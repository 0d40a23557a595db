package app.captions;

import android.graphics.Color;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.a0_2;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import app.gesture.CallbackHandler;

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
                z8.d_2.t((Object)controlView, (String)"this$0");
                if (enabled) {
                    Object data = controlView.insetsLiveData.e;
                    // a0_2.k is the LiveData "not set" marker; before a value arrives, nothing is
                    // applied.
                    if (data != a0_2.k) {
                        int[] insets = (int[])data;
                        if (insets != null) {
                            controlView.applySafeInsets(insets);
                        }
                    }
                } else {
                    // When the feature is off, the insets are reset to zero on all four sides.
                    controlView.applySafeInsets(new int[]{0, 0, 0, 0});
                }
                return;
            }
            case 1: {
                PlayerControlView controlView = (PlayerControlView)this.owner;
                int visibility = ((Integer)value).intValue();
                z8.d_2.t((Object)controlView, (String)"this$0");
                View container = controlView.contentContainer;
                if (visibility == View.VISIBLE) {
                    if (container == null) {
                        z8.d_2.K0("controlPanelParent");
                        throw null;
                    }
                    // This shows a translucent black scrim while the controls are visible and a
                    // fully transparent background otherwise.
                    container.setBackgroundColor(Color.parseColor("#88000000"));
                } else {
                    if (container == null) {
                        z8.d_2.K0("controlPanelParent");
                        throw null;
                    }
                    container.setBackgroundColor(Color.parseColor("#00000000"));
                }

                View panel = controlView.trackSelectionLayout;
                if (panel == null) {
                    z8.d_2.K0("controlPanel");
                    throw null;
                }
                panel.setVisibility(visibility);
                VisibilityListener listener = controlView.controllerVisibilityListener;
                // The visibility is forwarded after the panel has been updated.
                if (listener != null) {
                    ((CallbackHandler) listener).dispatch(visibility);
                }
                return;
            }
            default: {
                // Every kind other than 0 and 1 is treated as the fragment's cast-visibility
                // observer.
                VdoPlayerUIFragment fragment = (VdoPlayerUIFragment)this.owner;
                Boolean showCast = (Boolean)value;
                fragment.C.setCastVisibility(showCast.booleanValue());
                return;
            }
        }
    }
}
