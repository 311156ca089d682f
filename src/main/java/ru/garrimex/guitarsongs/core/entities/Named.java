package ru.garrimex.guitarsongs.core.entities;

/**
 * Base of BookmarkableItem; every implementer must supply a name.
 */
public interface Named {
    /**
     * Наименование элемента
     * @return наименование
     */
    String getName();
}
