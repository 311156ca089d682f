/*
 * Declares song-list screen actions; showError accepts a null message, and openSong takes an
 * InteractorStatus.
 */
package ru.garrimex.guitarsongs.screens.interactors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScreenInteractor {
   void showError(@Nullable String message);

   void loadSongs();

   void refresh();

   void openSong(@NotNull InteractorStatus status);
}
