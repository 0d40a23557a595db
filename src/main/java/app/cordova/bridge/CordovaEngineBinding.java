package app.cordova.bridge;

import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Holds the session and the WebView engine together; it only keeps references.
 */
public final class CordovaEngineBinding {
   public final LicenseSession bridgeHolder;
   public final SystemWebViewEngine webViewEngine;

   public CordovaEngineBinding(LicenseSession session, SystemWebViewEngine engine) {
      this.bridgeHolder = session;
      this.webViewEngine = engine;
   }
}
