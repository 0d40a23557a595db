package app.net;

import app.captions.PlayerSeekAction;

import drm.DrmUtils;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.Job;

/**
 * Debounces values: every call records the latest value, and at most one delayed run of 100 ms is
 * active at a time.
 */
public final class DelayedPlaybackAction extends Lambda implements Function1 {
   public final long delayMs;
   public final Function1 callback;
   public final Ref.ObjectRef holder;
   public final Ref.ObjectRef jobRef;
   public final CoroutineScope scope;

   public DelayedPlaybackAction(Ref.ObjectRef holder, Ref.ObjectRef jobRef, CoroutineScope scope, PlayerSeekAction callback) {
      super(1);
      this.holder = holder;
      this.jobRef = jobRef;
      this.scope = scope;
      this.delayMs = 100L;
      this.callback = callback;
   }

   @Override
   public final Object invoke(Object value) {
      // Always stored, even when no new run starts, because the running block reads this same
      // holder.
      this.holder.element = value;
      Ref.ObjectRef jobRef = this.jobRef;
      Job job = (Job)jobRef.element;
      // Start a new delayed run unless the previous one is still active
      if (job == null || job.isCompleted()) {
         // The block reads the holder after the delay, so the latest value is the one handed on.
         jobRef.element = DelayedBlockCoroutineKt.runDelayedBlock(this.scope, this.delayMs, this.holder,
               held -> { this.callback.invoke(((Ref.ObjectRef) held).element); return Unit.INSTANCE; });
      }

      return Unit.INSTANCE;
   }
}
