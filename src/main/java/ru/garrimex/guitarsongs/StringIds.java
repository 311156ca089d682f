/*
 * Holds ids as static int fields: lettered fixed literals first, then named fields copied at class
 * initialization from R.string, R.menu and R.layout. Despite the class name, most of the named
 * fields carry menu or layout ids rather than string ids.
 */
package ru.garrimex.guitarsongs;

public abstract class StringIds {

	public static int stringA = 2131689473;
	public static int stringB = 2131689474;
	public static int stringC = 2131689475;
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
	/**
	 * accordList, playlistLayout, playlistEmptyLayout and letterList all take
	 * R.layout.list_fragment, the same value as LayoutIds.listFragment, so these fields are equal
	 * ints.
	 */
	public static int accordList = R.layout.list_fragment;
	public static int accordMenu = R.menu.accord_menu;
	/**
	 * Of the named fields, only this one, song_edit_text_title and song_comments_title come from
	 * R.string.
	 */
	public static int song_edit_fields_title = R.string.song_edit_fields_title;
	public static int song_edit_text_title = R.string.song_edit_text_title;
	public static int playlistLayout = R.layout.list_fragment;
	public static int playlistEmptyLayout = R.layout.list_fragment;
	public static int folderList = R.menu.folder_list;
	public static int virtualFolders = R.menu.virtual_folders;
	public static int playlists = R.menu.playlists;

	/** Menus, layouts and strings of the browsing screens; values from the generated R. */
	public static int saListMenu = R.menu.sa_list;
	public static int saListSelectionMenu = R.menu.sa_list_selection;
	public static int saPagerMenu = R.menu.sa_pager;
	public static int searchList = R.menu.search_list;
	public static int searchToolbar = R.menu.search_toolbar;
	public static int letterList = R.layout.list_fragment;
	public static int song_comments_title = R.string.song_comments_title;
	public static int complaintMenu = R.menu.complaint_menu;
}
