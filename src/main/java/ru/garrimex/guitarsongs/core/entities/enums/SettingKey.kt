/*
 * Enumerates setting keys, each pairing a constant with a String code. Many codes repeat the
 * constant name, but others are short abbreviations or different words, so a key's code cannot be
 * derived from its name. Renaming a constant leaves its code unchanged; editing a string changes
 * the value that code returns. The compiler does not check that code strings are distinct, so a
 * new entry must not reuse an existing string. Unlike the Int-coded enums in this package, the
 * companion object holds no code-to-key lookup; being declared, though empty, it still lets
 * extension functions be written on SettingKey.Companion.
 */
package ru.garrimex.guitarsongs.core.entities.enums

// SETTINGS
enum class SettingKey(val code: String){
    // Guids
    EUserGuid("EUG"),
    /**
     * The codes in this group differ only in their middle letters, so each new abbreviation must
     * be checked against the others.
     */
    EUserCrashlyticsGuid("EUCG"),
    EUserAnalyticsGuid("EUAG"),
    EUserDbGuid("EUDG"),


    ELastRootScreenId("ELastRootScreenId"),
    EManageLangsScreenShowed("EMLSShowed"),
    ELangAvailableScreenShowed("ELAvOnSShowed"),

    EMaxTextSize("EMaxTextSize"),
    EShowSongPaused("EShowSongPaused"),
    EShowScrollSpeedButtons("EShowScrollSpeedButtons"),
    EHideActionBar("EHideActionBar"),
    EShouldDrawButtonsOnCanvas("EShouldDrawButtonsOnCanvas"),
    ETryToLayoutTextInColumns("ETryToLayoutTextInColumns"),
    ESongTextBold("ESongTextBold"),
    EShouldDrawNotesOnCanvas("EShouldDrawNotesOnCanvas"),

    EMetronomeEnabled("EMetronomeEnabled"),
    EMetronomeNeedSound("EMetronomeNeedSound"),
    EMetronomePeriod("EMetronomePeriod"),

    /**
     * These two codes differ by a single letter, so a one-letter edit to either would make the
     * keys share a code.
     */
    EAcceptedPrivacyPolicies("EAPPV"),
    EAcceptedAdsPrivacyPolicy("EAAPPV"),


    EDPadActions("EDPadActions"),
    EDPadDoubleActions("EDPadDoubleActions"),

    EDesign("EDesign"),
    ELettersScreenEnabled("ELettersScreenEnabled"),

    EMixModeEnabled("EMixModeEnabled"),
    EMyMixModeEnabled("EMyMixModeEnabled"),

    ENickanamesAllowed("ENickanamesAllowed"),
    EFavNickanamesAllowed("EFavNickanamesAllowed"),

    EAuthorsModeEnabled("EAuthorsModeEnabled"),
    EFavAuthorsModeEnabled("EFavAuthorsModeEnabled"),
    EMyAuthorsModeEnabled("EMyAuthorsModeEnabled"),
    EAppLanguage("EAppLanguage"),

    ESongTextSize("ESongTextSize"),
    EIsFixedSongTextSize("EIsFixedSongTextSize"),

    EUseBlankSongsScreenBackground("EUseBlankSongsScreenBackground"),
    EHideAccords("EHideAccords"),
    EShowAccordsLayouts("EShowAccordsLayouts"),
    EPrintAccordsLayouts("EPrintAccordsLayouts"),
    EPrintLayouts("EPrintLayouts"),

    /**
     * Unlike its neighbours, this code has no E prefix and is in lower camel case.
     */
    EDatabasePath("databasePath"),

    EAutoSearchAudioFiles("EAutoSearchAudioFiles"),
    EAudioFolderPath("EAudioFolderPath"),

    /**
     * Neither code follows the constant name's spelling, and neither has the E prefix.
     */
    EOldDropboxToken("dpbtkn"),
    EDropboxCredential("dpbcrd"),

    ELastAnalyticsPolicyDate("ELAPD"),

    ELastSyncTryingDate("ELastSyncTryingDate"),

    EInstallDate("EInstallDate"),
    EAppModuleVersion("EAppModuleVersion"),
    EDbModuleVersion("EDbModuleVersion"),

    /**
     * From here through EApperateAdShowDate, the codes are abbreviations rather than the constant
     * names.
     */
    EBillingVerificationDate("EBVD"),
    EBillingVerificationFailedCount("EBVFC"),
    EApperateAdShowDate("EAASD"),

    /**
     * The code is EAccordsType, a different word from the constant name, so a search for
     * EInstrument will not find the string.
     */
    EInstrument("EAccordsType"),
    ESongsLanguage("ESongsLanguage"),
    ESongsLanguageDirty("ESongsLanguageDirty"),

    EAuthorScrollPos("EAuthorScrollPos"),
    EMainSongListScrollPos("EMainSongListScrollPos"),
    EMainFavSongListScrollPos("EMainFavSongListScrollPos"),
    EMainMySongListScrollPos("EMainMySongListScrollPos"),
    EFavAuthorScrollPos("EFavAuthorScrollPos"),
    EMyAuthorScrollPos("EMyAuthorScrollPos"),
    EHiddenAuthorScrollPos("EHiddenAuthorScrollPos"),

    EIsAbusiveAllowed("EIsAbusiveAllowed"),
    EUserNotation("EUserNotation"),


    ERateDialogDate("ERateDialogDate"),
    EExpireDialogDate("EExpireDialogDate"),
    /**
     * This dialog key uses a shortened code, while the dialog keys around it repeat their names in
     * full.
     */
    EBillingSdkServicesDialogDate("EBSSSDialogDate"),
    ENeedRateDialog("ENeedRateDialog"),
    EFacebookDialogDate("EFacebookDialogDate"),
    ENewsDialogDate("ENewsDialogDate"),
    EDbOutdatedDialogTime("EDbOutdatedDialogTime"),
    EDbOutdatedReminder("EDbOutdatedReminder"),
    ENeedFacebookDialog("ENeedFacebookDialog"),
    ESyncDialogDate("ESyncDialogDate"),
    ENeedSyncDbDialog("ENeedSyncDbDialog"),

    // FTS index
    EIsFtsTableStale("EIsFtsTableStale"),
    ECanUseFts("ECanUseFts"),

    EAppStartCount("EAppStartCount"),

    /**
     * These five free-usage counters all use abbreviated codes.
     */
    EGoogleDriveFeatureFreeUsagesCount("EGDFFUC"),
    EDropboxFeatureFreeUsagesCount("EDBFFUC"),
    EPrintFeatureFreeUsagesCount("EPFFUC"),
    ESharePlaylistsFeatureFreeUsagesCount("ESPFFUC"),
    EDisableAdsFeatureForFreeUsagesCount("EDAFFFUC"),

    EHelpToTranslate("EHelpToTranslate"),
    EInfoScreen("EInfoScreen"),
    EDPadKeysScreen("EDPadKeysScreen"),
    EAboutLibrariesScreen("EAboutLibrariesScreen"),
    EInviteFriend("EInviteFriend"),
    EDisableAds("EDisableAds"),
    EInAppFeatures("EInAppFeatures"),
    ESyncData("ESyncData"),
    ESyncSongs("ESyncSongs"),
    ESyncAccords("ESyncAccords"),
    /**
     * The code is ESyncPlaylists, which does not match the constant name ESyncExtData.
     */
    ESyncExtData("ESyncPlaylists"),
    ESyncMySongs("ESyncMySongs"),
    EEmailForSync("EEmailForSync"),
    /**
     * Both server URL keys use short codes rather than their names.
     */
    ESongServerUrl("ESSURL"),
    EBillingServerUrl("EBSURL"),
    EBackup("EBackup"),
    ERestore("ERestore"),

    ELastInterstitialAdShowingDate("ELIASD"),
    /**
     * The codes EClickCount, EClickCount2 and EOpenCount2 do not match the constant names, so the
     * names alone do not show which key is which.
     */
    EAdsClickCount("EClickCount"),
    EFullscreenAdsClickCount("EClickCount2"),
    EFullscreenAdsShowedCount("EOpenCount2"),

    // Special offer
    ESpecialOfferDialogDate("ESpecialOfferDialogDate"),
    ESpecialOfferCode("ESOC"),

    EUseLogfile("EUseLogfile"),
    EUseLogfileTime("EUseLogfileTime"),

    EUseCustomFont("EUseCustomFont"),
    EQuickEditSongAllowed("EQuickEditSongAllowed"),
    ESpeedButtonsSwapped("ESpeedButtonsSwapped"),
    ELargePauseButtonAllowed("ELargePauseButtonAllowed"),


    EGoogleAccount("EGoogleAcc"),

    /**
     * This key and the four start-time keys below it use short codes.
     */
    EDisableAdsStartTime("EDAST"),

    // with startTime
    EEnablePrintFeatureStartTime("EPFST"),
    EEnableSharePlaylistsFeatureStartTime("ESPFST"),
    EEnableGoogleDriveFeatureStartTime("EGDFST"),
    EEnableDropboxFeatureStartTime("EDBFST"),


    EFirebaseAccount("EFirebaseAcc"),
    EFacebookAccount("EFacebookAcc"),

    EAudioAutoplay("EAudioAutoplay"),

    ECrashlyticsEnabled("ECrashlyticsEnabled"),


    // folders
    EFoldersSectionEnabled("EFoldSectEn"),

    /**
     * The code EAAISS differs from EAASD, used by EApperateAdShowDate, by one inserted letter.
     */
    EApperateAdInShowState("EAAISS"),

    // crackers
    EBlockCrackedVersions("EBCV"),

    // Share
    EShareItems("EShareItems"),
    EShareType("EShareType"),

    // Rewarded ad
    ELastRewardedFactoryNum("ELRFN"),

    // ADS
    EAdKeywords("EAKWDS"),
    /**
     * All four ad keys here use abbreviated codes.
     */
    EAdStat("EASTAT"),
    EAdsPriorityList("EAPL"),
    EShouldUseStrictAdShowMode("ESUSASM"),
    ECanReuseYandexBannerOnOtherActivity("ECRYBOOA"),

    // Info
    EHelpToTranslateUrl("HTTURL"),

    // BILLING
    EBillingSdkStatus("RSBSCS"),

    // RuStore
    ERuStorePurchasesData("RSPRD"),
    /**
     * This code is its sibling's code with a trailing S, so the two keys stay distinct only by
     * that letter.
     */
    ERuStorePurchasesDataSent("RSPRDS"),

    // Deprecated

    EKeyVolUpDeprecated("EKeyVolUp1"),
    EKeyVolDownDeprecated("EKeyVolDown1"),
    EKeyAirTurnLeftDeprecated("EKeyAirTurnLeft1"),
    EKeyAirTurnRightDeprecated("EKeyAirTurnRight1"),
    EKeyAirTurnUpDeprecated("EKeyAirTurnUp1"),
    EKeyAirTurnDownDeprecated("EKeyAirTurnDown1"),

    EKeyVolUp2Deprecated("EKeyVolUp2"),
    EKeyVolDown2Deprecated("EKeyVolDown2"),
    EKeyAirTurnLeft2Deprecated("EKeyAirTurnLeft2"),
    EKeyAirTurnRight2Deprecated("EKeyAirTurnRight2"),
    EKeyAirTurnUp2Deprecated("EKeyAirTurnUp2"),
    EKeyAirTurnDown2Deprecated("EKeyAirTurnDown2");




    companion object;

}
// SETTINGS
