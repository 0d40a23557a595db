package app.handler;

import android.os.Handler;
import android.os.Message;
import android.support.v4.media.f_2;

import common.SyncState;

public final class SynchronizedMessageCallback implements Handler.Callback {
   public final SyncState state;

   public SynchronizedMessageCallback(SyncState state) {
      this.state = state;
   }

   @Override
   public final boolean handleMessage(Message message) {
      // Only message 0 is taken up, and it always throws NullPointerException while still holding
      // state.lock; all other messages return false.
      if(message.what != 0) {
         return false;
      } else {
         SyncState state = this.state;
         f_2.v(message.obj);
         synchronized(state.lock) {
            f_2.v(state.pending);
            throw null;
         }
      }
   }
}
