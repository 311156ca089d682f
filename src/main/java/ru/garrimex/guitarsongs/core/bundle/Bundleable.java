/*
 * Marker interface with no members; implementing it only tags the type.
 */
package ru.garrimex.guitarsongs.core.bundle;

public interface Bundleable {
}
