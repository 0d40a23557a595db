/*
 * Holds a session id string. getInstance lazily creates one process-wide instance with a random
 * id, using a volatile field and double-checked locking so that concurrent first calls share one
 * object.
 */
package app.download.session;

import java.util.UUID;

public final class SessionId {

  public static volatile SessionId instance;
  // 1 when the id was given explicitly; toString then wraps it in angle brackets
  public final int kind;
  public final String sessionId;

  public SessionId() {
    kind = 0;
    String uuid = UUID.randomUUID().toString();
    // The 36-character UUID is cut at index 18, keeping its last two groups, and the hyphens are
    // removed, leaving 16 hex characters.
    sessionId = uuid.substring(uuid.length() / 2).replace("-", "");
  }

  public static SessionId getInstance() {
    if (instance == null) {
      synchronized (SessionId.class) {
        if (instance == null) {
          instance = new SessionId();
        }
      }
    }
    return instance;
  }

  @Override public final String toString() {
    switch (kind) {
      case 1:
        return "<" + sessionId + ">";
      default:
        return super.toString();
    }
  }

  public SessionId(String sessionId) {
    kind = 1;
    this.sessionId = sessionId;
  }
}
