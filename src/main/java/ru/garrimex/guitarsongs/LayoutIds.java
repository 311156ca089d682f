/*
 * Collects layout ids as static int fields in three groups. The upper and lower lettered series
 * hold fixed literal values, and the named fields take theirs from R.layout when the class
 * initializes. The fields are not final, so code reading one gets whatever id it was last given.
 * Retargeting a field here changes it for every reader of that field.
 */
package ru.garrimex.guitarsongs;

/**
 * Abstract and made only of static fields, so it holds no instance state.
 */
public abstract class LayoutIds {
	/**
	 * The upper lettered series is fixed literal ints written directly rather than read from R, so
	 * editing a layout resource does not change them.
	 */
	public static int layoutUpperA = 2131558706;
	public static int layoutUpperB = 2131558707;
	public static int layoutUpperC = 2131558920;
	public static int layoutUpperD = 2131558921;
	public static int layoutUpperE = 2131558922;
	public static int layoutUpperF = 2131558923;
	public static int layoutUpperG = 2131558924;
	public static int layoutUpperH = 2131558925;
	public static int layoutUpperI = 2131558926;
	public static int layoutUpperJ = 2131558927;
	public static int layoutUpperK = 2131558928;
	public static int layoutUpperL = 2131558929;
	public static int layoutUpperM = 2131558930;
	public static int layoutUpperN = 2131558931;
	public static int layoutUpperO = 2131558932;
	public static int layoutUpperP = 2131558933;
	public static int layoutUpperQ = 2131558934;
	public static int layoutUpperR = 2131558935;
	public static int layoutUpperS = 2131558937;
	public static int layoutUpperT = 2131558938;
	public static int layoutUpperU = 2131558939;

	/**
	 * The lower lettered series holds the same kind of fixed literals, rising from A to Z and all
	 * numerically below every value in the upper series.
	 */
	public static int layoutLowerA = 2131558430;
	public static int layoutLowerB = 2131558431;
	public static int layoutLowerC = 2131558661;
	public static int layoutLowerD = 2131558662;
	public static int layoutLowerE = 2131558663;
	public static int layoutLowerF = 2131558664;
	public static int layoutLowerG = 2131558666;
	public static int layoutLowerH = 2131558667;
	public static int layoutLowerI = 2131558668;
	public static int layoutLowerJ = 2131558669;
	public static int layoutLowerK = 2131558670;
	public static int layoutLowerL = 2131558689;
	public static int layoutLowerM = 2131558691;
	public static int layoutLowerN = 2131558692;
	public static int layoutLowerO = 2131558693;
	public static int layoutLowerP = 2131558694;
	public static int layoutLowerQ = 2131558695;
	public static int layoutLowerR = 2131558696;
	public static int layoutLowerS = 2131558697;
	public static int layoutLowerT = 2131558698;
	public static int layoutLowerU = 2131558700;
	public static int layoutLowerV = 2131558701;
	public static int layoutLowerW = 2131558702;
	public static int layoutLowerX = 2131558703;
	public static int layoutLowerY = 2131558704;
	public static int layoutLowerZ = 2131558705;

	/** Layouts of the start path; values from the generated R. */
	public static int activityMain = R.layout.activity_main;
	/**
	 * Each named initializer reads only R and none reads another field of this class, so the order
	 * of these declarations has no effect on any value.
	 */
	public static int activityDbInit = R.layout.activity_db_init;
	public static int fragmentDbInit = R.layout.fragment_db_init;
	public static int drawerHeader = R.layout.drawer_header;
	public static int drawerDivider = R.layout.drawer_divider;
	public static int drawerPrimaryItem = R.layout.drawer_primary_item;
	/**
	 * R.layout.list_fragment is also the value of accordList, playlistLayout, playlistEmptyLayout
	 * and letterList in StringIds, so all of those ints equal this one.
	 */
	public static int listFragment = R.layout.list_fragment;
	public static int dialogInput = R.layout.dialog_input;
	public static int dialogProgress = R.layout.dialog_progress;
	public static int layout_dialog_support = R.layout.layout_dialog_support;
	public static int item_info = R.layout.item_info;
	/**
	 * accordListItem and accordFamilyItem both take R.layout.item_accord, so either field inflates
	 * the same layout. Retargeting one needs only its own line changed, since neither reads the
	 * other.
	 */
	public static int accordListItem = R.layout.item_accord;
	public static int accordFamilyItem = R.layout.item_accord;
	public static int accordChordsFragment = R.layout.fragment_accord_chords;
	public static int accordNameItem = R.layout.item_accord_name;
	public static int accordImageItem = R.layout.item_accord_image;
	/**
	 * This field and fragment_song_edit_text have same-named title ids in StringIds, but those
	 * come from R.string rather than R.layout.
	 */
	public static int fragment_song_edit_fields = R.layout.fragment_song_edit_fields;
	public static int fragment_song_edit_text = R.layout.fragment_song_edit_text;
	public static int langListItem = R.layout.item_lang;
	public static int folderListItem = R.layout.item_folder;
	public static int fileListItem = R.layout.item_file;
	public static int playlistItem = R.layout.item_playlist;

	/** Layouts of the browsing screens; values from the generated R. */
	public static int saListItem = R.layout.sa_list_item;
	public static int saPagerTabs = R.layout.sa_pager_tabs;
	public static int saPagerSingle = R.layout.sa_pager_single;
	public static int letterListItem = R.layout.letter_list_item;
	public static int searchListItem = R.layout.search_list_item;
	/**
	 * fragment_song_comments and the four item_song_comment fields below it are separate layouts.
	 * The matching song_comments_title in StringIds is a string id, not a layout.
	 */
	public static int fragment_song_comments = R.layout.fragment_song_comments;
	public static int item_song_comment_title = R.layout.item_song_comment_title;
	public static int item_song_comment_comments_title = R.layout.item_song_comment_comments_title;
	public static int item_song_comment_caption = R.layout.item_song_comment_caption;
	public static int item_song_comment_text = R.layout.item_song_comment_text;
	public static int songText = R.layout.song_text;
	public static int songTextWithControl = R.layout.song_text_with_control;
	public static int layout_dialog_key_action = R.layout.layout_dialog_key_action;
	public static int settings = R.layout.settings;
	public static int layout_dialog_song_options = R.layout.layout_dialog_song_options;
	public static int dialogSongRating = R.layout.dialog_song_rating;
	public static int complaintFragmentLayout = R.layout.complaint_fragment_layout;
	public static int tabsFragmentLayout = R.layout.tabs_fragment_layout;
	public static int fragment_dpad_settings = R.layout.fragment_dpad_settings;
	public static int fragment_eng_menu = R.layout.fragment_eng_menu;
	public static int item_user = R.layout.item_user;
}
