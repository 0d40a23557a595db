package app.dispatch;

/**
 * Callback that receives a controller.
 */
public interface ResultHandler {
    void handle(ControllerBase result);
}
