/*
 * Pushes edited lyrics to the view together with the Song they belong to.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.entities.Song;
import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface SongTextEditView extends BaseView {

    void updateLyrics(String lyrics, Song song);
}
