package app.captions;

import kotlin.jvm.internal.Intrinsics;

/**
 * A Runnable that calls cancelHide on the control view when it runs.
 */
public final class HideControlsTask implements Runnable {


    public final PlayerControlView owner;

    public HideControlsTask(PlayerControlView view) {

        this.owner = view;
    }

    @Override
    public final void run() {
        PlayerControlView controlView = this.owner;
        Intrinsics.checkNotNullParameter((Object)controlView, (String)"this$0");
        controlView.cancelHide();
    }
}
