package ru.garrimex.guitarsongs;

/**
 * Ids of the xml resources, from the generated R.
 */
public abstract class XmlIds {
	public static int preferences = R.xml.preferences;
}
