/*
 * Size units, smallest first, that callers pass with a float to Localizer.formatSize and textX.
 */
package ru.garrimex.guitarsongs.core.utils;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ByteUnit {
   B,
   KB,
   MB,
   GB;

   private static final EnumEntries<ByteUnit> ENTRIES = EnumEntriesKt.enumEntries(values());
}
