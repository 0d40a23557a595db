/*
 * Checks that SDK calls come from the main thread: each instance holds a log tag and the main
 * looper, and checkThread compares the caller's looper with it. A call from the wrong thread only
 * logs a warning with a stack trace, and nothing is thrown. getInstance builds one shared instance
 * on first use, while create builds a new one on every call.
 */
package analytics;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

/**
 * The SDK's API thread guard: the player API is meant to be used from the application (main)
 * thread only; a call from another thread is reported.
 */
public final class Analytics {
    /**
     * volatile lets the double-checked creation in getInstance hand a fully built instance to
     * other threads.
     */
    private static volatile Analytics instance;

    public final String tag;
    public final Looper looper;

    public Analytics(String tag, Looper looper) {
        // A null tag falls back to "VdoPlayer", which getInstance relies on.
        this.tag = tag == null ? "VdoPlayer" : tag;
        this.looper = looper;
    }

    public static Analytics getInstance(Context context) {
        if (instance == null) {
            synchronized (Analytics.class) {
                if (instance == null) {
                    instance = new Analytics(null, context.getMainLooper());
                }
            }
        }
        return instance;
    }

    public static Analytics create(String tag) {
        return new Analytics(tag, Looper.getMainLooper());
    }

    public final void checkThread() {
        if (Looper.myLooper() != looper) {
            // The new exception is only logged for its stack trace, never thrown, so the call goes
            // on.
            Log.w(tag, "Player is accessed on the wrong thread: " + Thread.currentThread().getName()
                    + ". It must be used from the application's main thread.", new IllegalStateException());
        }
    }

    public final void onApiCall() {
        checkThread();
    }

    public final void verifyThread() {
        checkThread();
    }

    public final void check() {
        checkThread();
    }

    public final void onPlayerReady() {
        checkThread();
    }

    public final void flush() {
        checkThread();
    }
}
