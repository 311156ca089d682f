/*
 * Broad data contract for screens: loading, searching, saving, counting and deleting items, plus
 * start, stop, sync and cancel calls. Results are deferred through Single or Completable, except
 * deleteItem, setRating and cancel, which return nothing, so callers get no completion or error
 * signal from those three.
 */
package ru.garrimex.guitarsongs.core.screens.interactors;

import java.util.List;

import ru.garrimex.concurrency.completable.Completable;
import ru.garrimex.concurrency.single.Single;
import ru.garrimex.guitarsongs.core.bundle.IntentBundle;
import ru.garrimex.guitarsongs.core.entities.GsAuthor;
import ru.garrimex.guitarsongs.core.entities.GsNews;
import ru.garrimex.guitarsongs.core.entities.SongAuthor;
import ru.garrimex.guitarsongs.core.entities.SongListKey;
import ru.garrimex.guitarsongs.core.entities.SongSourceType;

public interface ScreenDataInteractor {
    Single<String> loadAll();
    Single<IntentBundle> loadById(int id);
    /**
     * search uses raw Single and List types, so the compiler checks neither the filter elements
     * nor the result type; callers must cast.
     */
    Single search(String q, List filters, int page);
    Single<IntentBundle> saveAll(List<GsAuthor> items);
    Completable clearAll();
    Completable refresh();
    void deleteItem(String id);
    Single<IntentBundle> countByFolder(int folderId);
    Single<String> loadRecent();
    Single<String> createSong(SongListKey key, String title, SongSourceType sourceType);
    void setRating(String songId, int rating);
    Single<GsNews> loadSettings();

    Completable start();
    Completable stop();

    Completable sync();
    void cancel();

    Completable updateSong(SongAuthor author, String source, String title);
    Completable setAccepted(boolean accept);
}
