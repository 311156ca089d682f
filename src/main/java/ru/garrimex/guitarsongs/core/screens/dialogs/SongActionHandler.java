/*
 * Five song callbacks (opened, saved, shared, closed and deleted), each receiving only the
 * SongActionView.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

public interface SongActionHandler {
    void onOpened(SongActionView view);
    void onSaved(SongActionView view);
    void onShared(SongActionView view);
    void onClosed(SongActionView view);
    void onDeleted(SongActionView view);
}
