/*
 * Twelve item action constants, DeleteItems through Accept.
 */
package ru.garrimex.guitarsongs.core.entities.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ItemAction {
    DeleteItems,
    RestoreItems,
    GoToAuthor,
    ShareItems,
    CopyToMySongs,
    EditAuthor,
    EditSong,
    EditPlFolder,
    DuplicatePlFolder,
    AddToPlaylist,
    Print,
    Accept;

    private static final EnumEntries<ItemAction> $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Returns the same immutable EnumEntries list on every call, built once at class load and
     * holding all twelve constants in declaration order.
     */
    public static EnumEntries<ItemAction> getEntries() {
        return $ENTRIES;
    }
}
