/*
 * Gathers int ids in static fields so other code can pass them wherever a resource id is expected.
 * The first group is plain numeric literals in blocks of six or seven; the second takes each value
 * from the generated R.string class when ResourceIds is first initialized. No field is final, so
 * Java reads each one at run time instead of inlining it, and an assignment anywhere changes the
 * id every reader sees.
 */
package ru.garrimex.guitarsongs.core;

import ru.garrimex.guitarsongs.R;

public abstract class ResourceIds {
    /**
     * These literals stay exactly as written; unlike the R-backed fields further down, the build
     * does not regenerate them when resources change.
     */
    public static int res7f1400c6 = 2132017350;
    public static int res7f14018e = 2132017550;
    public static int res7f14021e = 2132017694;
    public static int res7f1402a8 = 2132017832;
    public static int res7f1403f7 = 2132018167;
    public static int res7f14049a = 2132018330;

    public static int res7f1400c7 = 2132017351;
    public static int res7f140190 = 2132017552;
    public static int res7f140221 = 2132017697;
    public static int res7f1402a9 = 2132017833;
    public static int res7f1403f8 = 2132018168;
    public static int res7f1404ab = 2132018347;

    public static int res7f1400c8 = 2132017352;
    public static int res7f140191 = 2132017553;
    public static int res7f140222 = 2132017698;
    public static int res7f1402aa = 2132017834;
    public static int res7f1403fb = 2132018171;
    public static int res7f1404ac = 2132018348;

    public static int res7f1400c9 = 2132017353;
    public static int res7f140192 = 2132017554;
    public static int res7f140224 = 2132017700;
    public static int res7f1402ab = 2132017835;
    public static int res7f1403fe = 2132018174;
    public static int res7f1404ad = 2132018349;

    public static int res7f1400ca = 2132017354;
    public static int res7f140193 = 2132017555;
    public static int res7f14022e = 2132017710;
    public static int res7f1402ac = 2132017836;
    public static int res7f1403ff = 2132018175;
    public static int res7f1404ae = 2132018350;

    public static int res7f1400cc = 2132017356;
    public static int res7f140194 = 2132017556;
    public static int res7f14022f = 2132017711;
    public static int res7f1402ad = 2132017837;
    public static int res7f140400 = 2132018176;
    public static int res7f1404af = 2132018351;

    public static int res7f1400cd = 2132017357;
    public static int res7f140195 = 2132017557;
    public static int res7f140232 = 2132017714;
    public static int res7f1402ae = 2132017838;
    public static int res7f140402 = 2132018178;
    public static int res7f1404b0 = 2132018352;

    public static int res7f1400d4 = 2132017364;
    public static int res7f140199 = 2132017561;
    public static int res7f140237 = 2132017719;
    public static int res7f1402af = 2132017839;
    public static int res7f140404 = 2132018180;
    public static int res7f1404b1 = 2132018353;

    public static int res7f1400d5 = 2132017365;
    public static int res7f14019a = 2132017562;
    public static int res7f14023e = 2132017726;
    public static int res7f1402b0 = 2132017840;
    public static int res7f140405 = 2132018181;
    public static int res7f1404b3 = 2132018355;

    public static int res7f1400d6 = 2132017366;
    public static int res7f14019b = 2132017563;
    public static int res7f140241 = 2132017729;
    public static int res7f1402b2 = 2132017842;
    public static int res7f140407 = 2132018183;
    public static int res7f1404b5 = 2132018357;

    public static int res7f1400d9 = 2132017369;
    public static int res7f14019c = 2132017564;
    public static int res7f14024b = 2132017739;
    public static int res7f1402d4 = 2132017876;
    public static int res7f140408 = 2132018184;
    public static int res7f1404ba = 2132018362;

    public static int res7f1400da = 2132017370;
    public static int res7f14019d = 2132017565;
    public static int res7f140272 = 2132017778;
    public static int res7f1402d5 = 2132017877;
    public static int res7f140409 = 2132018185;
    public static int res7f1404bc = 2132018364;

    public static int res7f1400db = 2132017371;
    public static int res7f14019e = 2132017566;
    public static int res7f140273 = 2132017779;
    public static int res7f140335 = 2132017973;
    public static int res7f14040a = 2132018186;
    public static int res7f1404bd = 2132018365;

    public static int res7f1400dc = 2132017372;
    public static int res7f14019f = 2132017567;
    public static int res7f140275 = 2132017781;
    public static int res7f140336 = 2132017974;
    public static int res7f14040c = 2132018188;
    public static int res7f1404be = 2132018366;

    public static int res7f1400dd = 2132017373;
    public static int res7f1401a0 = 2132017568;
    public static int res7f140277 = 2132017783;
    public static int res7f140339 = 2132017977;
    public static int res7f14040d = 2132018189;
    public static int res7f1404bf = 2132018367;

    public static int res7f1400de = 2132017374;
    public static int res7f1401a1 = 2132017569;
    public static int res7f140279 = 2132017785;
    public static int res7f1403a3 = 2132018083;
    public static int res7f14040e = 2132018190;
    public static int res7f1404c8 = 2132018376;

    public static int res7f1400df = 2132017375;
    public static int res7f1401a2 = 2132017570;
    public static int res7f14027b = 2132017787;
    public static int res7f1403a4 = 2132018084;
    public static int res7f14040f = 2132018191;
    public static int res7f1404c9 = 2132018377;

    public static int res7f1400e0 = 2132017376;
    public static int res7f1401a3 = 2132017571;
    public static int res7f14027c = 2132017788;
    public static int res7f1403a5 = 2132018085;
    public static int res7f140410 = 2132018192;
    public static int res7f1404ca = 2132018378;

    public static int res7f140114 = 2132017428;
    public static int res7f1401a4 = 2132017572;
    public static int res7f14027e = 2132017790;
    public static int res7f1403ae = 2132018094;
    public static int res7f140411 = 2132018193;
    public static int res7f1404cb = 2132018379;

    public static int res7f140115 = 2132017429;
    public static int res7f1401b8 = 2132017592;
    public static int res7f14027f = 2132017791;
    public static int res7f1403af = 2132018095;
    public static int res7f140412 = 2132018194;
    public static int res7f1404cc = 2132018380;

    public static int res7f140116 = 2132017430;
    public static int res7f1401b9 = 2132017593;
    public static int res7f140280 = 2132017792;
    public static int res7f1403b2 = 2132018098;
    public static int res7f140413 = 2132018195;
    public static int res7f1404cd = 2132018381;

    public static int res7f14011f = 2132017439;
    public static int res7f1401ba = 2132017594;
    public static int res7f140281 = 2132017793;
    public static int res7f1403b3 = 2132018099;
    public static int res7f140414 = 2132018196;
    public static int res7f1404cf = 2132018383;

    public static int res7f14012c = 2132017452;
    public static int res7f1401bb = 2132017595;
    public static int res7f140282 = 2132017794;
    public static int res7f1403b4 = 2132018100;
    public static int res7f140415 = 2132018197;
    public static int res7f1404d3 = 2132018387;

    public static int res7f14012d = 2132017453;
    public static int res7f1401bf = 2132017599;
    public static int res7f140283 = 2132017795;
    public static int res7f1403b5 = 2132018101;
    public static int res7f140416 = 2132018198;
    public static int res7f1404d8 = 2132018392;

    public static int res7f14013a = 2132017466;
    public static int res7f1401c2 = 2132017602;
    public static int res7f140284 = 2132017796;
    public static int res7f1403b6 = 2132018102;
    public static int res7f140417 = 2132018199;
    public static int res7f14055a = 2132018522;

    public static int res7f14013d = 2132017469;
    public static int res7f1401fb = 2132017659;
    public static int res7f140285 = 2132017797;
    public static int res7f1403b7 = 2132018103;
    public static int res7f14041a = 2132018202;
    public static int res7f14055b = 2132018523;

    public static int res7f140002 = 2132017154;
    public static int res7f14013e = 2132017470;
    public static int res7f140203 = 2132017667;
    public static int res7f140286 = 2132017798;
    public static int res7f1403b9 = 2132018105;
    public static int res7f14041b = 2132018203;
    public static int res7f14055c = 2132018524;

    public static int res7f140003 = 2132017155;
    public static int res7f14013f = 2132017471;
    public static int res7f140204 = 2132017668;
    public static int res7f140287 = 2132017799;
    public static int res7f1403ba = 2132018106;
    public static int res7f14041c = 2132018204;
    public static int res7f14055d = 2132018525;

    public static int res7f14001f = 2132017183;
    public static int res7f140140 = 2132017472;
    public static int res7f140205 = 2132017669;
    public static int res7f140288 = 2132017800;
    public static int res7f1403be = 2132018110;
    public static int res7f14041d = 2132018205;
    public static int res7f140560 = 2132018528;

    public static int res7f140022 = 2132017186;
    public static int res7f140141 = 2132017473;
    public static int res7f140206 = 2132017670;
    public static int res7f140289 = 2132017801;
    public static int res7f1403bf = 2132018111;
    public static int res7f14041e = 2132018206;
    public static int res7f140561 = 2132018529;

    public static int res7f140023 = 2132017187;
    public static int res7f14015c = 2132017500;
    public static int res7f140207 = 2132017671;
    public static int res7f14028f = 2132017807;
    public static int res7f1403c0 = 2132018112;
    public static int res7f14041f = 2132018207;
    public static int res7f140562 = 2132018530;

    public static int res7f140024 = 2132017188;
    public static int res7f140160 = 2132017504;
    public static int res7f140208 = 2132017672;
    public static int res7f140290 = 2132017808;
    public static int res7f1403c1 = 2132018113;
    public static int res7f140420 = 2132018208;
    public static int res7f140563 = 2132018531;

    public static int res7f140025 = 2132017189;
    public static int res7f140161 = 2132017505;
    public static int res7f140209 = 2132017673;
    public static int res7f140291 = 2132017809;
    public static int res7f1403c2 = 2132018114;
    public static int res7f140421 = 2132018209;
    public static int res7f140568 = 2132018536;

    public static int res7f140026 = 2132017190;
    public static int res7f140162 = 2132017506;
    public static int res7f14020a = 2132017674;
    public static int res7f140293 = 2132017811;
    public static int res7f1403c3 = 2132018115;
    public static int res7f14042c = 2132018220;
    public static int res7f140569 = 2132018537;

    public static int res7f140027 = 2132017191;
    public static int res7f140165 = 2132017509;
    public static int res7f14020b = 2132017675;
    public static int res7f140295 = 2132017813;
    public static int res7f1403c4 = 2132018116;
    public static int res7f14042d = 2132018221;
    public static int res7f14056b = 2132018539;

    public static int res7f140028 = 2132017192;
    public static int res7f140166 = 2132017510;
    public static int res7f14020c = 2132017676;
    public static int res7f140296 = 2132017814;
    public static int res7f1403d0 = 2132018128;
    public static int res7f14042e = 2132018222;
    public static int res7f14056f = 2132018543;

    public static int res7f140029 = 2132017193;
    public static int res7f14016b = 2132017515;
    public static int res7f14020d = 2132017677;
    public static int res7f140297 = 2132017815;
    public static int res7f1403d3 = 2132018131;
    public static int res7f140478 = 2132018296;
    public static int res7f140579 = 2132018553;

    public static int res7f14002a = 2132017194;
    public static int res7f14016c = 2132017516;
    public static int res7f14020e = 2132017678;
    public static int res7f140298 = 2132017816;
    public static int res7f1403d4 = 2132018132;
    public static int res7f14047a = 2132018298;

    public static int res7f14002b = 2132017195;
    public static int res7f14016d = 2132017517;
    public static int res7f14020f = 2132017679;
    public static int res7f140299 = 2132017817;
    public static int res7f1403d5 = 2132018133;
    public static int res7f14047b = 2132018299;

    public static int res7f14002f = 2132017199;
    public static int res7f14016e = 2132017518;
    public static int res7f140210 = 2132017680;
    public static int res7f14029a = 2132017818;
    public static int res7f1403d8 = 2132018136;
    public static int res7f140480 = 2132018304;

    public static int res7f1400a1 = 2132017313;
    public static int res7f140170 = 2132017520;
    public static int res7f140211 = 2132017681;
    public static int res7f14029b = 2132017819;
    public static int res7f1403d9 = 2132018137;
    public static int res7f140481 = 2132018305;

    public static int res7f1400a2 = 2132017314;
    public static int res7f140172 = 2132017522;
    public static int res7f140212 = 2132017682;
    public static int res7f14029c = 2132017820;
    public static int res7f1403da = 2132018138;
    public static int res7f140482 = 2132018306;

    public static int res7f1400a3 = 2132017315;
    public static int res7f140174 = 2132017524;
    public static int res7f140213 = 2132017683;
    public static int res7f14029d = 2132017821;
    public static int res7f1403e4 = 2132018148;
    public static int res7f140484 = 2132018308;

    public static int res7f1400a4 = 2132017316;
    public static int res7f140176 = 2132017526;
    public static int res7f140214 = 2132017684;
    public static int res7f14029e = 2132017822;
    public static int res7f1403e5 = 2132018149;
    public static int res7f140486 = 2132018310;

    public static int res7f1400a5 = 2132017317;
    public static int res7f140177 = 2132017527;
    public static int res7f140215 = 2132017685;
    public static int res7f14029f = 2132017823;
    public static int res7f1403e6 = 2132018150;
    public static int res7f140487 = 2132018311;

    public static int res7f1400a6 = 2132017318;
    public static int res7f140178 = 2132017528;
    public static int res7f140216 = 2132017686;
    public static int res7f1402a1 = 2132017825;
    public static int res7f1403e9 = 2132018153;
    public static int res7f14048b = 2132018315;

    public static int res7f1400aa = 2132017322;
    public static int res7f140186 = 2132017542;
    public static int res7f140217 = 2132017687;
    public static int res7f1402a2 = 2132017826;
    public static int res7f1403ec = 2132018156;
    public static int res7f14048d = 2132018317;

    public static int res7f1400ac = 2132017324;
    public static int res7f140187 = 2132017543;
    public static int res7f140218 = 2132017688;
    public static int res7f1402a3 = 2132017827;
    public static int res7f1403ee = 2132018158;
    public static int res7f140492 = 2132018322;

    public static int res7f1400ad = 2132017325;
    public static int res7f140188 = 2132017544;
    public static int res7f140219 = 2132017689;
    public static int res7f1402a4 = 2132017828;
    public static int res7f1403f0 = 2132018160;
    public static int res7f140495 = 2132018325;

    public static int res7f1400b4 = 2132017332;
    public static int res7f140189 = 2132017545;
    public static int res7f14021a = 2132017690;
    public static int res7f1402a5 = 2132017829;
    public static int res7f1403f2 = 2132018162;
    public static int res7f140497 = 2132018327;

    public static int res7f1400b7 = 2132017335;
    public static int res7f14018b = 2132017547;
    public static int res7f14021b = 2132017691;
    public static int res7f1402a6 = 2132017830;
    public static int res7f1403f3 = 2132018163;
    public static int res7f140498 = 2132018328;

    public static int res7f1400b9 = 2132017337;
    public static int res7f14018c = 2132017548;
    public static int res7f14021c = 2132017692;
    public static int res7f1402a7 = 2132017831;
    public static int res7f1403f6 = 2132018166;
    public static int res7f140499 = 2132018329;

    /**
     * Strings read by name (launch dialog, lists, localizer); values from the generated R.
     */
    public static int restoreDbMessage = R.string.restoreDbMessage;
    /**
     * Together with restoreDbMessage these give one message and its negative, positive and neutral
     * texts; keep the four in step when that dialog changes.
     */
    public static int restoreDbNegative = R.string.restoreDbNegative;
    public static int restoreDbPositive = R.string.restoreDbPositive;
    public static int restoreDbNeutral = R.string.restoreDbNeutral;
    public static int searchHint = R.string.searchHint;
    public static int innerText = R.string.innerText;
    public static int shareText = R.string.shareText;
    public static int continueLabel = R.string.continueLabel;
    public static int fileLabel = R.string.fileLabel;
    public static int countText = R.string.countText;
    public static int durationText = R.string.durationText;
    public static int sizeText = R.string.sizeText;
    public static int nameLabel = R.string.nameLabel;
    public static int itemCount = R.string.itemCount;
    public static int fileUrl = R.string.fileUrl;
    /**
     * Size units in ascending order: B, KB, MB, GB.
     */
    public static int unitB = R.string.unitB;
    public static int unitKB = R.string.unitKB;
    public static int unitMB = R.string.unitMB;
    public static int unitGB = R.string.unitGB;
    public static int countLabel = R.string.countLabel;
    public static int priceText = R.string.priceText;
    public static int languageName = R.string.languageName;
    public static int keyActionLabel = R.string.keyActionLabel;
    public static int linkText = R.string.linkText;
    public static int trackCount = R.string.trackCount;
    public static int playlistLabel = R.string.playlistLabel;
    public static int textLabel = R.string.textLabel;
    public static int errorText = R.string.errorText;
    public static int send_logs_title = R.string.send_logs_title;
    /**
     * Generic ok and cancel labels, separate from the dialog-specific button strings around them.
     */
    public static int ok = R.string.ok;
    public static int cancel = R.string.cancel;
    public static int multiChoiceConfirmButton = R.string.multiChoiceConfirmButton;
    /**
     * News buttons follow the same positive, neutral, negative trio as the restore and support
     * strings.
     */
    public static int newsPositiveButton = R.string.newsPositiveButton;
    public static int newsNeutralButton = R.string.newsNeutralButton;
    public static int newsNegativeButton = R.string.newsNegativeButton;
    public static int string_dialog_support_header = R.string.string_dialog_support_header;
    public static int string_dialog_support_neutral = R.string.string_dialog_support_neutral;
    public static int string_dialog_support_negative = R.string.string_dialog_support_negative;
    public static int string_language_code = R.string.string_language_code;
    /**
     * The field name differs from its resource: settingsTitle points at R.string.prefs_title, so
     * search by the resource name when renaming.
     */
    public static int settingsTitle = R.string.prefs_title;
	/**
	 * These three map camelCase field names onto snake_case resources, as settingsTitle does.
	 */
	public static int removedLangAction = R.string.removed_lang_action;
	public static int activeLangAction = R.string.active_lang_action;
	public static int folderNameMessage = R.string.folder_name_message;

    /** Toast of the browsing screens; value from the generated R. */
    public static int folderToast = R.string.folderToast;
    public static int string_dialog_key_action_positive = R.string.string_dialog_key_action_positive;
    public static int string_dialog_key_action_negative = R.string.string_dialog_key_action_negative;
    public static int metronome = R.string.metronome;
    public static int bpmValue = R.string.bpmValue;
    public static int bpmPreset = R.string.bpmPreset;
    public static int string_dialog_song_options_header = R.string.string_dialog_song_options_header;
    public static int string_dialog_song_options_confirm = R.string.string_dialog_song_options_confirm;
    public static int historyTitle = R.string.historyTitle;
    public static int lastUpdatedSongsTitle = R.string.lastUpdatedSongsTitle;
    public static int topUsersTitle = R.string.topUsersTitle;
    public static int topSongsTitle = R.string.topSongsTitle;
    public static int generalTabsTitle = R.string.generalTabsTitle;
    /**
     * Fifteen key labels: key_none, then seven plain entries, each followed by its _double
     * counterpart.
     */
    public static int key_none = R.string.key_none;
    public static int volume_up = R.string.volume_up;
    public static int volume_up_double = R.string.volume_up_double;
    public static int volume_down = R.string.volume_down;
    public static int volume_down_double = R.string.volume_down_double;
    public static int dpad_up = R.string.dpad_up;
    public static int dpad_up_double = R.string.dpad_up_double;
    public static int dpad_down = R.string.dpad_down;
    public static int dpad_down_double = R.string.dpad_down_double;
    public static int dpad_left = R.string.dpad_left;
    public static int dpad_left_double = R.string.dpad_left_double;
    public static int dpad_right = R.string.dpad_right;
    public static int dpad_right_double = R.string.dpad_right_double;
    public static int key_code = R.string.key_code;
    public static int key_code_double = R.string.key_code_double;
}
