package app.captions;

import com.ralronia.aegis.ui.view.VdoPlayerControlView;

/**
 * A Runnable that calls cancelHide on the control view when it runs.
 */
public final class HideControlsTask implements Runnable {


    public final PlayerControlView owner;

    public HideControlsTask(VdoPlayerControlView view) {

        this.owner = view;
    }

    @Override
    public final void run() {
        PlayerControlView controlView = this.owner;
        z8.d_2.t((Object)controlView, (String)"this$0");
        controlView.cancelHide();
    }
}
