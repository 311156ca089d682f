/*
 * Progress callback; onFinished has an empty default body, so an implementer needs only
 * onProgress.
 */
package ru.garrimex.guitarsongs.core.utils;

public interface PlaybackListener {
   void onProgress();

   default void onFinished() {
   }
}
