package com.google.android.gms.internal.base;

import cache.LogTags;

/**
 * Passes 10 to the LogTags constructor and adds no behaviour of its own.
 */
public final class zam extends LogTags {
    public zam() {
        super(10);
    }
}
