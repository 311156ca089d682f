package ru.garrimex.guitarsongs.core.model.taskmanager;

import ru.garrimex.guitarsongs.core.Guid;

public interface TaskListener {
    /**
     * Carries the outcome, the message, the icon resource and whether to skip the notification.
     */
    void onFinished(boolean success, String message, int iconRes, boolean skipNotification);

    void cancel();

    void onResult(Guid guid);

    boolean isCancelled();
}
