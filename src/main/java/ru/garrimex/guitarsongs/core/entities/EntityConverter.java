/*
 * Abstract class with one static method that takes a SongHolder and returns a Song.
 */
package ru.garrimex.guitarsongs.core.entities;

public abstract class EntityConverter {

    public static Song toEntity(SongHolder songHolder) {
        return null;
    }
}
