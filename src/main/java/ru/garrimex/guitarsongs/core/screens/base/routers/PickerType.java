/*
 * Five picker modes: one file, several files, a directory, a directory and a file, or audio.
 */
package ru.garrimex.guitarsongs.core.screens.base.routers;

public enum PickerType {
    PickFile,
    PickMultipleFiles,
    PickDirectory,
    PickDirectoryAndFile,
    PickAudio;

    private static final kotlin.enums.EnumEntries<PickerType> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
