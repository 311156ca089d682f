/*
 * Asynchronous export, share, delete, update and load operations keyed by SongListKey, each
 * returning a Single.
 */
package ru.garrimex.guitarsongs.core.screens.base.interactors;

import java.util.List;

import kotlin.Pair;
import ru.garrimex.concurrency.single.Single;
import ru.garrimex.guitarsongs.core.entities.SongListKey;
import ru.garrimex.guitarsongs.core.entities.SongSourceType;
import ru.garrimex.io.DecodedUri;

public interface ExportInteractor {
    /**
     * Choice passed to exportSongs: send, or save to a file.
     */
    enum ExportMode {
        Send,
        SaveToFile;
        private static final kotlin.enums.EnumEntries<ExportMode> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    }

    Single<List<SongSourceType>> exportSongs(SongListKey songsKey, ExportMode format);

    /**
     * Takes the format as a free String here, unlike exportSongs, which takes an ExportMode.
     */
    Single<String> shareSong(SongListKey songsKey, String format, SongSourceType songType);

    Single<String> deleteSong(SongListKey s);

    Single<DecodedUri> updateSong(SongListKey s, SongSourceType songType);

    Single<Pair<String, String>> loadSong(SongListKey s);
}
