/*
 * Declares a static addListener that takes a non-null PlaybackListener.
 */
package ru.garrimex.guitarsongs.core.utils;

import org.jetbrains.annotations.NotNull;

public abstract class CallbackHelper {
   public static final void addListener(@NotNull PlaybackListener listener) {
   }
}
