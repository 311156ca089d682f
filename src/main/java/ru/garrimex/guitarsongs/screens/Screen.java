/*
 * Empty abstract base type with no members.
 */
package ru.garrimex.guitarsongs.screens;

public abstract class Screen {
}
