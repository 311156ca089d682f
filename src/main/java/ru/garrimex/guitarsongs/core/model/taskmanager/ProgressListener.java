/*
 * Lets long-running work report progress text and poll for cancellation.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager;

public interface ProgressListener {

    boolean isCanceled();

    void onProgress(String message);
}
