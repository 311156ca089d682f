package ru.garrimex.guitarsongs.core.screens.base.interactors;

import ru.garrimex.concurrency.single.Single;
import ru.garrimex.guitarsongs.core.entities.SongListKey;
import ru.garrimex.guitarsongs.core.entities.SongSourceType;

public interface ExportInteractor {
    enum ExportMode {
        Send,
        SaveToFile;
        /**
         * A nested enum is implicitly static, so ExportMode needs no ExportInteractor instance;
         * entries follows declaration order.
         */
        private static final kotlin.enums.EnumEntries<ExportMode> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    }

    Single exportSongs(SongListKey songsKey, ExportMode format);

    Single shareSong(SongListKey songsKey, String format, SongSourceType songType);

    Single deleteSong(SongListKey s);

    Single updateSong(SongListKey s, SongSourceType songType);

    Single loadSong(SongListKey s);
}
