package app.net;

import app.captions.PlayerSeekAction;

import drm.DrmUtils;

import functions.UnaryFunction;

import jobs.IncompleteState;
import jobs.Task;
import jobs.TaskScope;
import jobs.TaskSupport;

import refs.LambdaBase;
import refs.ObjectHolder;
import scopes.DefaultTaskScope;
import util.VoidResult;

/**
 * Debounces values: every call records the latest value, and at most one delayed run of 100 ms is
 * active at a time.
 */
public final class DelayedPlaybackAction extends LambdaBase implements UnaryFunction {
   public final long delayMs;
   public final UnaryFunction callback;
   public final ObjectHolder holder;
   public final ObjectHolder jobRef;
   public final TaskScope scope;

   public DelayedPlaybackAction(ObjectHolder holder, ObjectHolder jobRef, DefaultTaskScope scope, PlayerSeekAction callback) {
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
      this.holder.value = value;
      ObjectHolder jobRef = this.jobRef;
      Task job = (Task)jobRef.value;
      // Start a new delayed run unless the previous one is still active
      if (job == null || !(((TaskSupport)job).getState() instanceof IncompleteState)) {
         DelayedBlockCoroutine block = new DelayedBlockCoroutine(this.delayMs, this.holder, this.callback, null);
         jobRef.value = DrmUtils.launch(this.scope, null, block, 3);
      }

      return VoidResult.INSTANCE;
   }
}
