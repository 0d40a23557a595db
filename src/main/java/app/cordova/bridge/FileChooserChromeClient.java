/*
 * Turns the result of a content-picker activity into a Uri array and hands it to the stored
 * ValueCallback. A multi-item ClipData result takes priority: each item's Uri is copied in order.
 * Only when there is no ClipData but a single data Uri does it use the platform's
 * FileChooserParams.parseResult.
 */
package app.cordova.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.util.Objects;

import org.apache.cordova.CordovaPlugin;

public final class FileChooserChromeClient extends CordovaPlugin {
   public final ValueCallback callback;

   public FileChooserChromeClient(ValueCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
      Uri[] uri = null;
      // On cancel or with no intent, the callback gets null.
      if(resultCode == Activity.RESULT_OK && intent != null) {
         int i;
         if(intent.getClipData() != null) {
            uri = new Uri[intent.getClipData().getItemCount()];

            for(i = 0; i < uri.length; ++i) {
               uri[i] = intent.getClipData().getItemAt(i).getUri();
               Objects.toString(uri[i]);
            }
         } else if(intent.getData() != null) {
            // parseResult reads the same resultCode and intent, so here it yields the single data
            // Uri wrapped in an array.
            uri = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
         }
      }

      this.callback.onReceiveValue(uri);
   }
}
