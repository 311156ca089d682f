/*
 * Holds attribute ids as static int fields. The lettered fields carry fixed literal values, and
 * the named ones copy theirs from the generated R when the class initializes.
 */
package ru.garrimex.guitarsongs;

/**
 * Declared abstract so it is not instantiated, and every member is a static field.
 */
public abstract class AttrIds {

	/**
	 * These fields are static but not final, so any code may reassign them, and readers see
	 * whatever value was last assigned.
	 */
	public static int attrA = 2130968587;
	public static int attrB = 2130968588;
	public static int attrC = 2130968589;
	public static int attrD = 2130968590;
	public static int attrE = 2130968591;
	public static int attrF = 2130968592;
	public static int attrG = 2130968631;
	public static int attrH = 2130968639;
	public static int attrI = 2130968640;
	public static int attrJ = 2130968642;
	public static int attrK = 2130968648;
	public static int attrL = 2130968649;
	public static int attrM = 2130968653;
	public static int attrN = 2130968654;
	public static int attrO = 2130968655;
	public static int attrP = 2130968656;
	public static int attrQ = 2130969341;
	public static int attrR = 2130969386;
	public static int attrS = 2130969388;
	public static int attrT = 2130969389;
	public static int attrU = 2130969542;
	public static int attrV = 2130969546;
	public static int attrW = 2130969547;
	public static int attrX = 2130969859;
	public static int attrY = 2130970018;
	public static int attrZ = 2130970019;

	/** Read by the drawer and the main screen; values from the generated R. */
	public static int drawerDescription = R.attr.drawerDescription;
	/**
	 * The named initializers read only R and never another field here, so their textual order does
	 * not change any value.
	 */
	public static int drawerIconColor = R.attr.drawerIconColor;
	public static int activeIcon = R.attr.activeIcon;
	public static int inactiveIcon = R.attr.inactiveIcon;
	public static int dragIcon = R.attr.dragIcon;
	public static int folderDrawable = R.attr.folderDrawable;
	public static int fileDrawable = R.attr.fileDrawable;

	/** Favourite toggle icons of the song rows; values from the generated R. */
}
