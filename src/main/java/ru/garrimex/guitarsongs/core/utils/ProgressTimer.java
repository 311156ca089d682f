package ru.garrimex.guitarsongs.core.utils;

import org.jetbrains.annotations.NotNull;

/**
 * Duration and position are plain longs; no range is enforced here.
 */
public interface ProgressTimer {
   void start();

   void setDuration(long duration);

   void setPosition(long position);

   void setListener(@NotNull PlaybackListener listener);

   boolean isStarted();
}
