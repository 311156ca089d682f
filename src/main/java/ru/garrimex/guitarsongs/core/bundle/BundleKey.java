/*
 * Fifty-one bundle key constants that name flags, identifiers, paths, text fields, lists and type
 * selectors.
 */
package ru.garrimex.guitarsongs.core.bundle;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Ordinals follow declaration order, from Result at 0 to TaskType at 50, so inserting a key in the
 * middle shifts the ordinal of every key after it, while lookups by name() stay unchanged.
 */
public enum BundleKey {
    Result,
    NeedFinish,
    Cancelable,
    SilentMode,
    FavOnly,
    DataChanged,
    HasControl,
    WithRemoved,
    FirstResume,
    InstrumentId,
    LangId,
    FolderId,
    Version,
    SongId,
    ProgressPercent,
    Position,
    System,
    Count,
    ErrorCode,
    Type,
    Path,
    Name,
    Text,
    Delay,
    Duration,
    Comments,
    Email,
    Title,
    SongGuid,
    AuthorGuid,
    Message,
    Letter,
    Langs,
    Authors,
    Accords,
    SAs,
    SA,
    Paths,
    SAGuids,
    NewsData,
    Chord,
    Chords,
    Folder,
    ShareItems,
    ExportType,
    AuthorListType,
    SaListType,
    FolderListType,
    PickType,
    MimeType,
    TaskType;

    private static final EnumEntries<BundleKey> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
