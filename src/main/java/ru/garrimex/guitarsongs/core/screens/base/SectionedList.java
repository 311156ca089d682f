/*
 * Mutable list contract with sorting, moving, clearing and bulk adding. It uses raw types, so
 * getItem returns Object and callers must cast.
 */
package ru.garrimex.guitarsongs.core.screens.base;

import java.util.Comparator;
import java.util.List;

public interface SectionedList {
    void sort(Comparator comparator);
    void move(int fromPosition, int toPosition);
    void clear();
    void addAll(List list);
    int getCount();
    Object getItem(int position);

    String getSections();
}
