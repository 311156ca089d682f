/*
 * HandlerExecutor named MainThread, built around a Handler bound to the Android main looper.
 */
package ru.garrimex.guitarsongs.core.model.concurrency;

import android.os.Handler;
import android.os.Looper;

public final class MainThread extends HandlerExecutor {
    public MainThread() {
        super("MainThread", new Handler(Looper.getMainLooper()));
    }
}
