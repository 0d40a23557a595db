/*
 * Handles main-thread messages for bottom bars: what 0 and 1 cast the message object to
 * BaseTransientBottomBar and then throw, while any other code returns false so the Handler's own
 * handling applies.
 */
package app.handler;

import android.os.Handler;
import android.os.Message;
import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class FailingMessageCallback implements Handler.Callback {
   @Override
   public final boolean handleMessage(Message message) {
      int what = message.what;
      if(what != 0) {
         if(what == 1) {
            BaseTransientBottomBar.class.cast(message.obj);
            throw null;
         } else {
            return false;
         }
      } else {
         BaseTransientBottomBar.class.cast(message.obj);
         throw null;
      }
   }
}
