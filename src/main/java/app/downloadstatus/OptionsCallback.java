package app.downloadstatus;

import app.download.state.DownloadItem;
import app.model.PlayerError;

/** Receives the download options of a media, or the error that kept them from being read. */
public interface OptionsCallback {
    void onOptionsReceived(DownloadItem options);

    void onOptionsNotReceived(PlayerError error);
}
