/*
 * Platform-neutral permission kinds that PermissionMapper.toAndroidPermission turns into Android
 * permission strings.
 */
package ru.garrimex.guitarsongs.core.utils;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PermissionType {
   MediaStorage,
   ReadStorage,
   WriteStorage,
   RecordAudio;

   private static final EnumEntries<PermissionType> ENTRIES = EnumEntriesKt.enumEntries(values());
}
