/*
 * Every selection callback receives the ItemSelectionView, and only onIndicesSelected adds data:
 * an int array of indices.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

public interface ItemSelectionHandler {
    void onSelectionStart(ItemSelectionView view);
    void onIndicesSelected(ItemSelectionView view, int[] indices);
    void onSelectionChanged(ItemSelectionView view);
    void onSelectionEnd(ItemSelectionView view);
}
