/*
 * Holds six lettered fixed literal ids and ic_google, which is copied from R.drawable when the
 * class initializes.
 */
package ru.garrimex.guitarsongs;

public abstract class DrawableIds {

	public static int drawableA = 2131230916;
	public static int drawableB = 2131230917;
	public static int drawableC = 2131231742;
	public static int drawableD = 2131231850;
	public static int drawableE = 2131231851;
	public static int drawableF = 2131231852;
	public static int ic_google = R.drawable.ic_google;
}
