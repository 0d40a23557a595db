package app.cordova.bridge;

import android.webkit.WebSettings;

import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Holds the WebView settings and the WebView engine together; it only keeps references.
 */
public final class CordovaEngineBinding {
   public final WebSettings settings;
   public final SystemWebViewEngine webViewEngine;

   public CordovaEngineBinding(WebSettings settings, SystemWebViewEngine engine) {
      this.settings = settings;
      this.webViewEngine = engine;
   }
}
