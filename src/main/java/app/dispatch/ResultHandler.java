/*
 * Callback that receives one media3 MediaController result.
 */
package app.dispatch;

public interface ResultHandler {
    void handle(androidx.media3.session.MediaController result);
}
