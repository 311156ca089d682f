/*
 * Pairs a Song from getSong with a GsAuthor from getInfo.
 */
package ru.garrimex.guitarsongs.core.entities;

public interface SongHolder {
    Song getSong();
    GsAuthor getInfo();
}
