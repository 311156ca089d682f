/*
 * Menu command identifiers for navigation, database tasks, sorting, scrolling, audio, display,
 * account and feature purchases. Each is a plain constant that carries no data.
 */
package ru.garrimex.guitarsongs.core.entities.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Back has ordinal 0 and BuyFullProFeature ordinal 92, so getEntries() holds 93 constants.
 * Inserting a constant before any existing one raises the ordinal of every later constant by one,
 * and anything that stores ordinals rather than names would then map to a different action.
 */
public enum MenuAction {
    Back,
    NavigationUp,
    QuitApp,
    DisableAds,
    ShowSyncTaskProgress,
    ClearDb,
    SyncWithServer,
    ChooseLanguage,
    ViewSettings,
    ShowHiddenAuthors,
    Help,
    ShareAll,
    ImportFromFile,
    Search,
    AddAuthor,
    AddSong,
    GoToAuthor,
    ChooseInstrument,
    AddVirtualFolder,
    AddPlFolder,
    EnterToSortMode,
    SaveSort,
    SortByAuthorName,
    SortBySongName,
    SortByRandom,
    ScrollSpeed,
    ScrollUp,
    ScrollDown,
    ScrollScreenUp,
    ScrollScreenDown,
    SpeedUp,
    SpeedDown,
    SwipePrev,
    SwipeNext,
    PauseScrolling,
    StartScrolling,
    RestartScrolling,
    RestartAudio,
    Transpose,
    AddToPlaylist,
    Information,
    Properties,
    MetronomeSettings,
    SearchOnYoutube,
    ChangeAudioLink,
    Save,
    Send,
    Undo,
    AppendToFav,
    RemoveFromFav,
    RateSong,
    ShareSong,
    ToggleShowHideChords,
    ShowAllChords,
    PlayAudio,
    StopAudio,
    Edit,
    Print,
    PostComplain,
    EnterFullscreen,
    ExitFullscreen,
    ArrowUp,
    ArrowDown,
    ZoomIn,
    ZoomOut,
    Accept,
    NewFolder,
    GoToSdCard,
    SignOut,
    BackupDb,
    RestoreDb,
    SignIn,
    ChangeSyncData,
    ChangeFtsUsageValue,
    ShowDbInfo,
    ShowDPadKeys,
    InviteFriend,
    AboutLibraries,
    ShowPremiumFeatures,
    ChooseDesign,
    SongSize,
    ChooseNotation,
    AutoSearchAudioFiles,
    AudioFolderPath,
    ShowAccordsLayouts,
    PrintAccordsLayouts,
    PrintLayouts,
    BuyDisableAdsFeature,
    BuyPrintFeature,
    BuySharePlaylistsFeature,
    BuyDropboxFeature,
    BuyGoogleDriveFeature,
    BuyFullProFeature;

    private static final EnumEntries<MenuAction> $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Returns the EnumEntries list built once at class load. Unlike values(), which clones its
     * array on each call, it returns the same immutable list every time, in declaration order.
     */
    public static EnumEntries<MenuAction> getEntries() {
        return $ENTRIES;
    }
}
