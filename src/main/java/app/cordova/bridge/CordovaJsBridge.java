package app.cordova.bridge;

import android.webkit.JavascriptInterface;

import org.apache.cordova.h_2;

/**
 * Methods marked JavascriptInterface are callable from page JavaScript and run on a WebView
 * background thread, not the UI thread.
 */
public final class CordovaJsBridge {
   public final h_2 bridge;

   public CordovaJsBridge(h_2 bridge) {
      this.bridge = bridge;
   }

   @JavascriptInterface
   public String exec(int secret, String service, String action, String callbackId, String args) throws IllegalAccessException {
      return this.bridge.a(secret, service, action, callbackId, args);
   }

   @JavascriptInterface
   public String retrieveJsMessages(int secret, boolean fromOnlineEvent) throws IllegalAccessException {
      h_2 bridge = this.bridge;
      // Returns null, and calls nothing more, when bridge.b(secret) is false.
      return !bridge.b(secret) ? null : bridge.b.d(fromOnlineEvent);
   }

   @JavascriptInterface
   public void setNativeToJsBridgeMode(int secret, int mode) throws IllegalAccessException {
      h_2 bridge = this.bridge;
      // When bridge.b(secret) is false, the mode change is dropped without any error.
      if (bridge.b(secret)) {
         bridge.b.f(mode);
      }

   }
}
