/*
 * Delivers a result item with its task count and a nullable total.
 */
package app.offline;

public interface ItemCallback {
    void onResult(Object item, int taskCount, Integer totalTasks);
}
