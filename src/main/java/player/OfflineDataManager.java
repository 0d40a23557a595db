package player;

import app.download.DownloadDatabase;

/**
 * Owner of the offline metadata store; dispatch TaskRunnable kind 27 clears the cached manifests
 * and the media_item_detail rows through it and then drops the database reference.
 */
public final class OfflineDataManager {
    public static OfflineDataManager instance;
    public DownloadDatabase database;

    public OfflineDataManager(DownloadDatabase database) {
        this.database = database;
    }

    /**
     * The first caller's database wins; later arguments are ignored while the instance exists.
     */
    public static synchronized OfflineDataManager getInstance(DownloadDatabase database) {
        // Synchronized on the class, so two first calls cannot create two instances.
        if (instance == null) {
            instance = new OfflineDataManager(database);
        }
        return instance;
    }
}
