package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

import animation.Interpolators;

public abstract class HandlerConstants {
   public static final int DEFAULT_VALUE;

   static {
      DEFAULT_VALUE = 0;
      LinearInterpolator linear = Interpolators.linear;
      Looper mainLooper = Looper.getMainLooper();
      Handler.Callback callback = new FailingMessageCallback();
      new Handler(mainLooper, callback);
   }
}
