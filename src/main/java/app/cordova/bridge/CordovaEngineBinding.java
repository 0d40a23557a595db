package app.cordova.bridge;

import android.webkit.WebSettings;

import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Holds the session and the WebView engine together; it only keeps references.
 */
public final class CordovaEngineBinding {
   public final WebSettings bridgeHolder;
   public final SystemWebViewEngine webViewEngine;

   public CordovaEngineBinding(WebSettings session, SystemWebViewEngine engine) {
      this.bridgeHolder = session;
      this.webViewEngine = engine;
   }
}
