/*
 * Tests a SongAuthor against the shared empty sentinel using full equality.
 */
package ru.garrimex.guitarsongs.core.entities

fun SongAuthor.isEmpty() =
    this == SongAuthor.getEmpty()
