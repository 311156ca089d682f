/*
 * Read-only float offsets measured from the left and top edges.
 */
package ru.garrimex.guitarsongs.core.graphics;

public interface Margins {
    float getLeft();

    float getTop();
}
