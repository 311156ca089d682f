/*
 * Creates ProgressTimer instances; DefaultTimerFactory implements it with HandlerTimer.
 */
package ru.garrimex.guitarsongs.core.utils;

import org.jetbrains.annotations.NotNull;

public interface TimerFactory {
   @NotNull
   ProgressTimer createTimer();
}
