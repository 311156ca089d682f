package ru.garrimex.guitarsongs;

/**
 * Abstract only to prevent direct instantiation; no member is abstract.
 */
public abstract class ViewIds {
	/**
	 * Every field here is static and mutable. The class has no synchronization, so a write on one
	 * thread is not guaranteed to be seen by another. None can be used as a switch case label.
	 */
	public static int viewUpperA = 2131361917;
	/**
	 * A digit suffix names a separate value, not an offset from the base field: viewUpperA0 is not
	 * viewUpperA plus zero.
	 */
	public static int viewUpperA0 = 2131362265;
	public static int viewUpperA1 = 2131363220;
	public static int viewUpperA2 = 2131363548;
	public static int viewUpperB = 2131361918;
	public static int viewUpperB0 = 2131362266;
	public static int viewUpperB1 = 2131363221;
	public static int viewUpperB2 = 2131363549;
	public static int viewUpperC = 2131361919;
	public static int viewUpperC0 = 2131362268;
	public static int viewUpperC1 = 2131363222;
	public static int viewUpperC2 = 2131363559;
	public static int viewUpperD = 2131361920;
	public static int viewUpperD0 = 2131362317;
	public static int viewUpperD1 = 2131363237;
	public static int viewUpperD2 = 2131363560;
	public static int viewUpperE = 2131361921;
	public static int viewUpperE0 = 2131362318;
	public static int viewUpperE1 = 2131363250;
	public static int viewUpperE2 = 2131363562;
	public static int viewUpperF = 2131361922;
	public static int viewUpperF0 = 2131362320;
	public static int viewUpperF1 = 2131363255;
	public static int viewUpperF2 = 2131363567;
	public static int viewUpperG = 2131361923;
	public static int viewUpperG0 = 2131362321;
	public static int viewUpperG1 = 2131363256;
	public static int viewUpperG2 = 2131363568;
	public static int viewUpperH = 2131361924;
	public static int viewUpperH0 = 2131362327;
	public static int viewUpperH1 = 2131363273;
	public static int viewUpperH2 = 2131363609;
	public static int viewUpperI = 2131361925;
	public static int viewUpperI0 = 2131362328;
	public static int viewUpperI1 = 2131363274;
	public static int viewUpperJ = 2131361927;
	public static int viewUpperJ0 = 2131362345;
	public static int viewUpperJ1 = 2131363278;
	public static int viewUpperK = 2131361928;
	public static int viewUpperK0 = 2131362347;
	public static int viewUpperK1 = 2131363282;
	public static int viewUpperL = 2131361929;
	public static int viewUpperL0 = 2131362351;
	public static int viewUpperL1 = 2131363283;
	public static int viewUpperM = 2131361930;
	public static int viewUpperM0 = 2131362353;
	public static int viewUpperM1 = 2131363284;
	public static int viewUpperN = 2131361931;
	public static int viewUpperN0 = 2131362406;
	public static int viewUpperN1 = 2131363285;
	public static int viewUpperO = 2131361932;
	public static int viewUpperO0 = 2131362414;
	public static int viewUpperO1 = 2131363286;
	public static int viewUpperP = 2131361933;
	public static int viewUpperP0 = 2131362415;
	public static int viewUpperP1 = 2131363287;
	public static int viewUpperQ = 2131361934;
	public static int viewUpperQ0 = 2131362416;
	public static int viewUpperQ1 = 2131363291;
	public static int viewUpperR = 2131361935;
	public static int viewUpperR0 = 2131362437;
	public static int viewUpperR1 = 2131363294;
	public static int viewUpperS = 2131361936;
	public static int viewUpperS0 = 2131362438;
	public static int viewUpperS1 = 2131363304;
	public static int viewUpperT = 2131361937;
	public static int viewUpperT0 = 2131362441;
	public static int viewUpperT1 = 2131363311;
	public static int viewUpperU = 2131361938;
	public static int viewUpperU0 = 2131362558;
	public static int viewUpperU1 = 2131363315;
	public static int viewUpperV = 2131361939;
	public static int viewUpperV0 = 2131362575;
	public static int viewUpperV1 = 2131363316;
	public static int viewUpperW = 2131361940;
	public static int viewUpperW0 = 2131362578;
	public static int viewUpperW1 = 2131363318;
	/**
	 * Another skip: W ends in 940 and X in 942.
	 */
	public static int viewUpperX = 2131361942;
	public static int viewUpperX0 = 2131362581;
	public static int viewUpperX1 = 2131363337;
	public static int viewUpperY = 2131361943;
	public static int viewUpperY0 = 2131362582;
	public static int viewUpperY1 = 2131363338;
	public static int viewUpperZ = 2131361944;
	public static int viewUpperZ0 = 2131362818;
	public static int viewUpperZ1 = 2131363348;

	/**
	 * The lower group lists after the upper one but holds smaller values (viewLowerA is below
	 * viewUpperA), so source order is not numeric order.
	 */
	public static int viewLowerA = 2131361834;
	public static int viewLowerA0 = 2131361947;
	public static int viewLowerA1 = 2131362819;
	public static int viewLowerA2 = 2131363353;
	public static int viewLowerB = 2131361875;
	public static int viewLowerB0 = 2131361948;
	public static int viewLowerB1 = 2131362827;
	public static int viewLowerB2 = 2131363354;
	public static int viewLowerC = 2131361876;
	public static int viewLowerC0 = 2131361983;
	public static int viewLowerC1 = 2131362837;
	public static int viewLowerC2 = 2131363367;
	public static int viewLowerD = 2131361877;
	public static int viewLowerD0 = 2131362005;
	public static int viewLowerD1 = 2131362854;
	public static int viewLowerD2 = 2131363371;
	public static int viewLowerE = 2131361878;
	public static int viewLowerE0 = 2131362006;
	public static int viewLowerE1 = 2131362855;
	public static int viewLowerE2 = 2131363372;
	public static int viewLowerF = 2131361879;
	public static int viewLowerF0 = 2131362007;
	public static int viewLowerF1 = 2131362856;
	public static int viewLowerF2 = 2131363405;
	public static int viewLowerG = 2131361880;
	public static int viewLowerG0 = 2131362008;
	public static int viewLowerG1 = 2131362867;
	public static int viewLowerG2 = 2131363407;
	public static int viewLowerH = 2131361881;
	public static int viewLowerH0 = 2131362011;
	public static int viewLowerH1 = 2131363085;
	public static int viewLowerH2 = 2131363411;
	public static int viewLowerI = 2131361889;
	public static int viewLowerI0 = 2131362012;
	public static int viewLowerI1 = 2131363086;
	public static int viewLowerI2 = 2131363416;
	public static int viewLowerJ = 2131361890;
	public static int viewLowerJ0 = 2131362022;
	public static int viewLowerJ1 = 2131363087;
	public static int viewLowerJ2 = 2131363453;
	public static int viewLowerK = 2131361891;
	public static int viewLowerK0 = 2131362023;
	public static int viewLowerK1 = 2131363088;
	public static int viewLowerK2 = 2131363463;
	public static int viewLowerL = 2131361892;
	public static int viewLowerL0 = 2131362024;
	public static int viewLowerL1 = 2131363089;
	public static int viewLowerL2 = 2131363483;
	public static int viewLowerM = 2131361895;
	public static int viewLowerM0 = 2131362025;
	public static int viewLowerM1 = 2131363090;
	public static int viewLowerM2 = 2131363486;
	public static int viewLowerN = 2131361897;
	public static int viewLowerN0 = 2131362139;
	public static int viewLowerN1 = 2131363091;
	public static int viewLowerN2 = 2131363488;
	public static int viewLowerO = 2131361898;
	public static int viewLowerO0 = 2131362142;
	public static int viewLowerO1 = 2131363092;
	public static int viewLowerO2 = 2131363505;
	public static int viewLowerP = 2131361899;
	public static int viewLowerP0 = 2131362188;
	public static int viewLowerP1 = 2131363093;
	public static int viewLowerP2 = 2131363507;
	public static int viewLowerQ = 2131361900;
	public static int viewLowerQ0 = 2131362189;
	public static int viewLowerQ1 = 2131363094;
	public static int viewLowerQ2 = 2131363514;
	public static int viewLowerR = 2131361901;
	public static int viewLowerR0 = 2131362190;
	public static int viewLowerR1 = 2131363095;
	public static int viewLowerR2 = 2131363516;
	public static int viewLowerS = 2131361902;
	public static int viewLowerS0 = 2131362191;
	public static int viewLowerS1 = 2131363097;
	public static int viewLowerS2 = 2131363518;
	public static int viewLowerT = 2131361903;
	public static int viewLowerT0 = 2131362192;
	public static int viewLowerT1 = 2131363137;
	public static int viewLowerT2 = 2131363526;
	public static int viewLowerU = 2131361904;
	public static int viewLowerU0 = 2131362205;
	public static int viewLowerU1 = 2131363161;
	public static int viewLowerU2 = 2131363541;
	public static int viewLowerV = 2131361906;
	public static int viewLowerV0 = 2131362221;
	public static int viewLowerV1 = 2131363169;
	public static int viewLowerV2 = 2131363542;
	public static int viewLowerW = 2131361910;
	public static int viewLowerW0 = 2131362222;
	public static int viewLowerW1 = 2131363170;
	public static int viewLowerW2 = 2131363543;
	public static int viewLowerX = 2131361914;
	public static int viewLowerX0 = 2131362232;
	public static int viewLowerX1 = 2131363179;
	public static int viewLowerX2 = 2131363545;
	public static int viewLowerY = 2131361915;
	public static int viewLowerY0 = 2131362236;
	public static int viewLowerY1 = 2131363210;
	public static int viewLowerY2 = 2131363546;
	public static int viewLowerZ = 2131361916;
	/**
	 * Unlike the upper group, lower Z also has a 2 suffix.
	 */
	public static int viewLowerZ0 = 2131362259;
	public static int viewLowerZ1 = 2131363218;
	public static int viewLowerZ2 = 2131363547;

	/** View ids of the start path; values from the generated R. */
	public static int drawerLayout = R.id.drawerLayout;
	public static int drawerList = R.id.drawerList;
	public static int toolbar = R.id.toolbar;
	public static int hiddenView = R.id.hiddenView;
	public static int syncProgress = R.id.syncProgress;
	public static int contentRoot = R.id.contentRoot;
	public static int fragmentContainer = R.id.fragmentContainer;
	public static int adContainer = R.id.adContainer;
	public static int drawerItemTitle = R.id.drawerItemTitle;
	public static int drawerItemIcon = R.id.drawerItemIcon;
	public static int status = R.id.status;
	public static int progress = R.id.progress;
	public static int panel = R.id.panel;
	public static int reloadButton = R.id.reloadButton;
	public static int clearDbButton = R.id.clearDbButton;
	public static int primaryButton = R.id.primaryButton;
	public static int secondaryButton = R.id.secondaryButton;
	public static int noDataText = R.id.noDataText;
	public static int list = R.id.list;
	public static int input = R.id.input;
	public static int message = R.id.message;
	public static int text_dialog_message = R.id.text_dialog_message;
	public static int button_dialog_support_facebook = R.id.button_dialog_support_facebook;
	public static int button_dialog_support_group = R.id.button_dialog_support_group;
	public static int folderName = R.id.folder_name;
	public static int folderCount = R.id.folder_count;
	public static int folderSpacer = R.id.folder_spacer;
	public static int fileIcon = R.id.file_icon;
	public static int fileName = R.id.file_name;
	public static int langTitle = R.id.lang_title;
	public static int langActionButton = R.id.lang_action_button;
	public static int info_title = R.id.info_title;
	public static int info_text = R.id.info_text;
	public static int info_link_container = R.id.info_link_container;
	public static int info_link_button = R.id.info_link_button;
	public static int btnApplyBpm = R.id.btnApplyBpm;
	public static int cbSilent = R.id.cbSilent;
	public static int etCustomBpm = R.id.etCustomBpm;
	public static int tvProInfo = R.id.tvProInfo;
	public static int rb30 = R.id.rb30;
	public static int rb60 = R.id.rb60;
	public static int rb120 = R.id.rb120;
	public static int rbCustom = R.id.rbCustom;
	public static int rgBPM = R.id.rgBPM;
	public static int swEnabled = R.id.swEnabled;
	public static int tvCustomBpmLabel = R.id.tvCustomBpmLabel;
	public static int radio_dialog_song_options_author = R.id.radio_dialog_song_options_author;
	public static int radio_dialog_song_options_song = R.id.radio_dialog_song_options_song;
	public static int check_dialog_song_options_letters = R.id.check_dialog_song_options_letters;
	public static int check_dialog_song_options_mixed = R.id.check_dialog_song_options_mixed;
	public static int check_dialog_song_options_abusive = R.id.check_dialog_song_options_abusive;
	public static int check_dialog_song_options_nicknames = R.id.check_dialog_song_options_nicknames;
	public static int ratingBar = R.id.ratingBar;
	public static int songNameText = R.id.songNameText;
	public static int userNameEdit = R.id.userNameEdit;
	public static int complainTextEdit = R.id.complainTextEdit;
	public static int complaintContainer = R.id.complaintContainer;
	public static int tabsViewPager = R.id.tabsViewPager;
	public static int recycler_view = R.id.recycler_view;
}
