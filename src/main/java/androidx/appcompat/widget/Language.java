package androidx.appcompat.widget;

import android.view.View;

/**
 * The player's UI language from the meta "language" block: text direction (a View layout
 * direction), id, name, language code and the hash of its dictionary. Without one, left to right
 * and no id.
 */
public final class Language {
    /**
     * A View.LAYOUT_DIRECTION_* value, such as LAYOUT_DIRECTION_RTL for right-to-left text.
     */
    public final int direction;
    public final String id;
    public final String name;
    public final String language;
    public final String hash;

    public Language() {
        // Left to right, with id, name, language and hash all null.
        this(View.LAYOUT_DIRECTION_LTR, null, null, null, null);
    }

    public Language(int direction, String id, String name, String language, String hash) {
        this.direction = direction;
        this.id = id;
        this.name = name;
        this.language = language;
        this.hash = hash;
    }
}
