/*
 * Three audio playback states, Stopped, Playing and Paused, whose ordinals run 0 to 2 in that
 * order.
 */
package ru.garrimex.guitarsongs.core.audio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlaybackState {
    Stopped,
    Playing,
    Paused;
    private static final EnumEntries<PlaybackState> ENTRIES = EnumEntriesKt.enumEntries(values());
}
