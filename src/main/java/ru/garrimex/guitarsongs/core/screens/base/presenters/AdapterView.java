/*
 * Adapter contract: a refreshing flag, Integer items, removal by position, and whole or
 * single-item change notifications.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters;

import java.util.List;

public interface AdapterView {
    void setRefreshing(boolean b);

    List<Integer> getItems();

    void removeAt(int position);

    void notifyDataSetChanged();

    void notifyItemChanged(int position);
}
