package app.dispatch;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Log;
import androidx.media3.session.LibraryResult;
import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.MediaSession;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

/**
 * Both switch branches run identical steps, so mode currently has no effect on behaviour.
 */
public final class ResultTask implements Runnable {

    public final int mode;
    public final MediaLibraryService.MediaLibrarySession service;
    public final ListenableFuture request;
    public final MediaSession.ControllerInfo callback;
    public final int seq;

    public ResultTask(MediaLibraryService.MediaLibrarySession service, ListenableFuture request, MediaSession.ControllerInfo callback, int seq, int mode) {
        this.mode = mode;
        this.service = service;
        this.request = request;
        this.callback = callback;
        this.seq = seq;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Throws NullPointerException here if service is null, before the result is read.
                service.getClass();
                LibraryResult value = getResult(request);
                // A null result delivers nothing and applies no sequence; the sequence is applied
                // only after delivery.
                if (value != null) {
                    // The legacy session's error state (maybeUpdateLegacyErrorState) is private to
                    // media3's library session.
                    applySequence(seq, value);
                }
                break;
            }
            default: {
                service.getClass();

                LibraryResult value = getResult(request);

                if (value != null) {
                    // The legacy session's error state (maybeUpdateLegacyErrorState) is private to
                    // media3's library session.
                    applySequence(seq, value);
                }
            }
        }
    }

    /** The finished future's result, or null when it is not done, failed or was cancelled. */
    private static LibraryResult getResult(ListenableFuture future) {
        if (!future.isDone()) {
            return null;
        }
        try {
            return (LibraryResult) future.get();
        } catch (Exception e) {
            Log.w("MLSImplBase", "Library operation failed", e);
            return null;
        }
    }

    /** A successful page must not hold more items than the page size asked for. */
    private static void applySequence(int pageSize, LibraryResult result) {
        if (result.resultCode == LibraryResult.RESULT_SUCCESS) {
            List items = (List) Assertions.checkNotNull(result.value);
            Assertions.checkState(items.size() <= pageSize, "Invalid size=" + items.size() + ", pageSize=" + pageSize);
        }
    }
}
