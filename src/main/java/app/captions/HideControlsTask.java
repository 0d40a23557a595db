package app.captions;

import com.ralronia.aegis.ui.view.VdoPlayerControlView;
import kotlin.jvm.internal.Intrinsics;

/**
 * A Runnable that calls cancelHide on the control view when it runs.
 */
public final class HideControlsTask implements Runnable {


    public final PlayerControlView owner;

    public HideControlsTask(VdoPlayerControlView view) {

        this.owner = view;
    }

    /** The same for the base control view, which posts this task to hide itself. */
    public HideControlsTask(PlayerControlView view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        PlayerControlView controlView = this.owner;
        Intrinsics.checkNotNullParameter(controlView, "this$0");
        controlView.cancelHide();
    }
}
