/*
 * Record interface with getters and setters for title, artist, author, description, rating, capo,
 * offset, volume, position, paths and an untyped item list, plus string entries keyed by
 * BillingServer. The nested Listener is given the SettingKey of each change it is told about.
 */
package ru.garrimex.guitarsongs.core.model;

import java.util.List;

import kotlin.time.TimeMark;

import ru.garrimex.guitarsongs.core.entities.enums.BillingServer;
import ru.garrimex.guitarsongs.core.entities.enums.SettingKey;

public interface Settings2 {

    int findPosition(String name);

    void setAuthor(String author);

    TimeMark getTimestamp();

    void setDescription(String description);

    int getCount();

    void setPosition(int position);

    void setName(String name);

    /**
     * Entries are keyed by BillingServer, and formatStatus takes a key of the same type.
     */
    void setEntry(BillingServer server, String value);

    String getPath();

    List getItems();

    int getRating();

    int getVersion();

    void setRating(int rating);

    int getCapo();

    String getTitle();

    String getArtist();

    String getFilePath();

    void setItems(List list);

    String formatStatus(BillingServer server);

    void setVolume(int volume);

    boolean isFavorite();

    boolean isVisible();

    int getOffset();

    String getUrl();

    void putLink(String name, int position);

    String getDescription();

    void setOffset(int offset);

    String getSubtitle();

    interface Listener {
        void onChange(SettingKey key);
    }
}
