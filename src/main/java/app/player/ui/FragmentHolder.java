package app.player.ui;

import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import app.captions.CaptionsListener;

/**
 * A holder for the VdoPlayerUIFragment.
 * It will hold a strong reference to the fragment as long as the object is alive.
 */
public final class FragmentHolder implements CaptionsListener, FragmentAware {
    /**
     * This field is final, so the fragment stays strongly reachable for as long as the holder is
     * reachable.
     */
    public final VdoPlayerUIFragment fragment;

    public FragmentHolder(final VdoPlayerUIFragment vdoPlayerUIFragment) {
        this.fragment = vdoPlayerUIFragment;
    }
}
