/*
 * Adapts the platform InputContentInfo to InputContentSource by forwarding each call to the one
 * held instance. unwrap returns that same instance.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements InputContentSource {
  public final InputContentInfo contentInfo;

  /**
   * The argument must be an InputContentInfo, or the cast throws ClassCastException.
   */
  public InputContentInfoWrapper(Object contentInfo) {
    this.contentInfo = (InputContentInfo) contentInfo;
  }

  @Override
  public final Object unwrap() {
    return this.contentInfo;
  }

  @Override
  public final Uri getContentUri() {
    return this.contentInfo.getContentUri();
  }

  @Override
  public final void requestPermission() {
    this.contentInfo.requestPermission();
  }

  @Override
  public final Uri getLinkUri() {
    return this.contentInfo.getLinkUri();
  }

  @Override
  public final ClipDescription getDescription() {
    return this.contentInfo.getDescription();
  }

  /**
   * Builds a fresh InputContentInfo from its parts, which needs API 25 or higher, where that class
   * exists.
   */
  public InputContentInfoWrapper(Uri contentUri, ClipDescription clipDescription, Uri linkUri) {
    this.contentInfo = new InputContentInfo(contentUri, clipDescription, linkUri);
  }
}
