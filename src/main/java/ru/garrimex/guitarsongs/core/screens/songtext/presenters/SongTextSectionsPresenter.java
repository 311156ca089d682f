package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import java.util.List;

import ru.garrimex.guitarsongs.core.NamedItem;
import ru.garrimex.guitarsongs.core.entities.SongAuthorGuid;

/**
 * Applies lyrics for a NamedItem together with its sections, passed as song-author guids.
 */
public interface SongTextSectionsPresenter {

    void applyLyrics(NamedItem item, List<SongAuthorGuid> sections);
}
