/*
 * Describes committed keyboard content: its description, URIs, permission request and underlying
 * object.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;

public interface InputContentSource {
  ClipDescription getDescription();

  Uri getContentUri();

  Uri getLinkUri();

  void requestPermission();

  Object unwrap();
}
