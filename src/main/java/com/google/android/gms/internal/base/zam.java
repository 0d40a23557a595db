package com.google.android.gms.internal.base;

import androidx.collection.LruCache;

/**
 * Passes 10 to the LruCache constructor and adds no behaviour of its own.
 */
public final class zam extends LruCache {
    public zam() {
        super(10);
    }
}
