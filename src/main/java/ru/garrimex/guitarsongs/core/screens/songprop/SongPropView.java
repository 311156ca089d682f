/*
 * Song properties view contract: string setters fill the title, album, genre, comment,
 * description, URL and tags, while boolean setters toggle the editable, save, loading, explicit,
 * visible, enabled, public and locked states.
 */
package ru.garrimex.guitarsongs.core.screens.songprop;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface SongPropView extends BaseView {

    void setEditable(boolean visible);

    void setTitle(String title);

    void setSaveEnabled(boolean visible);

    void setAlbum(String album);

    void setGenre(String genre);

    void setComment(String title);

    void setLoading(boolean visible);

    void setExplicit(boolean visible);

    void setDescription(String title);

    void setUrl(String title);

    void setTags(String title);

    void setVisible(boolean visible);

    void setEnabled(boolean enabled);

    void setPublic(boolean visible);

    void setLocked(boolean visible);
}
