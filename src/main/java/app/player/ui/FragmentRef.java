package app.player.ui;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

/**
 * Holds a reference to the VdoPlayerUIFragment.
 */
public final class FragmentRef {
    /**
     * This reference is final and is never reassigned after construction.
     */
    public final VdoPlayerUIFragment fragment;

    public FragmentRef(VdoPlayerUIFragment fragment) {
        this.fragment = fragment;
    }
}
