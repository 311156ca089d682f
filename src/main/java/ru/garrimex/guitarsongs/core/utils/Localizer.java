/*
 * Declares text lookups that callers fetch as Strings, one method per text, plus getString(resId)
 * for a string resource by id. Most methods take no argument. Others take a count, a name or other
 * String, a PedalAction, or a float size with a ByteUnit, as inputs to the returned text. The
 * interface keeps no state and declares no call order, so each method is an independent lookup on
 * whatever implementation the caller holds. Most results are marked @NotNull, but several groups
 * declare no nullability.
 */
package ru.garrimex.guitarsongs.core.utils;

import org.jetbrains.annotations.NotNull;

import ru.garrimex.guitarsongs.core.entities.enums.PedalAction;

/**
 * Each method returns one String and none returns a list, so grouped texts such as drawer items or
 * FAQ entries take one call per entry. Adding an abstract method here means adding it to every
 * implementation, because none of these methods has a default body.
 */
public interface Localizer {
   /**
    * Text of the string resource resId.
    */
   @NotNull
   String getString(int resId);

   /**
    * Name of folder 1, the default folder that the version 12 migration creates.
    */
   @NotNull
   String defaultFolderName();

   /**
    * Policy titles and policy texts are separate calls, so showing one policy with its heading
    * takes two lookups.
    */
   @NotNull
   String analyticsPolicyTitle();

   @NotNull
   String crashlyticsPolicyTitle();

   @NotNull
   String analyticsPolicyText();

   @NotNull
   String crashlyticsPolicyText();

   @NotNull
   String privacyPolicyText();

   @NotNull
   String termsOfServiceText();

   @NotNull
   String serverOfferText();

   /**
    * The block from textA to textz3 keeps one pattern: a letter name plus suffixes 0 to 3 (0 to 2
    * for R through Z). Most of these take no argument. The letter names are used as they stand;
    * this interface defines no meaning for them beyond their signatures.
    */
   @NotNull
   String textA();

   @NotNull
   String textA0();

   @NotNull
   String textA1();

   @NotNull
   String textA2();

   @NotNull
   String textA3();

   @NotNull
   String textB();

   @NotNull
   String textB0();

   @NotNull
   String textB1();

   @NotNull
   String textB2();

   @NotNull
   String textB3();

   @NotNull
   String textC();

   @NotNull
   String textC0();

   @NotNull
   String textC1();

   @NotNull
   String textC2();

   @NotNull
   String textC3();

   @NotNull
   String textD();

   @NotNull
   String textD0();

   @NotNull
   String textD1();

   @NotNull
   String textD2();

   @NotNull
   String textD3();

   @NotNull
   String textE();

   @NotNull
   String textE0();

   @NotNull
   String textE1();

   @NotNull
   String textE2();

   @NotNull
   String textE3();

   @NotNull
   String textF();

   @NotNull
   String textF0();

   @NotNull
   String textF1();

   @NotNull
   String textF2();

   @NotNull
   String textF3();

   @NotNull
   String textG();

   @NotNull
   String textG0();

   @NotNull
   String textG1();

   @NotNull
   String textG2();

   @NotNull
   String textG3();

   @NotNull
   String textH();

   @NotNull
   String textH0();

   @NotNull
   String textH1();

   @NotNull
   String textH2();

   @NotNull
   String textH3();

   @NotNull
   String textI();

   @NotNull
   String textI0();

   @NotNull
   String textI1();

   @NotNull
   String textI2();

   @NotNull
   String textI3();

   @NotNull
   String textJ();

   @NotNull
   String textJ0();

   @NotNull
   String textJ1();

   @NotNull
   String textJ2();

   @NotNull
   String textJ3();

   @NotNull
   String textK();

   @NotNull
   String textK0();

   @NotNull
   String textK1();

   @NotNull
   String textK2();

   @NotNull
   String textK3(@NotNull String text);

   @NotNull
   String textL();

   @NotNull
   String textL0();

   @NotNull
   String textL1();

   /**
    * Takes a non-null String, like textK3; it is the only method in the L group that takes an
    * argument.
    */
   @NotNull
   String textL2(@NotNull String text);

   @NotNull
   String textL3();

   @NotNull
   String textM();

   @NotNull
   String textM0();

   @NotNull
   String textM1();

   @NotNull
   String textM2();

   @NotNull
   String textM3();

   @NotNull
   String textN();

   @NotNull
   String textN0();

   @NotNull
   String textN1();

   @NotNull
   String textN2();

   @NotNull
   String textN3();

   @NotNull
   String textO();

   @NotNull
   String textO0();

   /**
    * Takes an int count with no range declared here, so 0 and negative values are valid calls as
    * far as the interface goes.
    */
   @NotNull
   String textO1(int count);

   @NotNull
   String textO2();

   @NotNull
   String textO3();

   @NotNull
   String textP();

   /**
    * Unlike its siblings, P0 takes an int count; any range check has to happen in the caller or
    * the implementation, since none is declared.
    */
   @NotNull
   String textP0(int count);

   @NotNull
   String textP1();

   @NotNull
   String textP2();

   @NotNull
   String textP3();

   @NotNull
   String textQ();

   @NotNull
   String textQ0();

   @NotNull
   String textQ1();

   @NotNull
   String textQ2();

   @NotNull
   String textQ3();

   @NotNull
   String textR();

   @NotNull
   String textR0();

   @NotNull
   String textR1();

   @NotNull
   String textR2();

   @NotNull
   String textS();

   @NotNull
   String textS0();

   @NotNull
   String textS1();

   /**
    * S2 is the only method in the S group that takes an argument, an int count.
    */
   @NotNull
   String textS2(int count);

   @NotNull
   String textT();

   @NotNull
   String textT0();

   @NotNull
   String textT1();

   @NotNull
   String textT2();

   @NotNull
   String textU();

   @NotNull
   String textU0();

   @NotNull
   String textU1();

   @NotNull
   String textU2();

   /**
    * Unlike the other base letter methods, textV takes an int count.
    */
   @NotNull
   String textV(int count);

   @NotNull
   String textV0();

   /**
    * V1 takes a non-null String, so the V group has one count-taking method and one text-taking
    * method.
    */
   @NotNull
   String textV1(@NotNull String text);

   @NotNull
   String textV2();

   @NotNull
   String textW();

   @NotNull
   String textW0();

   @NotNull
   String textW1();

   @NotNull
   String textW2();

   /**
    * Takes a float value and a ByteUnit as separate arguments, the same pair as formatSize. The
    * interface declares no range for the float.
    */
   @NotNull
   String textX(float size, @NotNull ByteUnit unit);

   @NotNull
   String textX0();

   @NotNull
   String textX1();

   @NotNull
   String textX2();

   @NotNull
   String textY();

   @NotNull
   String textY0();

   @NotNull
   String textY1();

   @NotNull
   String textY2();

   @NotNull
   String textZ();

   @NotNull
   String textZ0();

   /**
    * Z1 takes an int count; Z0 and Z2 take nothing.
    */
   @NotNull
   String textZ1(int count);

   @NotNull
   String textZ2();

   @NotNull
   String texta();

   @NotNull
   String texta0();

   @NotNull
   String texta1();

   @NotNull
   String texta2();

   @NotNull
   String texta3();

   @NotNull
   String textb();

   @NotNull
   String textb0();

   @NotNull
   String textb1();

   @NotNull
   String textb2();

   @NotNull
   String textb3();

   @NotNull
   String textc();

   @NotNull
   String textc0();

   @NotNull
   String textc1();

   /**
    * c2 takes a non-null String; the other c methods take no argument.
    */
   @NotNull
   String textc2(@NotNull String text);

   @NotNull
   String textc3();

   @NotNull
   String textd();

   @NotNull
   String textd0();

   @NotNull
   String textd1();

   @NotNull
   String textd2();

   /**
    * d3 takes a non-null String; it is the only d method that does.
    */
   @NotNull
   String textd3(@NotNull String text);

   @NotNull
   String texte();

   @NotNull
   String texte0();

   @NotNull
   String texte1();

   @NotNull
   String texte2();

   @NotNull
   String texte3();

   @NotNull
   String textf();

   @NotNull
   String textf0();

   @NotNull
   String textf1(@NotNull PedalAction action);

   @NotNull
   String textf2();

   @NotNull
   String textf3();

   @NotNull
   String textg();

   @NotNull
   String textg0();

   @NotNull
   String textg1();

   @NotNull
   String textg2();

   @NotNull
   String textg3();

   /**
    * getEmail, getInvoiceId, getPreferences and getUrl use getter-style names among the letter
    * methods, but like them they take no argument and return a non-null String.
    */
   @NotNull
   String getEmail();

   @NotNull
   String getInvoiceId();

   @NotNull
   String getPreferences();

   @NotNull
   String getUrl();

   @NotNull
   String texth();

   @NotNull
   String texth0();

   @NotNull
   String texth1();

   @NotNull
   String texth2();

   @NotNull
   String texth3();

   @NotNull
   String texti();

   @NotNull
   String texti0();

   @NotNull
   String texti1();

   @NotNull
   String texti2();

   @NotNull
   String texti3();

   @NotNull
   String textj();

   @NotNull
   String textj0();

   @NotNull
   String textj1();

   @NotNull
   String textj2();

   @NotNull
   String textj3();

   @NotNull
   String textk();

   @NotNull
   String textk0();

   @NotNull
   String textk1();

   @NotNull
   String textk2();

   @NotNull
   String textk3();

   @NotNull
   String textl();

   @NotNull
   String textl0();

   @NotNull
   String textl1();

   @NotNull
   String textl2();

   @NotNull
   String textl3();

   @NotNull
   String textm();

   @NotNull
   String textm0();

   @NotNull
   String textm1();

   @NotNull
   String textm2();

   @NotNull
   String textm3();

   @NotNull
   String textn();

   @NotNull
   String textn0();

   @NotNull
   String textn1();

   @NotNull
   String textn2();

   @NotNull
   String textn3();

   @NotNull
   String texto();

   @NotNull
   String texto0();

   @NotNull
   String texto1();

   @NotNull
   String texto2();

   @NotNull
   String texto3();

   @NotNull
   String textp();

   @NotNull
   String textp0();

   @NotNull
   String textp1();

   @NotNull
   String textp2();

   @NotNull
   String textp3();

   /**
    * Takes two non-null Strings of the same type, so swapping them at a call site still compiles.
    * Callers must keep the order that the names first and second give.
    */
   @NotNull
   String textq(@NotNull String first, @NotNull String second);

   @NotNull
   String textq0();

   @NotNull
   String textq1();

   @NotNull
   String textq2();

   @NotNull
   String textq3();

   @NotNull
   String textr();

   @NotNull
   String textr0();

   @NotNull
   String textr1();

   @NotNull
   String textr2();

   @NotNull
   String textr3();

   @NotNull
   String texts();

   @NotNull
   String texts0();

   @NotNull
   String texts1();

   @NotNull
   String texts2();

   @NotNull
   String texts3();

   @NotNull
   String textt();

   @NotNull
   String textt0();

   @NotNull
   String textt1();

   @NotNull
   String textt2();

   @NotNull
   String textt3();

   @NotNull
   String textu();

   /**
    * u0 takes an int count with no declared range.
    */
   @NotNull
   String textu0(int count);

   @NotNull
   String textu1();

   @NotNull
   String textu2();

   @NotNull
   String textu3();

   @NotNull
   String textv();

   @NotNull
   String textv0();

   @NotNull
   String textv1();

   @NotNull
   String textv2();

   @NotNull
   String textv3();

   @NotNull
   String textw();

   @NotNull
   String textw0();

   @NotNull
   String textw1();

   @NotNull
   String textw2();

   @NotNull
   String textw3();

   @NotNull
   String textx();

   @NotNull
   String textx0();

   @NotNull
   String textx1();

   @NotNull
   String textx2();

   @NotNull
   String textx3();

   /**
    * texty takes a non-null String; y0 to y3 take nothing.
    */
   @NotNull
   String texty(@NotNull String text);

   @NotNull
   String texty0();

   @NotNull
   String texty1();

   @NotNull
   String texty2();

   @NotNull
   String texty3();

   /**
    * textz takes a non-null String, and textz0 just below takes an int count instead.
    */
   @NotNull
   String textz(@NotNull String text);

   @NotNull
   String textz0(int count);

   @NotNull
   String textz1();

   @NotNull
   String textz2();

   @NotNull
   String textz3();

   /**
    * Drawer items of the main screen.
    */
   @NotNull
   String menuSongs();

   @NotNull
   String menuFavs();

   @NotNull
   String menuMySongs();

   @NotNull
   String menuPlaylists();

   @NotNull
   String menuHistory();

   @NotNull
   String menuFolders();

   @NotNull
   String menuAccords();

   @NotNull
   String menuFaq();

   /**
    * Texts of the database installation screen.
    */
   @NotNull
   String initializingMessage();

   @NotNull
   String noDatabaseMessage();

   @NotNull
   String backupSavedMessage();

   /**
    * Version name shown when the package reports none.
    */
   @NotNull
   String fallbackVersionName();

   /**
    * The number of the app's language (its region id), as a decimal string.
    */
   @NotNull
   String deviceNumberString();

   /**
    * Labels of the designs, chord placements and chord print modes.
    */
   @NotNull
   String designWood();

   @NotNull
   String designBlack();

   @NotNull
   String designWhite();

   @NotNull
   String designEink();

   @NotNull
   String accordsHide();

   @NotNull
   String accordsAboveText();

   @NotNull
   String accordsBelowText();

   @NotNull
   String accordsFirstOnly();

   @NotNull
   String accordsAll();

   @NotNull
   String accordsAllSeparated();

   /**
    * Error texts by error code (see errorMessage in ResourceLabels).
    */
   @NotNull
   String errorMessageForCode25();

   /**
    * Fixed codes get their own methods (25, 20, 40, and one shared by 3 and 6), while
    * shortErrorMessage and fullErrorMessage take any int code.
    */
   @NotNull
   String errorMessageForCode20();

   /**
    * Codes 3 and 6 share this single method, so both get whatever one text the implementation
    * returns.
    */
   @NotNull
   String errorMessageForCode3Or6();

   @NotNull
   String errorMessageForCode40();

   /**
    * Takes the code as an int, not one method per code. The interface declares nothing about codes
    * that have no dedicated text, so their handling is left to the implementation.
    */
   @NotNull
   String shortErrorMessage(int code);

   /**
    * Takes the same int code as shortErrorMessage; a caller showing both passes the same value to
    * each.
    */
   @NotNull
   String fullErrorMessage(int code);

   /**
    * Instrument names, pedal key actions and chord notations.
    */
   @NotNull
   String instrumentAcousticGuitar();

   @NotNull
   String instrumentRussianGuitarNikitin();

   @NotNull
   String instrumentGuitalele();

   @NotNull
   String instrumentUkulele();

   @NotNull
   String instrumentBalalaikaEEA();

   @NotNull
   String instrumentBalalaikaCEG();

   @NotNull
   String instrumentBalalaikaDFdA();

   /**
    * Fixed texts, one method per action; textf1 instead takes a PedalAction as an argument.
    */
   @NotNull
   String actionScrollScreenUp();

   @NotNull
   String actionScrollScreenDown();

   @NotNull
   String actionScrollUp();

   @NotNull
   String actionScrollDown();

   @NotNull
   String actionScrollSpeedUp();

   @NotNull
   String actionScrollSpeedDown();

   @NotNull
   String actionPrevPage();

   @NotNull
   String actionNextPage();

   @NotNull
   String actionPauseScroll();

   @NotNull
   String actionRestartScroll();

   @NotNull
   String actionZoomIn();

   @NotNull
   String actionZoomOut();

   @NotNull
   String notationUnknown();

   @NotNull
   String notationDefault();

   @NotNull
   String notationGerman();

   @NotNull
   String notationSpanish();

   @NotNull
   String notationPolish();

   @NotNull
   String notationPro();

   /**
    * A size with its unit, such as "1.50 KB".
    */
   @NotNull
   String formatSize(float value, @NotNull ByteUnit unit);

   /**
    * Texts of the main screen's prompts.
    */
   @NotNull
   String rateAppTitle();

   @NotNull
   String rateAppMessage();

   @NotNull
   String rateNowText();

   @NotNull
   String remindLaterText();

   @NotNull
   String noThanksText();

   @NotNull
   String quitAppMessage();

   @NotNull
   String quitText();

   /**
    * cancelText here and cancel in the sign-in group are separate methods, so an implementation
    * may return different texts for them.
    */
   @NotNull
   String cancelText();

   @NotNull
   String dbOutdatedMessage();

   @NotNull
   String syncNowText();

   @NotNull
   String adDialogTitle();

   @NotNull
   String adDialogMessage();

   @NotNull
   String adDialogNegative();

   @NotNull
   String disableAdsDialogTitle();

   @NotNull
   String disableAdsDialogMessage();

   @NotNull
   String disableAdsDialogPositive();

   @NotNull
   String disableAdsDialogNegative();

   /**
    * Only the message takes caller input, a non-null name; dialogTitle and dialogButton take
    * nothing.
    */
   @NotNull
   String dialogMessage(@NotNull String name);

   @NotNull
   String dialogTitle();

   @NotNull
   String dialogButton();

   /**
    * Progress texts of the background tasks.
    */
   @NotNull
   String deletingText();

   // Texts of the list screens' dialogs, messages and share options.
   @NotNull
   String deleteTitle();

   @NotNull
   String deleteMessage();

   @NotNull
   String deleteButtonText();

   @NotNull
   String languagesTitle();

   @NotNull
   String languagesButton();

   @NotNull
   String noLanguagesMessage();

   @NotNull
   String noLanguagesButton();

   @NotNull
   String databaseClearedMessage();

   /**
    * The count may be 0 as far as the interface goes. A caller that must not show this message
    * when nothing was copied has to check before calling.
    */
   @NotNull
   String songsCopiedMessage(int count);

   @NotNull
   String restoreAuthorTitle();

   @NotNull
   String restoreAuthorMessage();

   @NotNull
   String restoreButton();

   @NotNull
   String addToFolderTitle();

   @NotNull
   String newFolderButton();

   @NotNull
   String newFolderTitle();

   /**
    * Takes a count with no declared range, like songsCopiedMessage.
    */
   @NotNull
   String importedFilesMessage(int count);

   @NotNull
   String songsLoadError();

   @NotNull
   String refreshError();

   @NotNull
   String sendLabel();

   @NotNull
   String saveToFileLabel();

   @NotNull
   String confirmLabel();

   @NotNull
   String sharedSuccessMessage();

   /**
    * Receives only the name, so this method cannot check uniqueness against existing entries; any
    * such check has to happen around the call.
    */
   @NotNull
   String suggestUniqueName(@NotNull String name);

   @NotNull
   String getPlaylistsTitle();

   @NotNull
   String getFavoritesTitle();

   @NotNull
   String clearingText();

   @NotNull
   String getClearDataMessage();

   @NotNull
   String clearDataProgressText();

   @NotNull
   String getPurgeMessage();

   @NotNull
   String loadingText();

   @NotNull
   String backupMessage();

   @NotNull
   String restoreMessage();

   @NotNull
   String cloudMessage();

   @NotNull
   String deleteAccountProgressText();

   @NotNull
   String startMessage();

   /**
    * Progress text naming the song being imported.
    */
   @NotNull
   String localize(@NotNull String songName);

   @NotNull
   String totalProgress();

   /**
    * "1" when imported text files have their encoding detected; otherwise they are read as UTF-8.
    */
   @NotNull
   String autoEncodingSetting();

   /**
    * Message for a purchase refused because no user is signed in (billing error 995).
    */
   @NotNull
   String getLoginRequiredMessage();

   /**
    * Texts of the settings, sign-in and policy screens.
    */
   @NotNull
   String linkLabel();

   /**
    * Generic names such as title, buttonText and labelOne to labelThree are not tied to one screen
    * by their signatures; each is a separate no-argument call.
    */
   @NotNull
   String title();

   @NotNull
   String acceptPrivacyPolicyText();

   @NotNull
   String acceptTermsText();

   @NotNull
   String buttonText();

   @NotNull
   String labelOne();

   @NotNull
   String labelTwo();

   @NotNull
   String labelThree();

   @NotNull
   String acceptButtonText();

   /**
    * getLanguagesTitle and languagesTitle in the list-screen group are separate methods with
    * separate results.
    */
   @NotNull
   String getLanguagesTitle();

   @NotNull
   String getDesignTitle();

   @NotNull
   String getSongTextSizeTitle();

   @NotNull
   String getAccordsTitle();

   @NotNull
   String getInstrumentTitle();

   @NotNull
   String getNotationTitle();

   @NotNull
   String getProRequiredMessage();

   @NotNull
   String inviteSubject();

   @NotNull
   String chooseTitle();

   @NotNull
   String mediaStorageTitle();

   @NotNull
   String audioFolderTitle();

   @NotNull
   String songsTitle();

   @NotNull
   String accordsTitle();

   @NotNull
   String firstSedsTitle();

   @NotNull
   String secondSedsTitle();

   @NotNull
   String thirdSedsTitle();

   @NotNull
   String msdsTitle();

   @NotNull
   String syncDataDialogTitle();

   @NotNull
   String passwordDialogPositiveText();

   @NotNull
   String passwordDialogNegativeText();

   @NotNull
   String restoreDoneMessage();

   @NotNull
   String signInSuccessMessage();

   @NotNull
   String signInWithGoogle();

   @NotNull
   String signInMethodsSeparator();

   @NotNull
   String signedInAs();

   @NotNull
   String signOut();

   @NotNull
   String deleteAccount();

   @NotNull
   String alreadyHaveAccount();

   @NotNull
   String verificationCode();

   @NotNull
   String resendCode();

   @NotNull
   String password();

   @NotNull
   String createAccountHint();

   @NotNull
   String createAccount();

   @NotNull
   String signIn();

   @NotNull
   String deleteAccountConfirmation();

   @NotNull
   String confirmDeleteAccount();

   @NotNull
   String cancel();

   @NotNull
   String getBackupTitle();

   @NotNull
   String getBackupSubtitle();

   @NotNull
   String getRestoreTitle();

   @NotNull
   String getRestoreSubtitle();

   @NotNull
   String getBackupDialogTitle();

   @NotNull
   String getRestoreDialogTitle();

   @NotNull
   String getLocalFileTitle();

   @NotNull
   String getDropboxTitle();

   @NotNull
   String getGoogleDriveTitle();

   @NotNull
   String inviteText(String freeLink, String proLink);

   @NotNull
   String backupDoneMessage(String url);
   /** Texts of the song text screen: transpose dialog title, scroll arrow hints, "not available" notice. */
   String transposeTitle();
   String normalHint();
   String reversedHint();
   String getNotAvailableTitle();
   String getNotAvailableMessage();
   String getOkButtonText();
   @NotNull
   String newFolderDialogTitle();

   @NotNull
   String folderNameDialogTitle();

   @NotNull
   String folderDuplicatedText(String name);

   @NotNull
   String foldersLabel();

   @NotNull
   String sortModeTitle();

   @NotNull
   String positionDialogTitle();

   @NotNull
   String invalidPositionMessage();

   @NotNull
   String getLangInfoText();

   /**
    * getOkText and getOkButtonText are separate methods, each with its own result.
    */
   @NotNull
   String getOkText();

   @NotNull
   String getRemoveLangText();

   @NotNull
   String getConfirmText();

   @NotNull
   String getSearchHint();
   /**
    * Title of the list of hidden authors.
    */
   @NotNull
   String getHiddenTitle();

   /**
    * Name shown for a user's song list when no user name is given.
    */
   @NotNull
   String getDefaultUserName();

   /**
    * Title of the dialog that asks for an author's name.
    */
   @NotNull
   String getInputTitle();

   /**
    * Title of the song comments screen.
    */
   @NotNull
   String commentsTitle();

   /**
    * Shown in the song comments screen for a value that is missing.
    */
   @NotNull
   String emptyPlaceholder();

   /**
    * Label of the song rating line.
    */
   @NotNull
   String ratingLabel();

   /**
    * Label of the line naming who sent the song.
    */
   @NotNull
   String senderLabel();

   /**
    * Label of the song's own comment.
    */
   @NotNull
   String commentLabel();

   /**
    * Header above the users' comments.
    */
   @NotNull
   String commentsHeader();

   /**
    * Progress text while a YouTube search is opened.
    */
   @NotNull
   String searchOnYoutubeText();
   // Texts of the information screen, the clear-database prompt and the feedback form.

   @NotNull
   String policiesTitle();

   @NotNull
   String optOut();

   @NotNull
   String versionTitle();

   @NotNull
   String databaseTitle();

   @NotNull
   String lastSyncTitle();

   @NotNull
   String termsOfService();

   @NotNull
   String privacyPolicy();

   @NotNull
   String crashlyticsPrivacyPolicy();

   @NotNull
   String analyticsPrivacyPolicy();

   @NotNull
   String adsPolicy();

   @NotNull
   String additionalPolicies();

   /**
    * Takes the count as an int with no declared range; accordCountText below takes the same kind
    * of argument.
    */
   @NotNull
   String songsCountText(int count);

   @NotNull
   String accordCountText(int count);

   @NotNull
   String neverText();

   /**
    * The result is a String, not a boolean, so a caller that needs a yes/no answer must compare
    * the text.
    */
   @NotNull
   String isPolicyAccepted();

   @NotNull
   String getClearDbTitle();

   /**
    * getClearDbMessage and getClearDataMessage are separate methods, each with its own text.
    */
   @NotNull
   String getClearDbMessage();

   @NotNull
   String getClearDbButton();

   @NotNull
   String getDbClearedText();

   @NotNull
   String defaultFeedbackName();

   @NotNull
   String getInfoTitle();

   @NotNull
   String getDiscardDialogTitle();

   @NotNull
   String getDiscardDialogMessage();

   @NotNull
   String getDiscardDialogButton();

   @NotNull
   String getRequiredFieldMessage();

   @NotNull
   String getFeedbackTitle();

   @NotNull
   String getFeedbackSentMessage();

    // Song editor, song properties and chord screens.

   @NotNull
   String noLayoutsMessage();

   @NotNull
   String errorText();

   @NotNull
   String unsavedChangesMessage();

   @NotNull
   String positiveText();

   @NotNull
   String neutralText();

   @NotNull
   String negativeText();

   @NotNull
   String songPropertiesTitle();

   @NotNull
   String saveChangesTitle();

   @NotNull
   String saveChangesMessage();

   @NotNull
   String saveButton();

   @NotNull
   String discardButton();

   @NotNull
   String audioSourceTitle();

   @NotNull
   String fileSystemSource();

   @NotNull
   String mediaLibrarySource();

   @NotNull
   String invalidNumberError();

   /** Texts of the premium features screen and its invoice linking dialog. */
   String getDialogTitle();
   String getDescription();
   String getFieldLabel();
   String getInvoiceTitle();
   String getFieldHint();
   String getConfirmLabel();
   String getRetryLabel();
   String getDismissLabel();
   String getPurchasedLabel();
   String getNotPurchasedLabel();
   String getBuyLabel();
   String getFooterText();
   String linkedMessage();
   String notFoundMessage();

   /** Titles of the premium features, sign-in and system settings screens. */
   String premiumFeaturesTitle();
   String signInTitle();
   String systemSettingsTitle();

   /** Texts of the purchase confirmation screen. */
   String formatPrice(@NotNull String price);
   /**
    * formatPrice receives the price already as a non-null String, so this interface never sees a
    * numeric price.
    */
   String confirmQuestion();
   String policyLinkText(@NotNull String policyText);
   String policyAgreementText();
   String defaultPolicyText();

   /**
    * Title of the placeholder row of an empty song list.
    */
   @NotNull
   String emptyListTitle();

   /**
    * Message of the placeholder row of an empty song list.
    */
   @NotNull
   String emptyListMessage();

   /**
    * Title of the row shown when a search finds nothing.
    */
   @NotNull
   String emptyResultTitle();

   /**
    * Subtitle of the row shown when a search finds nothing.
    */
   @NotNull
   String emptyResultSubtitle();
   /** The application's name, e.g. for print job names. */
   String appName();
   @NotNull
   String faqHeader();

   /**
    * Sixteen question methods, one per number in the name. Adding an entry means adding a method
    * and updating every implementation.
    */
   @NotNull
   String faqQuestion1();

   @NotNull
   String faqQuestion2();

   @NotNull
   String faqQuestion3();

   @NotNull
   String faqQuestion4();

   @NotNull
   String faqQuestion5();

   @NotNull
   String faqQuestion6();

   @NotNull
   String faqQuestion7();

   @NotNull
   String faqQuestion8();

   @NotNull
   String faqQuestion9();

   @NotNull
   String faqQuestion10();

   @NotNull
   String faqQuestion11();

   @NotNull
   String faqQuestion12();

   @NotNull
   String faqQuestion13();

   @NotNull
   String faqQuestion14();

   @NotNull
   String faqQuestion15();

   @NotNull
   String faqQuestion16();

   /**
    * This interface declares answer methods only for questions 7 through 16.
    */
   @NotNull
   String faqAnswer7();

   @NotNull
   String faqAnswer8();

   @NotNull
   String faqAnswer9();

   @NotNull
   String faqAnswer10();

   @NotNull
   String faqAnswer11();

   @NotNull
   String faqAnswer12();

   @NotNull
   String faqAnswer13();

   @NotNull
   String faqAnswer14();

   @NotNull
   String faqAnswer15();

   @NotNull
   String faqAnswer16();

   /**
    * Metronome dialog note shown without the full version; its <gslink> range is clickable.
    */
   @NotNull
   String fullProRequiredText();

   /**
    * Developer menu's delete-all question dialog.
    */
   @NotNull
   String deleteAllTitle();

   @NotNull
   String deleteAllQuestion();

   @NotNull
   String deleteAction();

   /**
    * Toast after the database was exported to path.
    */
   @NotNull
   String fileSavedMessage(@NotNull String path);

   /**
    * Shown by the file manager when a folder cannot be read.
    */
   @NotNull
   String noPermissionMessage();
}
