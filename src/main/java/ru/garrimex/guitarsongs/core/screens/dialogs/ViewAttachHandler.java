/*
 * Single callback, onViewAttached, that receives a ViewAttachView, so a lambda can implement it.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

public interface ViewAttachHandler {
    void onViewAttached(ViewAttachView view);
}
