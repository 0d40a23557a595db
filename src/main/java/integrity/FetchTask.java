/*
 * A provider cached on holder.second is posted straight to onSuccess on the given looper.
 * Otherwise a StandardIntegrityManager is built from holder.first, which must be a Context, and a
 * provider is requested for cloudProjectNumber. Both outcomes of that request go to SwitchTask
 * objects built with the same holder and looper.
 */
package integrity;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityManager;

import app.dispatch.SwitchTask;
import app.event.EventRunnable;
import app.event.TokenStateHolder;

/**
 * Gets a Standard Integrity token provider: the one cached on the holder if there is one, else a
 * fresh prepareIntegrityToken for the cloud project, which SwitchTask caches and hands on.
 */
public final class FetchTask implements Runnable {
    public final TokenStateHolder holder;
    public final long cloudProjectNumber;
    /**
     * Both listeners are called on this looper's thread, on the cached path and through
     * SwitchTask.
     */
    public final Looper looper;
    public final OnSuccessListener onSuccess;
    public final OnFailureListener onFailure;

    public FetchTask(TokenStateHolder holder, long cloudProjectNumber, Looper looper, OnSuccessListener onSuccess, OnFailureListener onFailure) {
        this.holder = holder;
        this.cloudProjectNumber = cloudProjectNumber;
        this.looper = looper;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public final void run() {
        // A non-null cached value skips the request entirely.
        Object cached = holder.second;
        if (cached != null) {
            // Posted, not called directly, so onSuccess runs on the looper's thread even on the
            // cached path.
            new Handler(looper).post(new EventRunnable(onSuccess, cached));
            return;
        }
        // The cast throws if holder.first is not a Context.
        StandardIntegrityManager manager = IntegrityManagerFactory.createStandard((android.content.Context) holder.first);
        manager.prepareIntegrityToken(StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                        .setCloudProjectNumber(cloudProjectNumber).build())
                .addOnSuccessListener(new SwitchTask(holder, looper, onSuccess, 0))
                .addOnFailureListener(new SwitchTask(holder, looper, onFailure, 0));
    }
}
