/*
 * Wraps an input connection so content the keyboard commits goes first to a ViewListener. The
 * wrapped connection gets the original call only when that listener declines it.
 */
package app.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.download.session.PlayerConfigParser;

public final class ContentCommitConnection extends InputConnectionWrapper {
  public final ViewListener handler;

  public ContentCommitConnection(InputConnection inputConnection, ViewListener viewListener) {
    // Passing false makes the wrapper non-mutable, so setTarget cannot swap in another connection
    // later.
    super(inputConnection, false);
    this.handler = viewListener;
  }

  @Override
  public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
    // InputContentInfo exists from API 25. So the parser is built only on API 25 or higher and
    // only for non-null info; otherwise null is handed to the listener.
    PlayerConfigParser playerConfigParser = (inputContentInfo == null || Build.VERSION.SDK_INT < 25) ? null : new PlayerConfigParser(new InputContentInfoWrapper(inputContentInfo), 10);
    return this.handler.commitInputContent(playerConfigParser, flags, bundle) ? true : super.commitContent(inputContentInfo, flags, bundle);
  }
}
