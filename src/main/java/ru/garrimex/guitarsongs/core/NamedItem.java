/*
 * Anything that can report a String name through getName.
 */
package ru.garrimex.guitarsongs.core;

public interface NamedItem {
    String getName();
}
