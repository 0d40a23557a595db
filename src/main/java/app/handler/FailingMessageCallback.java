package app.handler;

import android.os.Handler;
import android.os.Message;
import android.support.v4.media.f_2;

public final class FailingMessageCallback implements Handler.Callback {
   @Override
   public final boolean handleMessage(Message message) {
      // Both message 0 and message 1 end by throwing: "throw null" raises a NullPointerException.
      // Any other message returns false and is left to the handler.
      int what = message.what;
      // Messages 0 and 1 always end in an exception; any other message is left unhandled.
      if(what != 0) {
         if(what == 1) {
            f_2.v(message.obj);
            throw null;
         } else {
            return false;
         }
      } else {
         f_2.v(message.obj);
         throw null;
      }
   }
}
