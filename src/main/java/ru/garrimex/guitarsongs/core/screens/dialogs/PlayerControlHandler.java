/*
 * Six player callbacks (play, pause, stop, seek, next, previous), each given only the
 * PlayerControlView; onSeek carries no position argument.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

public interface PlayerControlHandler {
    void onPlay(PlayerControlView view);
    void onPause(PlayerControlView view);
    void onStop(PlayerControlView view);
    void onSeek(PlayerControlView view);
    void onNext(PlayerControlView view);
    void onPrevious(PlayerControlView view);
}
