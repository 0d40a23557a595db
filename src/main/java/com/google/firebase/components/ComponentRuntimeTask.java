/*
 * Wraps one deferred action in a Runnable, and kind chooses how first and second are cast when run
 * executes. Kind 0 sets second on an OptionalProvider, kind 1 adds it to a LazySet, and any other
 * kind passes it as an Event to the EventHandler that is the key of the Map.Entry in first.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.inject.Provider;

import java.util.Map;

public final class ComponentRuntimeTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ComponentRuntimeTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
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
