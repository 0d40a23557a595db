package app.cordova.bridge;

import android.webkit.JavascriptInterface;

import org.apache.cordova.CordovaBridge;
import org.json.JSONException;

/**
 * Methods marked JavascriptInterface are callable from page JavaScript and run on a WebView
 * background thread, not the UI thread.
 */
public final class CordovaJsBridge {
   public final CordovaBridge bridge;

   public CordovaJsBridge(CordovaBridge bridge) {
      this.bridge = bridge;
   }

   @JavascriptInterface
   public String exec(int secret, String service, String action, String callbackId, String args) throws JSONException, IllegalAccessException {
      return this.bridge.jsExec(secret, service, action, callbackId, args);
   }

   @JavascriptInterface
   public String retrieveJsMessages(int secret, boolean fromOnlineEvent) throws IllegalAccessException {
      // Returns null, and calls nothing more, when the bridge's verifySecret check is false.
      return bridge.jsRetrieveJsMessages(secret, fromOnlineEvent);
   }

   @JavascriptInterface
   public void setNativeToJsBridgeMode(int secret, int mode) throws IllegalAccessException {
      // When the bridge's verifySecret check is false, the mode change is dropped without any error.
      bridge.jsSetNativeToJsBridgeMode(secret, mode);

   }
}
