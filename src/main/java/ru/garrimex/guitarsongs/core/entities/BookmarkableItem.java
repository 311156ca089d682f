package ru.garrimex.guitarsongs.core.entities;

/**
 * Extends Named, so implementers must also provide getName.
 */
public interface BookmarkableItem extends Named {
    boolean isBookmarked();
}
