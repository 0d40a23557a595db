package network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A worker thread for uploads: message 1 carries a Runnable request (session.UploadRequest), which
 * runs on the worker, off the caller's thread.
 */
public final class RequestQueue implements Handler.Callback {
    public final HandlerThread workerThread;
    public final Handler workerHandler;

    public RequestQueue() {
        workerThread = new HandlerThread("RequestQueue");
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), this);
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Returning false for other codes lets the Handler fall through to its own handling.
        // Message 1 must carry a Runnable in obj, or the cast throws.
        if (message.what != 1) {
            return false;
        }
        ((Runnable) message.obj).run();
        return true;
    }
}
