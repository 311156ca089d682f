/*
 * Three song source kinds; reordering them changes each constant's ordinal and its position in
 * values(), with GuitarSongs first at ordinal 0.
 */
package ru.garrimex.guitarsongs.core.entities;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SongSourceType {
    GuitarSongs,
    Pdf,            //PDF файл
    Link;           //Ссылка
    private static final EnumEntries<SongSourceType> ENTRIES = EnumEntriesKt.enumEntries(values());
}
