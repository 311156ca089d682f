package ru.garrimex.guitarsongs;

/**
 * Menu resources read by the screens. Abstract only to block instantiation.
 */
public abstract class MenuIds {
	public static int songText = R.menu.song_text;
}
