/*
 * Callback that delivers a single string result.
 */
package app.gesture;

public interface ResultCallback {
    void onResult(String result);
}
