package prefs;

/**
 * The SDK's session preferences (file "com_ralronia_aegis_session": quality, caption, speed). The
 * callers read and write the file through their own context; the instance only marks its use.
 */
public final class SessionPreferences {
    public static final String NAME = "com_ralronia_aegis_session";
    private static volatile SessionPreferences instance;

    public static SessionPreferences getInstance() {
        // Double-checked locking. The volatile field makes sure the second check sees a fully
        // built instance.
        if (instance == null) {
            synchronized (SessionPreferences.class) {
                if (instance == null) {
                    instance = new SessionPreferences();
                }
            }
        }
        return instance;
    }
}
