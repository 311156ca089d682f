/*
 * Singleton TimerFactory; the private constructor leaves INSTANCE as its only instance.
 */
package ru.garrimex.guitarsongs.core.utils;

import org.jetbrains.annotations.NotNull;

public final class DefaultTimerFactory implements TimerFactory {
   public static final DefaultTimerFactory INSTANCE = new DefaultTimerFactory();

   private DefaultTimerFactory() {
   }

   @NotNull
   @Override
   public ProgressTimer createTimer() {
      // A new HandlerTimer on each call, so no two callers receive the same timer from here.
      return new HandlerTimer();
   }
}
