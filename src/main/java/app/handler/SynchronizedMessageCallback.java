package app.handler;

import android.os.Handler;
import android.os.Message;

public final class SynchronizedMessageCallback implements Handler.Callback {
   // material's SnackbarManager is package-private: only its lock object is held here.
   public final Object state;

   public SynchronizedMessageCallback(Object state) {
      this.state = state;
   }

   @Override
   public final boolean handleMessage(Message message) {
      // Only message 0 is taken up, and it always throws NullPointerException while still holding
      // the state lock; all other messages return false.
      if(message.what != 0) {
         return false;
      } else {
         // The timed-out record; SnackbarManager's current record is private to material.
         Object record = message.obj;
         synchronized(state) {
            throw null;
         }
      }
   }
}
