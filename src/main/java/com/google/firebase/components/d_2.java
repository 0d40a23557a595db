package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.inject.Provider;

import java.util.Map;

public final class d_2 implements Runnable {
    public final int x;
    public final Object z;
    public final Object y;

    /**
     * The kind picks the action run performs: 0 and 1 select the two ComponentRuntime calls, and
     * any other value dispatches an event.
     */
    public d_2(int kind, Object first, Object second) {
        this.x = kind;
        this.z = first;
        this.y = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.x;
        Object second = this.y;
        Object first = this.z;
        // The casts assume the arguments match the kind, so a mismatched pair throws
        // ClassCastException when the task runs, not when it is built.
        switch (kind) {
            case 0:
                ((OptionalProvider) first).set((Provider) second);
                return;
            case 1:
                ((LazySet) first).add((Provider) second);
                return;
            default:
                ((EventHandler) ((Map.Entry) first).getKey()).handle((Event) second);
                return;
        }
    }
}
