/*
 * Holds four lettered static int ids as fixed literal values.
 */
package ru.garrimex.guitarsongs;

public abstract class ColorIds {


	public static int colorA = 2132082711;
	public static int colorB = 2132082716;
	public static int colorC = 2132082718;
	public static int colorD = 2132082720;
}
