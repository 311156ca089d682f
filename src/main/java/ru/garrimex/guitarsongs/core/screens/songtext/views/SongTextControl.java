/*
 * Eleven constants in three blank-line groups; reordering them changes ordinal() and compareTo
 * results.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.views;

public enum SongTextControl {
    SongView,
    ArrowUp,
    ArrowDown,
    PauseScroll,
    Information,
    DelayText,

    ButtonsPanel,
    ScrollSpeedIndicator,
    MetronomeIndicator,

    EnterFullscreen,
    ExitFullscreen;
}
