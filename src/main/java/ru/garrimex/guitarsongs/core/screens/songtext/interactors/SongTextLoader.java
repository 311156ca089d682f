/*
 * Loads a song's text as a Single of String, keyed by a SongAuthor.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors;

import ru.garrimex.concurrency.single.Single;
import ru.garrimex.guitarsongs.core.entities.SongAuthor;

public interface SongTextLoader {

    Single<String> loadSong(SongAuthor authorId);
}
