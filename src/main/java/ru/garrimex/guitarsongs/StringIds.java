package ru.garrimex.guitarsongs;

/**
 * Fields are static but not final, so they may be reassigned and cannot be switch case labels.
 */
public abstract class StringIds {

	public static int stringA = 2131689473;
	public static int stringB = 2131689474;
	public static int stringC = 2131689475;
	/**
	 * C ends in 475 and D in 477, so no field can be found by offset from stringA.
	 */
	public static int stringD = 2131689477;
	public static int stringE = 2131689478;
	public static int stringF = 2131689479;
	public static int stringG = 2131689480;
	public static int stringH = 2131689481;
	public static int stringI = 2131689482;
	public static int stringJ = 2131689485;
	public static int stringK = 2131689486;
	public static int stringL = 2131689487;
	public static int stringM = 2131689488;
	public static int stringN = 2131689490;
	public static int stringO = 2131689491;
	public static int stringP = 2131689492;
	public static int stringQ = 2131689493;
	public static int complaintMenu = R.menu.complaint_menu;
	}
