/*
 * On class load, sets DEFAULT_VALUE to 0, reads the linear interpolator, and builds a main-looper
 * Handler that routes messages through FailingMessageCallback.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;
import android.animation.TimeInterpolator;

import com.google.android.material.animation.AnimationUtils;

public abstract class HandlerConstants {
   public static final int DEFAULT_VALUE;

   static {
      DEFAULT_VALUE = 0;
      TimeInterpolator linear = AnimationUtils.LINEAR_INTERPOLATOR;
      Looper mainLooper = Looper.getMainLooper();
      Handler.Callback callback = new FailingMessageCallback();
      new Handler(mainLooper, callback);
   }
}
