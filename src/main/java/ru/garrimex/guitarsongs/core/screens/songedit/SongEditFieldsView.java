package ru.garrimex.guitarsongs.core.screens.songedit;

import java.util.List;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

/**
 * Song metadata fields. The year is set as a String but read back as an int, so the implementation
 * does the conversion.
 */
public interface SongEditFieldsView extends BaseView {

    String getArtist();

    void setTitle(String title);

    void setAlbum(String album);

    String getAlbum();

    void setGenre(String genre);

    void setPublic(boolean visible);

    void setTags(List tags);

    String getGenre();

    void setLyrics(String title);

    int getYear();

    void setYear(String value);

    void setRating(int rating);

    void setArtist(String value);

    void setUrl(String value);

    String getUrl();
}
