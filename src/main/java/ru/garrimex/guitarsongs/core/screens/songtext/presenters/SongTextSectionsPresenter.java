package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import java.util.List;

import ru.garrimex.guitarsongs.core.NamedItem;

/**
 * Applies lyrics for a NamedItem together with its sections, passed as a raw List.
 */
public interface SongTextSectionsPresenter {

    void applyLyrics(NamedItem item, List sections);
}
