/*
 * Holds a single lettered static int id as a fixed literal.
 */
package ru.garrimex.guitarsongs;

public abstract class DimenIds {

	public static int dimenA = 2132213773;
}
