package ru.garrimex.guitarsongs;

public abstract class BoolIds {

	/**
	 * Not final: values can change at runtime and cannot serve as switch case labels.
	 */
	public static int boolA = 2131099730;
	public static int boolB = 2131099891;
	public static int boolC = 2131099892;
	public static int boolD = 2131099893;
	public static int boolE = 2131100967;
	public static int boolF = 2131100968;

	/** Window backgrounds of the Black, White and Eink designs; values from the generated R. */
	public static int blackBackground = R.color.blackBackground;
	public static int whiteBackground = R.color.whiteBackground;
	public static int einkBackground = R.color.einkBackground;
}
