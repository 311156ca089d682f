package ru.garrimex.guitarsongs.core.model.taskmanager;

import ru.garrimex.guitarsongs.core.Guid;

public interface TaskListener {
    /**
     * Carries the silent mode, the message, the progress and whether the task can be cancelled.
     */
    void publishProgress(boolean silentMode, String message, int progress, boolean cancelable);

    void cancel();

    void getResult(Guid songGuid);

    boolean isCancelled();
}
