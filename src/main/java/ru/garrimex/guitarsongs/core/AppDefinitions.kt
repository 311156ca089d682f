/*
 * Declares the app's Koin module. App-wide services are singles, created once per container on
 * first request, and per-call objects are factories. Separate scopes, keyed by ScopeHolder,
 * KoinScopeHolder and MainViewModel, give each task, holder or view model its own instances.
 * Definitions that destructure parameters expect callers to pass them through parametersOf in the
 * same order and with the same types. Scoped objects such as the router and the edit states are
 * shared by everything resolved in the same scope.
 */
package ru.garrimex.guitarsongs.core

import android.view.ContextThemeWrapper
import ru.garrimex.guitarsongs.core.theme.PreferencesThemeManager
import ru.garrimex.guitarsongs.core.theme.ThemeProvider
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module
import ru.garrimex.guitarsongs.activities.main.ActivityScopeViewModel
import ru.garrimex.guitarsongs.activities.main.AppRouter
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.localizer.ContextLocalizer
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.RoutingLogger
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.CallFactory
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.model.concurrency.DbThreadHolder
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdsBackPresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.dbinit.DbInitScreenModule
import ru.garrimex.guitarsongs.core.screens.base.routers.PickerType
import ru.garrimex.guitarsongs.core.screens.filemanager.FileManagerPresenter
import ru.garrimex.guitarsongs.core.screens.filemanager.FileManagerScreen
import ru.garrimex.guitarsongs.core.screens.filemanager.FileManagerScreen2
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenSongTextInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongTextInteractor
import ru.garrimex.guitarsongs.screens.songtext.interactors.FileBrowserInteractor
import ru.garrimex.guitarsongs.core.screens.folderlist.FolderListScreen
import ru.garrimex.guitarsongs.core.screens.folderlist.interactors.DirectoryListInteractor
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.FolderListPresenter2
import ru.garrimex.guitarsongs.core.screens.general.interactors.DirectoryInteractor
import ru.garrimex.guitarsongs.core.screens.langlist.LangListModule
import ru.garrimex.guitarsongs.core.screens.main.AdSession
import ru.garrimex.guitarsongs.core.screens.main.KoinScopeHolder
import ru.garrimex.guitarsongs.core.screens.main.MainModule
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.taskmanager.ScopeHolder
import ru.garrimex.guitarsongs.core.model.taskmanager.TaskListener
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.PurgeSongsTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.AccordsImportTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.AuthorsSyncTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.BackupDbTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.ClearDataTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.ClearDbTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.ComplainTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.DeleteAccountTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.DropFtsTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.ExportTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.ImportTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.LanguageSyncTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.RebuildFtsTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.RemoveLanguageTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.RestoreDbTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.SongFetchTask
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.entities.SongSourceType
import ru.garrimex.guitarsongs.taskmanager.tasks.ShareTask
import ru.garrimex.guitarsongs.taskmanager.tasks.ImportTask as FileImportTask
import ru.garrimex.guitarsongs.core.screens.langlist.LanguageListInteractor
import ru.garrimex.guitarsongs.core.screens.langlist.LangListInteractorImpl
import ru.garrimex.guitarsongs.ads.AdManager
import ru.garrimex.guitarsongs.ads.AdNetworkFactory
import ru.garrimex.guitarsongs.core.utils.TimerFactory
import ru.garrimex.guitarsongs.core.utils.DefaultTimerFactory
import ru.garrimex.guitarsongs.core.model.PolicyStorage
import ru.garrimex.guitarsongs.core.ads.AdController
import ru.garrimex.guitarsongs.ads.ConsentAdsManager
import ru.garrimex.guitarsongs.billing.BillingStorage
import ru.garrimex.guitarsongs.billing.ProductStateStore
import ru.garrimex.guitarsongs.core.screens.base.ColorScheme
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenDataInteractor
import ru.garrimex.guitarsongs.screens.base.ThemeImageSource
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor
import ru.garrimex.platform.NetworkMonitor
import ru.garrimex.platform.TextCodec
import ru.garrimex.guitarsongs.core.utils.Cipher
import ru.garrimex.platform.StateObservable
import ru.garrimex.guitarsongs.core.screens.interactors.AdsInteractor
import ru.garrimex.guitarsongs.core.screens.userlist.UserListFactory
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.screens.songtext.GuidListPresenterFactory
import ru.garrimex.guitarsongs.core.screens.songtext.SongTextPresenterFactory
import ru.garrimex.guitarsongs.core.screens.accordlist.AccordListModule
import ru.garrimex.guitarsongs.core.screens.songprop.SongPropFactory
import ru.garrimex.guitarsongs.core.screens.songedit.SongEditScreenPresenter
import ru.garrimex.guitarsongs.core.screens.general.GeneralScreenComponent
import ru.garrimex.guitarsongs.core.screens.playlist.PlaylistScreen
import ru.garrimex.guitarsongs.core.screens.settings.SettingsPresenterProvider
import ru.garrimex.guitarsongs.core.screens.authorlist.AuthorListPresenterFactory
import ru.garrimex.guitarsongs.core.screens.letters.LettersModule
import ru.garrimex.guitarsongs.core.screens.salist.SaListScreen
import ru.garrimex.guitarsongs.core.screens.search.SearchScreenModule
import ru.garrimex.guitarsongs.core.screens.songcomments.SongCommentsScreenFactory
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.core.utils.PermissionRequester as RuntimePermissionRequester
import ru.garrimex.guitarsongs.model.NetworkClient
import ru.garrimex.guitarsongs.platform.AndroidPlatform
import ru.garrimex.guitarsongs.platform.PermissionRequester
import ru.garrimex.guitarsongs.pref.PreferenceStore
import ru.garrimex.guitarsongs.screens.main.AdGatedNavigator
import ru.garrimex.io.AssetFileSource
import ru.garrimex.io.FileResolver
import ru.garrimex.platform.ContextHolder
import ru.garrimex.dropbox.CloudStorage
import ru.garrimex.dropbox.DropboxStorage
import ru.garrimex.googlesdk.GoogleDriveStorage
import ru.garrimex.googlesdk.GoogleSdkService
import ru.garrimex.guitarsongs.activities.engmenu.FeedbackSender
import ru.garrimex.guitarsongs.core.screens.general.GeneralScreenViewModel
import ru.garrimex.guitarsongs.core.screens.general.presenters.ClearDbDialogPresenter
import ru.garrimex.guitarsongs.core.screens.general.presenters.DatabaseImportPresenter
import ru.garrimex.guitarsongs.core.screens.general.presenters.FaqPresenter
import ru.garrimex.guitarsongs.core.screens.general.presenters.ParentActionPresenter
import ru.garrimex.guitarsongs.core.screens.policy.PolicyAcceptRequestViewModel
import ru.garrimex.guitarsongs.core.screens.policy.PolicyPresenter as PolicyScreenPresenter
import ru.garrimex.guitarsongs.core.screens.purchase.PurchaseConfirmViewModel
import ru.garrimex.guitarsongs.core.screens.settings.AccountSyncPresenter
import ru.garrimex.guitarsongs.core.screens.settings.BackupPresenter
import ru.garrimex.guitarsongs.core.screens.settings.KeyBindingsPresenter
import ru.garrimex.guitarsongs.core.screens.settings.PremiumFeaturesPresenter
import ru.garrimex.guitarsongs.core.screens.settings.SettingsPresenter3
import ru.garrimex.guitarsongs.core.screens.settings.SettingsPresenter4
import ru.garrimex.guitarsongs.core.screens.settings.SyncSettingsPresenter
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.qualifier
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.LibrarySection
import ru.garrimex.guitarsongs.core.entities.SongOwnership
import ru.garrimex.guitarsongs.core.screens.authorlist.AuthorListRouter
import ru.garrimex.guitarsongs.core.screens.authorlist.FavAuthorListNavigator
import ru.garrimex.guitarsongs.core.screens.authorlist.MainAuthorListNavigator
import ru.garrimex.guitarsongs.core.screens.authorlist.MyAuthorListNavigator
import ru.garrimex.guitarsongs.core.screens.authorlist.NoOpAuthorListNavigator
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.AuthorListInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.AuthorPathsImportInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.AuthorPathsInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.FavAuthorInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.HiddenAuthorInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.LetterBucketInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.MainAuthorInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.MyAuthorInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.presenters.AddAuthorPresenter
import ru.garrimex.guitarsongs.core.screens.authorlist.presenters.AuthorListPresenter
import ru.garrimex.guitarsongs.core.screens.authorlist.presenters.AuthorListPresenter3
import ru.garrimex.guitarsongs.core.screens.authorlist.presenters.AuthorTypePresenter
import ru.garrimex.guitarsongs.core.screens.authorlist.presenters.EditAuthorPresenter
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.interactors.BulkInteractor
import ru.garrimex.guitarsongs.core.screens.base.interactors.ExportInteractor
import ru.garrimex.guitarsongs.core.screens.base.interactors.FavoriteSongMoveInteractor
import ru.garrimex.guitarsongs.core.screens.base.interactors.SongCopyInteractor
import ru.garrimex.guitarsongs.core.screens.base.interactors.SongMoveInteractor
import ru.garrimex.guitarsongs.core.screens.base.interactors.SongRemoveInteractor
import ru.garrimex.guitarsongs.core.screens.base.interactors.SongsInteractor
import ru.garrimex.guitarsongs.core.screens.base.interactors.AuthorSongsInteractor as BulkSongsInteractor
import ru.garrimex.guitarsongs.core.screens.base.interactors.SongFolderInteractor as PlaylistSongsInteractor
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.accordlist.AccordImageFactory
import ru.garrimex.guitarsongs.core.utils.SongTextLayout
import ru.garrimex.guitarsongs.converters.PdfPrinter
import ru.garrimex.guitarsongs.core.utils.Chord
import ru.garrimex.guitarsongs.core.screens.base.presenters.FilePickerPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListCompleter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListMapper
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.RouterPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.SyncPresenter
import ru.garrimex.guitarsongs.core.screens.base.interactors.MessageInteractor
import ru.garrimex.guitarsongs.core.screens.base.routers.FileRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.TabType
import ru.garrimex.guitarsongs.core.screens.delegates.AuthorLinkPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.AuthorPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.GoToAuthorDelegate
import ru.garrimex.guitarsongs.core.screens.delegates.HelpPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.HiddenAuthorsPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.InvokeCallback
import ru.garrimex.guitarsongs.core.screens.delegates.LanguageListPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.LifecycleCallbacks
import ru.garrimex.guitarsongs.core.screens.delegates.Loadable
import ru.garrimex.guitarsongs.core.screens.delegates.MainRouterDelegate
import ru.garrimex.guitarsongs.core.screens.delegates.Refreshable
import ru.garrimex.guitarsongs.core.screens.delegates.SelectionDelegate
import ru.garrimex.guitarsongs.core.screens.delegates.SelectionDelegate2
import ru.garrimex.guitarsongs.core.screens.delegates.SongItemDelegate
import ru.garrimex.guitarsongs.core.screens.delegates.SongListPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.UrlDelegate
import ru.garrimex.guitarsongs.core.screens.delegates.ViewSettingsPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.ViewSettingsPresenter2
import ru.garrimex.guitarsongs.core.screens.delegates.DisableAdsPresenter as DisableAdsDelegate
import ru.garrimex.guitarsongs.core.screens.delegates.SearchPresenter as SearchDelegate
import ru.garrimex.guitarsongs.core.screens.delegates.SettingsPresenter as FilesSettingsDelegate
import ru.garrimex.guitarsongs.core.screens.delegates.SharePresenter as ListSharePresenter
import ru.garrimex.guitarsongs.core.screens.interactors.FavoriteInteractorImpl
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenItemUpdater
import ru.garrimex.guitarsongs.core.screens.interactors.ShareInteractor
import ru.garrimex.guitarsongs.core.screens.langlist.LangListPresenter
import ru.garrimex.guitarsongs.core.screens.langlist.LangModifyInteractor
import ru.garrimex.guitarsongs.core.screens.letters.LetterListNavigator
import ru.garrimex.guitarsongs.core.screens.letters.LettersPresenter
import ru.garrimex.guitarsongs.core.screens.letters.LettersRouter
import ru.garrimex.guitarsongs.core.screens.letters.interactors.LettersInteractor
import ru.garrimex.guitarsongs.core.screens.letters.interactors.LettersInteractorImpl
import ru.garrimex.guitarsongs.core.screens.salist.interactors.AllSongsInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.AuthorTypeSongsInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.FavoriteSongListInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.LetterSongsInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.MainSongListInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.MySongListInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.SaListInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.SelectedSongsInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.SongDuplicateInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.SongsCatalogInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.UserSongsInteractor
import ru.garrimex.guitarsongs.core.screens.salist.presenters.AddSongPresenter
import ru.garrimex.guitarsongs.core.screens.salist.presenters.AuthorFilterPresenter
import ru.garrimex.guitarsongs.core.screens.salist.presenters.EditSongPresenter
import ru.garrimex.guitarsongs.core.screens.salist.presenters.SaListDiffPresenter
import ru.garrimex.guitarsongs.core.screens.salist.presenters.SaListPresenter2
import ru.garrimex.guitarsongs.core.screens.salist.presenters.SongListSelectionPresenter
import ru.garrimex.guitarsongs.core.screens.search.SearchInteractor
import ru.garrimex.guitarsongs.core.screens.search.SearchPresenter as SearchScreenPresenter
import ru.garrimex.guitarsongs.core.screens.userlist.UserListHost
import ru.garrimex.guitarsongs.core.screens.userlist.UserListInteractorImpl
import ru.garrimex.guitarsongs.core.screens.userlist.UserListPresenter
import ru.garrimex.guitarsongs.core.screens.userlist.UserSelectionListener
import ru.garrimex.guitarsongs.core.screens.letters.LettersModule.ListType as LettersListType
import ru.garrimex.guitarsongs.core.screens.delegates.DataSourceItemDelegate
import ru.garrimex.guitarsongs.core.screens.delegates.DisableAdsPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.SearchPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.SharePresenter
import ru.garrimex.guitarsongs.core.screens.general.presenters.FeedbackInteractor
import ru.garrimex.guitarsongs.core.screens.accordlist.AccordListViewModel
import ru.garrimex.guitarsongs.core.screens.accordlist.interactors.AccordListInteractor
import ru.garrimex.guitarsongs.core.screens.accordlist.interactors.ChordAccordInteractor
import ru.garrimex.guitarsongs.core.screens.accordlist.interactors.FamilyAccordInteractorImpl
import ru.garrimex.guitarsongs.core.screens.accordlist.presenters.AccordFamilyPresenter
import ru.garrimex.guitarsongs.core.screens.accordlist.presenters.ChordAccordsPresenter
import ru.garrimex.guitarsongs.core.screens.accordlist.presenters.InstrumentChooserPresenter
import ru.garrimex.guitarsongs.core.screens.accordlist.presenters.TuningAccordsPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.VirtualRouter
import ru.garrimex.guitarsongs.core.screens.folderlist.interactors.FolderListInteractor
import ru.garrimex.guitarsongs.core.screens.folderlist.interactors.NonVirtualFoldersInteractor
import ru.garrimex.guitarsongs.core.screens.folderlist.interactors.VirtualFoldersInteractor
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.AddFolderPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.AddVirtualFolderPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.DuplicateFolderPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.EditFolderPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.FolderListPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.FolderSharePresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.interactors.FolderListDataSource
import ru.garrimex.guitarsongs.core.screens.folderlist.FolderListRouter
import ru.garrimex.guitarsongs.core.screens.playlist.interactors.FolderInteractor as PlaylistInteractor
import ru.garrimex.guitarsongs.core.screens.playlist.interactors.FolderLoader
import ru.garrimex.guitarsongs.core.screens.playlist.presenters.PlaylistPresenter2
import ru.garrimex.guitarsongs.core.screens.playlist.presenters.PlaylistPresenter3
import ru.garrimex.guitarsongs.core.screens.playlist.presenters.SortedDataSource
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongTitlesInteractor
import ru.garrimex.guitarsongs.core.screens.songedit.SongEditFormPresenter
import ru.garrimex.guitarsongs.core.screens.songedit.SongEditInteractor
import ru.garrimex.guitarsongs.core.screens.songedit.SongEditRouter
import ru.garrimex.guitarsongs.core.screens.songedit.SongTextUndoPresenter
import ru.garrimex.guitarsongs.core.screens.songprop.SongPropInteractor
import ru.garrimex.guitarsongs.core.screens.songprop.SongPropPresenter
import ru.garrimex.guitarsongs.core.screens.songprop.SongPropRouter
import ru.garrimex.guitarsongs.core.screens.folderlist.PlaylistRouter as FoldersRouter
import ru.garrimex.guitarsongs.core.screens.playlist.PlaylistRouter
import ru.garrimex.guitarsongs.core.model.ConnectionFactory
import ru.garrimex.guitarsongs.model.AudioPlayerFactory
import ru.garrimex.guitarsongs.core.screens.songtext.SongTextRouter
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.*
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.*
import ru.garrimex.guitarsongs.core.screens.songcomments.SongCommentsPresenter
import ru.garrimex.guitarsongs.core.screens.songcomments.SongCommentsInteractor
import ru.garrimex.guitarsongs.core.screens.songcomments.CommentsListPresenter
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongDataInteractor
import ru.garrimex.guitarsongs.core.screens.general.presenters.SendPresenter
import ru.garrimex.guitarsongs.audio.AudioPlayer
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenInteractor
import ru.garrimex.guitarsongs.screens.songtext.interactors.SongFileInteractor
import ru.garrimex.guitarsongs.screens.songtext.interactors.SongTextPlayerInteractor
import ru.garrimex.guitarsongs.screens.songtext.interactors.SongPrintInteractor
import ru.garrimex.guitarsongs.screens.songtext.delegates.DpadKeyDelegate
import ru.garrimex.guitarsongs.screens.songtext.delegates.SongPrintDelegate

/**
 * The app's own definitions, next to AppModules, CoreModule and GoogleSdkComponent. App-wide
 * services are singles; each activity's view model (MainViewModel) owns a scope, linked to the
 * scope of the activity's KoinScopeHolder, that holds its presenter, router and screen modules.
 */
object AppDefinitions {
    /**
     * The module only records definitions. Singles are built lazily, the first time something asks
     * for them, unless a definition asks for eager creation.
     */
    val module = module {
        // One AndroidPlatform instance answers requests for AndroidPlatform, DeviceEnvironment and
        // ContextHolder, so all three share its state.
        single { AndroidPlatform(androidContext()) } binds arrayOf(DeviceEnvironment::class, ContextHolder::class)
        // Built on the application context given to Koin, so the localizer does not hold any
        // activity.
        single<Localizer> { ContextLocalizer(androidContext()) }
        // The logger comes with its file sinks (gs_log.txt as the stored choice says, gs_log_err.txt).
        single { RoutingLogger().also { get<AppSettings>().reinitLogger(it, null) } } bind Logger::class
        // Both constructor arguments are resolved by their declared types from other definitions
        // in this container.
        single<FileResolver> { AssetFileSource(get(), get()) }
        single<CallFactory> { NetworkClient(androidContext(), get()) }
        single { PreferenceStore(get(), null) }
        // The same AppSettings instance is served for Settings, so code typed against either
        // interface reads and writes one object, including the ad rotation index kept by
        // AdLoader2.
        single { AppSettings(get(), get()) } bind Settings::class
        // The four dependencies are resolved by type, and every caller shares this one
        // DbThreadHolder for the life of the container.
        single { DbThreadHolder(get(), get(), get(), get(), false) }
        // Requests for ProductStateStore get this same BillingStorage instance.
        single { BillingStorage(get(), get(), get()) } bind ProductStateStore::class
        // The application context carries no theme of its own: the images come from the manifest's.
        single<ColorScheme> { ThemeImageSource(ContextThemeWrapper(androidContext(), androidContext().applicationInfo.theme)) }
        // Code that observes a StateObservable gets this network monitor.
        single { NetworkMonitor(androidContext()) } bind StateObservable::class
        // This hands out the existing DefaultTimerFactory.INSTANCE rather than building one, so
        // the container and direct users of INSTANCE share a single factory.
        single<TimerFactory> { DefaultTimerFactory.INSTANCE }
        single { PolicyStorage(get(), get()) }
        // Consent changes reach PolicyConsentManager through the controller's listener.
        single<AdController> { ConsentAdsManager(get()) { } }
        single {
            // The lambda is a callback that AdsInteractor keeps. The get() calls inside it run
            // only when it is invoked, and each invocation builds a new list of networks through
            // AdNetworkFactory before calling AdManager.initialize with the given screen.
            AdsInteractor(get(), get(), get(), get(), get()) { screen ->
                AdManager.initialize(screen, get(), get(), AdNetworkFactory.createAdNetworks(get(), get(), get()))
            }
        }

        // These singles take their definition lambdas from objects instantiated here. A bind adds
        // the named interface as a second key for the same instance, so AnalyticsLogger and the
        // singleton's own type resolve to one object.
        single(definition = AnalyticsSingleton()) bind AnalyticsLogger::class
        single(definition = AppSignatureInfoSingleton())
        single(definition = BaseScreenSingleton()) bind ScreenDataInteractor::class
        single(definition = BroadcastSingleton())
        single(definition = ConcurrencySingleton())
        single(definition = DbActionModelSingleton())
        // BillingInteractor is served by the instance this definition builds.
        single(definition = DelegatesSingleton()) bind BillingInteractor::class
        single(definition = GraphicsCacheSingleton())
        // TextCodec is served by the platform single.
        single(definition = PlatformSingleton()) bind TextCodec::class
        single(definition = PolicyConsentManagerSingleton())
        single(definition = Sha256EncoderSingleton())
        single(definition = SongsModelSingleton())
        // Requests for TaskListener get the task manager single.
        single(definition = TaskManagerSingleton()) bind TaskListener::class
        // Requests for Cipher get the utils single.
        single(definition = UtilsSingleton()) bind Cipher::class

        // Factory definitions taken from objects; every get builds a new instance.
        factory(definition = ConcurrencyFactory())
        factory(definition = MainScreenFactory())
        factory(definition = TaskFactory())
        factory(definition = TaskManagerFactory())

        // viewModelOf builds ActivityScopeViewModel through its constructor reference, resolving
        // each constructor parameter with get(). The instance then lives as long as its
        // ViewModelStoreOwner.
        viewModelOf(::ActivityScopeViewModel)

        // Server: sync, account, backup, maintenance, settings, information, consent
        single { FeedbackSender(get(), get(), get()) }
        // Requests for CloudStorage get this Dropbox-backed single.
        single { DropboxStorage(get(), get()) } bind CloudStorage::class
        // Requests for GoogleSdkService get the Google Drive storage single.
        single<GoogleSdkService> { GoogleDriveStorage(get(), get()) }

        // The tasks TaskManager builds, one per task scope, with the arguments it passes.
        // Editing: the chord info screen's theme.
        single<ThemeProvider> { PreferencesThemeManager(get()) }
        // Reading: the PDF writer of shared songs (ShareTask in its task scope) and of printed ones.
        factory { PdfPrinter(get(), SongTextLayout(AccordImageFactory(get(), get()), get()), get()) }

        // Each ScopeHolder opens its own scope, and scoped definitions are cached per scope. The
        // parameters passed on the first get in a scope therefore decide the task, and a second
        // get of the same type in that scope returns the cached task whatever parameters it
        // carries.
        scope<ScopeHolder> {
            // Lets the task scope be injected as Scope into definitions resolved within it.
            scoped<Scope> { this }
            // Parameters are destructured by position and cast to the declared types. parametersOf
            // must list the repository, the song Guid, the name and the text in this order, or the
            // cast fails when the task is resolved.
            scoped { (dao: SongRepository, songGuid: Guid, name: String, text: String) -> ComplainTask(this, dao, songGuid, name, text) }
            // LanguageSyncTask and RemoveLanguageTask take the same repository and Int pair, but
            // each is keyed by its own class, so they can live in one scope.
            scoped { (dao: SongRepository, langId: Int) -> LanguageSyncTask(this, dao, langId) }
            scoped { (dao: SongRepository, langId: Int) -> RemoveLanguageTask(this, dao, langId) }
            scoped { (dao: SongRepository, authors: List<GsAuthor>) -> AuthorsSyncTask(this, dao, authors) }
            // Registered under ImportTask, though the instance built is the taskmanager.tasks
            // ImportTask aliased as FileImportTask. name may be null, and folderId is an Int.
            scoped<ImportTask> { (dao: SongRepository, name: String?, path: String, folderId: Int) -> FileImportTask(this, dao, name, path, folderId) }
            // Requests for ExportTask get a ShareTask. The song list key and the source type are
            // passed after the path.
            scoped<ExportTask> { (dao: SongRepository, path: String, items: SongListKey, type: SongSourceType) -> ShareTask(this, dao, path, items, type) }
            // version is passed through unchanged to the backup task.
            scoped { (dao: SongRepository, path: String, version: Int) -> BackupDbTask(this, dao, path, version) }
            scoped { (dao: SongRepository, path: String) -> RestoreDbTask(this, dao, path) }
            scoped { (dao: SongRepository) -> ClearDbTask(this, dao) }
            scoped { (dao: SongRepository) -> PurgeSongsTask(this, dao) }
            scoped { (dao: SongRepository) -> ClearDataTask(this, dao) }
            scoped { (dao: SongRepository) -> DeleteAccountTask(this, dao) }
            scoped { (dao: SongRepository, songId: Int) -> SongFetchTask(this, dao, songId) }
            // Unlike the other tasks, AccordsImportTask also resolves a dependency by type from
            // the container, between the scope and the repository.
            scoped { (dao: SongRepository) -> AccordsImportTask(this, get(), dao) }
            scoped { (dao: SongRepository) -> RebuildFtsTask(this, dao) }
            scoped { (dao: SongRepository) -> DropFtsTask(this, dao) }
        }

        // Definitions built from the B objects. Each KoinScopeHolder scope gets its own instances.
        scope<KoinScopeHolder> {
            scoped(definition = AccordListScopedB())
            scoped(definition = SongTextLayoutScopedB())
        }

        // One scope per MainViewModel. Everything scoped here is built once per view model and
        // dropped with that scope.
        scope<MainViewModel> {
            // Definitions built with the scope itself as an argument take it from here.
            scoped<Scope> { this }
            // The A objects fill this scope alongside the B objects of the holder scope.
            scoped(definition = AccordListScopedA())
            scoped(definition = SongTextLayoutScopedA())
            scoped(definition = SearchScoped())
            scoped(definition = InteractorScoped())
            // One requester per view-model scope, also keyed as RuntimePermissionRequester.
            // FileManagerPresenter asks for it under that key and so gets this scope's instance.
            scoped { PermissionRequester() } binds arrayOf(RuntimePermissionRequester::class)
            // Scoped, so every screen in one view model shares a single back presenter.
            scoped { AdsBackPresenter(this, get()) }
            // The ad-gate flag is computed when the router is first built in a scope: isPremium is
            // read once and its negation is passed as a plain Boolean. For example, isPremium
            // false passes true.
            scoped<MainRouter> { AppRouter(AdGatedNavigator(get(), !get<DeviceEnvironment>().isPremium)) } binds
                // The same AppRouter instance also answers SongEditRouter, SongPropRouter and
                // MainRouterDelegate.
                arrayOf(SongEditRouter::class, SongPropRouter::class, MainRouterDelegate::class)
            // MainModule, AdSession and DbInitScreenModule are scoped, so each keeps the
            // MainViewModel passed on its first get in this scope.
            scoped { (screenModule: MainViewModel) -> MainModule(this, screenModule, get()) }
            scoped { (screenModule: MainViewModel) -> AdSession(this, screenModule) }
            scoped { (screenModule: MainViewModel) -> DbInitScreenModule(this, screenModule, get()) }
            // From here on the screen components are factories: every get builds a new one, given
            // this scope and the view model passed as a parameter.
            factory { (screenModule: MainViewModel) -> SettingsPresenterProvider(this, screenModule) }
            factory { (screenModule: MainViewModel) -> GeneralScreenComponent(this, screenModule) }
            factory { (screenModule: MainViewModel) -> SaListScreen(this, screenModule, get(), get()) }
            factory { (screenModule: MainViewModel) -> AuthorListPresenterFactory(this, screenModule, get(), get()) }
            factory { (screenModule: MainViewModel) -> SearchScreenModule(this, screenModule, get()) }
            factory { (screenModule: MainViewModel) -> SongCommentsScreenFactory(this, screenModule) }
            factory { (screenModule: MainViewModel) -> LettersModule(this, screenModule) }
            factory { (screenModule: MainViewModel) -> AccordListModule(this, screenModule) }
            factory { (screenModule: MainViewModel) -> UserListFactory(this, screenModule) }
            // Reading: each screen's state joins the scope, where the song-text definitions read it.
            factory { (screenModule: MainViewModel, args: IntentBundle) -> SongTextPresenterFactory(this, screenModule, args).also { declare(it.state) } }
            // declare replaces an instance of the same type already in the scope, so the state of
            // the most recently built factory is the one read by definitions that ask for it.
            factory { (screenModule: MainViewModel, args: IntentBundle) -> GuidListPresenterFactory(this, screenModule, args).also { declare(it.state) } }
            factory { (screenModule: MainViewModel) -> SongPropFactory(this, screenModule) }
            scoped { (screenModule: MainViewModel) -> SongEditScreenPresenter(this, screenModule, get(), get()) }
            // region Reading: the song pager and the song-text screen's presenters, one set per page
            scoped { SongTextRouter(get(), get()) }
            factory { SongPagerPresenter(this, get()) }
            factory {
                // Reads the page position from the declared SongTextPresenterFactory.State and
                // takes that Guid from the declared GuidListPresenterFactory.State. Both factories
                // must already have run in this scope, and the position must be an index into
                // guidList. Example: position 2 with three Guids takes the third; with two Guids
                // the lookup throws.
                val page = get<SongTextPresenterFactory.State>().position
                SongDataByGuidInteractor(this, get<GuidListPresenterFactory.State>().guidList[page])
            }
            // Requests for SongTextPlaybackInteractor get a file-based interactor for the path
            // passed in.
            factory<SongTextPlaybackInteractor> { (path: String) -> SongFileInteractor(this, path) }
            // A factory, so every get builds a separate actions interactor.
            factory { SongTextActionsInteractor(this) }
            // The caller passes the page's PlaybackInteractor, and this is how the presenters
            // built for one page come to share it.
            factory { (interactor: PlaybackInteractor) -> SongTextPresenter7(this, interactor, get()) }
            factory<SongTextRenderPresenter> { SongTextPresenterImpl(this, get(), get(), get()) }
            // Requests for SongTextMeasurePresenter get a new PdfSongPager, built with no
            // dependencies.
            factory<SongTextMeasurePresenter> { PdfSongPager() }
            factory { SongTextScreenPresenter2(this) }
            factory { FullscreenPresenter(this) }
            factory { KeepScreenOnPresenter(this) }
            // The actions parameter is nullable, so callers may pass null in the second position.
            factory { (interactor: PlaybackInteractor, actions: SongTextActionsInteractor?) -> SongTitlePresenter(this, interactor, actions) }
            factory { (interactor: PlaybackInteractor, actions: SongTextActionsInteractor?) -> TransposePresenter(this, interactor, actions) }
            factory { (interactor: PlaybackInteractor, actions: SongTextActionsInteractor?) -> SongTextZoomPresenter(this, interactor, actions) }
            factory { (interactor: PlaybackInteractor, actions: SongTextActionsInteractor?) -> SongTextPresenter4(this, get(), interactor, actions) }
            factory { (interactor: PlaybackInteractor) -> SongTextPresenter3(this, interactor) }
            factory { (interactor: PlaybackInteractor) -> SongCommentsPresenter(this, interactor, get<MainRouter>()) }
            factory { (interactor: PlaybackInteractor) -> MetronomePresenter(this, interactor, get()) }
            factory { (interactor: PlaybackInteractor) -> SongInfoPresenter(this, interactor, get<SongTextRouter>()) }
            factory { (interactor: PlaybackInteractor) -> SongDataListInteractor(interactor) }
            // The playlist interactor is constructed directly rather than through get, so each
            // presenter gets its own.
            factory { (interactor: PlaybackInteractor) -> SongTextAddToPlaylistPresenter(this, interactor, PlaylistSongsInteractor(this)) }
            // The favourite interactor is likewise built per presenter.
            factory { (interactor: PlaybackInteractor) -> FavouritePresenter(this, interactor, FavoriteInteractorImpl(this)) }
            // The actions interactor is resolved through get; because it is a factory, this
            // presenter receives a new one and not the one passed to SongTitlePresenter.
            factory { (interactor: PlaybackInteractor) -> SongTextPresenter2(this, interactor, get<SongTextActionsInteractor>(), get<SongTextRouter>()) }
            factory { (interactor: PlaybackInteractor) -> SongSharePresenter(this, interactor) }
            factory { (interactor: PlaybackInteractor) -> SongComplainPresenter(this, interactor, get<SongTextRouter>()) }
            // SongDuplicateInteractor is built inline for each edit presenter.
            factory { (interactor: PlaybackInteractor) -> SongEditPresenter(this, interactor, SongDuplicateInteractor(this), get<SongTextRouter>()) }
            factory { (interactor: PlaybackInteractor) -> SongTextPresenter5(this, interactor, get<SongTextRouter>()) }
            // Requests for AudioPlayerInteractor get the song-text player interactor.
            factory<AudioPlayerInteractor> { SongTextPlayerInteractor(this) }
            // A new AudioPlayer on each get; two dependencies are resolved by type.
            factory { AudioPlayer(this, get(), get()) }
            // The comments screen and the complaint form.
            factory { (sa: SongAuthor) -> SongDataInteractor(this, sa) }
            // The comments interactor is built for the SongAuthor passed in.
            factory { (sa: SongAuthor) -> SongCommentsInteractor(this, sa) }
            // The caller hands in the SongCommentsInteractor, so the list and the interactor work
            // on the same song.
            factory { (i: SongCommentsInteractor) -> CommentsListPresenter(this, i, get()) }
            factory { FeedbackInteractor(this, get()) }
            factory { SendPresenter(this, get(), get(), get<MainRouter>()) }
            factory { (interactor: PlaybackInteractor) -> SongTextPresenter(this, interactor, AudioLinkInteractor(this), get()) }
            // Requests for SongTextScreenPresenter get the D-pad key delegate.
            factory<SongTextScreenPresenter> { DpadKeyDelegate(this, get(), get()) }
            // SongPrintInteractor is scoped under SongTextSectionsPresenter, so there is one per
            // view-model scope, unlike the factories around it.
            scoped<SongTextSectionsPresenter> { SongPrintInteractor(this) }
            // Four dependencies are resolved by type, and the song list is passed by the caller.
            factory { (songs: List<SongAuthor>) -> SongPrintInteractor.PrintAdapter(get(), get(), get(), get(), songs) }
            // parametersOf must give the interactor first and the nullable list second. The
            // constructor takes them in the other order, list before items.
            factory<SongTextBasePresenter> { (items: ScreenInteractor, list: SectionedList?) -> SongPrintDelegate(this, list, items, get(), get()) }
            // One ShareInteractor per scope answers ExportInteractor.
            scoped<ExportInteractor> { ShareInteractor(this) }
            // Requests for ConnectionFactory get a single AudioPlayerFactory per scope.
            scoped<ConnectionFactory> { AudioPlayerFactory(get()) }
            // endregion
            scoped { DirectoryInteractor(this) }
            // One language-list interactor per view-model scope.
            scoped<LanguageListInteractor> { LangListInteractorImpl(this) }
            factory { (screenModule: MainViewModel) -> LangListModule(this, screenModule) }
            factory { (screenModule: MainViewModel) -> FolderListScreen(this, screenModule, get()) }
            factory { (screenModule: MainViewModel) -> PlaylistScreen(this, screenModule, get()) }
            factory { (screenModule: MainViewModel) -> FileManagerScreen2(this, screenModule) }
            // mimeType may be null; path and name may not.
            factory { (path: String, name: String, mimeType: String?) -> FileManagerScreen(this, path, name, mimeType) }
            // Requests for ScreenSongTextInteractor get a file browser interactor for the path
            // passed in.
            factory<ScreenSongTextInteractor> { (path: String) -> FileBrowserInteractor(this, path) }
            // The picker type and interactor come from the caller. The permission requester and
            // the router are this scope's shared instances.
            factory { (pickType: PickerType, interactor: SongTextInteractor) ->
                FileManagerPresenter(this, pickType, interactor, get<RuntimePermissionRequester>(), get<MainRouter>())
            }
            factory { (path: String) -> DirectoryListInteractor(this, path) }
            // The caller passes the directory interactor, built with its own path.
            factory { (interactor: DirectoryListInteractor) -> FolderListPresenter2(this, interactor, get<MainRouter>()) }

            // Server: settings sections, information, maintenance and policy screens
            scoped { ParentActionPresenter(this, get()) }
            factory { SettingsPresenter3(this, get<MainRouter>()) }
            factory { SettingsPresenter4(this, get(), get<MainRouter>()) }
            factory { SyncSettingsPresenter(this, get<MainRouter>()) }
            factory { KeyBindingsPresenter(this) }
            // Ten constructor arguments: everything apart from the scope and the explicit
            // MainRouter is resolved by type, in constructor order.
            factory { AccountSyncPresenter(this, get(), get(), get(), get(), get(), get(), get(), get<MainRouter>(), get()) }
            factory { BackupPresenter(this, get(), get(), get(), get(), get(), get(), get(), get(), get<MainRouter>()) }
            factory { PremiumFeaturesPresenter(this, get(), get(), get(), get<MainRouter>(), get(), get(), get()) }
            // Whether import is enabled is decided by the caller and passed as a parameter.
            factory { (enabled: Boolean) -> DatabaseImportPresenter(this, get<MainRouter>(), get(), enabled) }
            // closeOnSuccess is passed by the caller.
            factory { (closeOnSuccess: Boolean) -> ClearDbDialogPresenter(this, get(), closeOnSuccess) }
            factory { FaqPresenter(this) }
            // Despite its name, a new GeneralScreenViewModel is built on every get; it is not a
            // Koin view model.
            factory { GeneralScreenViewModel(this, get(), get(), get(), get(), get(), get()) }
            factory { PolicyScreenPresenter(this, get(), get(), get<MainRouter>()) }
            factory { PolicyAcceptRequestViewModel(this, get(), get(), get<MainRouter>()) }
            factory { PurchaseConfirmViewModel(this, get(), get(), get<MainRouter>()) }
        }
        // Browsing: drawer lists, authors, song lists, letters, search, languages, top users.
        scope<MainViewModel> {
            // The parts of the activity's router that the screens ask for by their own names.
            scoped<InvokeCallback> { get<MainRouter>() }
            // Each of these keys returns the scope's single MainRouter, so screens asking for any
            // of them reach the same router. This compiles only because MainRouter is each of
            // these types.
            scoped<Refreshable> { get<MainRouter>() }
            scoped<Loadable> { get<MainRouter>() }
            scoped<LifecycleCallbacks> { get<MainRouter>() }
            scoped<MainRouterDelegate> { get<MainRouter>() }
            scoped<FileRouter> { get<MainRouter>() }
            scoped<UserSelectionListener> { get<MainRouter>() }

            // Author lists: one interactor per list, the navigators open an author's songs.
            factory { MainAuthorInteractor(this) }
            factory { FavAuthorInteractor(this) }
            factory { MyAuthorInteractor(this) }
            factory { HiddenAuthorInteractor(this) }
            // The letter comes as a parameter; the second argument is resolved by type.
            factory { (letter: Char) -> LetterBucketInteractor(this, get(), letter) }
            factory { AuthorPathsInteractor(this) }
            factory { AuthorPathsImportInteractor(this) }
            // The navigator is built around a dependency resolved by type.
            factory { FavAuthorListNavigator(get()) }
            // Registers one AuthorListPresenter factory per TabType entry, keyed by that entry as
            // qualifier. Callers must ask with the qualifier and pass an interactor and a router.
            // Main, My and Hidden are declared again further down with concrete parameter types.
            for (type in TabType.entries) {
                factory(qualifier(type)) { (interactor: AuthorListInteractor, router: AuthorListRouter) ->
                    AuthorListPresenter(this, interactor, router)
                }
            }
            // An extra qualifier for subset lists, taking the same two parameters.
            factory(qualifier("Subset")) { (interactor: AuthorListInteractor, router: AuthorListRouter) ->
                AuthorListPresenter(this, interactor, router)
            }
            factory { (dataSource: SectionedList) -> EditAuthorPresenter(this, dataSource) }
            // The library section is passed after the data source.
            factory { (dataSource: SectionedList, section: LibrarySection) -> AuthorTypePresenter(this, dataSource, section) }
            factory { (dataSource: SectionedList) -> AuthorListPresenter3(this, dataSource) }

            // Interactors the list delegates act through.
            factory { SongRemoveInteractor(this) }
            factory { SongMoveInteractor(this) }
            factory { FavoriteSongMoveInteractor(this) }
            factory { SongCopyInteractor(this) }
            factory { SongDuplicateInteractor(this) }
            // This is salist's SongFolderInteractor, a different class from the base.interactors
            // SongFolderInteractor aliased here as PlaylistSongsInteractor.
            factory { ru.garrimex.guitarsongs.core.screens.salist.interactors.SongFolderInteractor(this) }
            // BulkSongsInteractor is the alias of base.interactors.AuthorSongsInteractor.
            factory<BulkInteractor> { BulkSongsInteractor(this) }
            // Requests for SongsInteractor get the base SongFolderInteractor.
            factory<SongsInteractor> { PlaylistSongsInteractor(this) }
            // Requests for ScreenItemUpdater get a favourites interactor.
            factory<ScreenItemUpdater> { FavoriteInteractorImpl(this) }
            // ExportInteractor was declared scoped in the block above. Koin keys both by type and
            // scope, so when overriding is allowed the declaration read last is the one in force.
            factory<ExportInteractor> { ShareInteractor(this) }

            // Delegates shared by the list screens; the list they act on comes as a parameter.
            factory { SearchDelegate(this) }
            factory { ViewSettingsPresenter(this, get()) }
            factory { ViewSettingsPresenter2(this, get()) }
            factory { FilesSettingsDelegate(this, get()) }
            factory { LanguageListPresenter(this, get(), get()) }
            factory { DisableAdsDelegate(this, get()) }
            factory { AuthorPresenter(this) }
            factory { GoToAuthorDelegate(this) }
            factory { AddSongPresenter(this, get()) }
            // The router is passed by the caller; the other dependency is resolved by type.
            factory { (router: RouterPresenter) -> AuthorFilterPresenter(this, get(), router) }
            // The list key tells the share presenter which songs to act on.
            factory { (key: SongListKey) -> ListSharePresenter(this, key) }
            // The cast to ListCompleter<Any> changes only the static type. Generics are erased, so
            // a completer of any element type passes, and a mismatch would surface only where an
            // item is used.
            @Suppress("UNCHECKED_CAST")
            factory { (title: String, dataSource: SectionedList, completer: ListCompleter<*>) ->
                ListPresenter(this, title, dataSource, completer as ListCompleter<Any>)
            }
            // SelectionDelegate and SelectionDelegate2 take the same data source and resolve their
            // third argument by type.
            factory { (dataSource: SectionedList) -> SelectionDelegate(this, dataSource, get()) }
            factory { (dataSource: SectionedList) -> SelectionDelegate2(this, dataSource, get()) }
            factory { (dataSource: SectionedList) -> AuthorLinkPresenter(this, dataSource) }
            factory { (dataSource: SectionedList) -> SaListDiffPresenter(this, dataSource) }
            factory { (dataSource: SectionedList) -> EditSongPresenter(this, dataSource, get(), get()) }
            factory { (dataSource: SectionedList) -> UrlDelegate(this, dataSource, get()) }
            // These two take an ItemList, not a SectionedList.
            factory { (dataSource: ItemList) -> SongListPresenter(this, dataSource) }
            factory { (dataSource: ItemList) -> SongItemDelegate(this, dataSource, get()) }
            // folder is nullable here, so callers may pass null for a list that is not tied to a
            // folder.
            factory { (dataSource: SectionedList, folder: GsFolder?) ->
                SongListSelectionPresenter(this, dataSource, folder, get())
            }

            // Song lists.
            factory { MainSongListInteractor(this) }
            factory { MySongListInteractor(this) }
            factory { FavoriteSongListInteractor(this) }
            factory { SongsCatalogInteractor(this) }
            factory { SelectedSongsInteractor(this) }
            factory { AllSongsInteractor(this) }
            // The author name comes first, then the ownership source.
            factory { (name: String, source: SongOwnership) -> AuthorTypeSongsInteractor(this, name, source) }
            // This is salist's AuthorSongsInteractor, distinct from the base one aliased as
            // BulkSongsInteractor.
            factory { (name: String) -> ru.garrimex.guitarsongs.core.screens.salist.interactors.AuthorSongsInteractor(this, name) }
            factory { (name: String) -> UserSongsInteractor(this, name) }
            // The letter is passed by the caller; the second argument is resolved by type.
            factory { (letter: Char) -> LetterSongsInteractor(this, get(), letter) }
            // The caller picks which list interactor the presenter shows.
            factory { (interactor: SaListInteractor) -> SaListPresenter2(this, interactor, get()) }

            // Letters, search, languages, top users.
            factory<LettersInteractor> { (type: LettersListType) -> LettersInteractorImpl(this, type) }
            // The router is built for the same list type parameter.
            factory<LettersRouter> { (type: LettersListType) -> LetterListNavigator(get(), type) }
            // The router is resolved with the interactor's own type, so both sides agree on the
            // list. The parameter must be a LettersInteractorImpl, since it is destructured as
            // that class.
            factory { (interactor: LettersInteractorImpl) ->
                LettersPresenter(this, interactor, get { parametersOf(interactor.type) })
            }
            // The search interactor comes from the caller.
            factory { (interactor: SearchInteractor) -> SearchScreenPresenter(this, interactor, get()) }
            factory { LangModifyInteractor(this) }
            factory { LangListPresenter(this, get(), get()) }
            // Requests for UserListHost get a new UserListInteractorImpl.
            factory<UserListHost> { UserListInteractorImpl(this) }
            // A factory, so each presenter resolves its own new host through get.
            factory { UserListPresenter(this, get()) }
            // Editing: authors (My and Hidden tabs), song editor, song properties, playlists and
            // folders, file import, chords.
            // The Main tab hides catalogue authors and copies them to my songs.
            scoped { MainAuthorInteractor(this) }
            // The Main tab's navigator is built around a dependency resolved by type.
            factory { MainAuthorListNavigator(get()) }
            // Keyed by TabType.Main with concrete parameter types. The caller passes a
            // MainAuthorInteractor and a MainAuthorListNavigator, and a wrong type fails at the
            // destructuring cast.
            factory(qualifier(TabType.Main)) { (i: MainAuthorInteractor, n: MainAuthorListNavigator) -> AuthorListPresenter(this, i, n) }
            // The router is requested explicitly as MainRouter, the scope's shared AppRouter.
            factory { ViewSettingsPresenter(this, get<MainRouter>()) }
            factory { HiddenAuthorsPresenter(this, get()) }
            factory { HelpPresenter(this, get()) }
            factory { LanguageListPresenter(this, get(), get<MainRouter>()) }
            // The bulk interactor is built inline, so each delegate gets its own.
            factory { (ds: SectionedList) -> SelectionDelegate(this, ds, BulkSongsInteractor(this)) }
            // From here these interactors are scoped, so definitions in one view-model scope that
            // ask for them share one instance.
            scoped { MyAuthorInteractor(this) }
            scoped { HiddenAuthorInteractor(this) }
            scoped { AuthorPathsImportInteractor(this) }
            scoped { MySongListInteractor(this) }
            scoped { SongRemoveInteractor(this) }
            factory { MyAuthorListNavigator(get()) }
            factory { NoOpAuthorListNavigator(get()) }
            // My uses its scoped interactor type and its own navigator.
            factory(qualifier(TabType.My)) { (i: MyAuthorInteractor, n: MyAuthorListNavigator) -> AuthorListPresenter(this, i, n) }
            // Hidden pairs its interactor with NoOpAuthorListNavigator, whose own code decides
            // what opening an author does.
            factory(qualifier(TabType.Hidden)) { (i: HiddenAuthorInteractor, n: NoOpAuthorListNavigator) -> AuthorListPresenter(this, i, n) }
            factory { ViewSettingsPresenter2(this, get<MainRouter>()) }
            factory { SearchPresenter(this) }
            factory { AddAuthorPresenter(this) }
            factory { (ds: SectionedList) -> EditAuthorPresenter(this, ds) }
            // A list's sync delegate hears the sync messages on its own; the scope's channel stays
            // with the activity's SyncPresenter, which shows them.
            factory { SyncPresenter(this, MessageInteractor(this, get())) }
            @Suppress("UNCHECKED_CAST")
            factory { (title: String, ds: SectionedList, completer: ListCompleter<*>) -> ListPresenter(this, title, ds, completer as ListCompleter<Any>) }
            // The mapper and router are supplied by the caller.
            factory { (mapper: ListMapper, router: RouterPresenter) -> FilePickerPresenter(this, mapper, router) }
            factory { (ds: SectionedList, section: LibrarySection) -> AuthorTypePresenter(this, ds, section) }
            // One instance per get, reachable both as the delegates' SharePresenter and as the
            // base presenters' SharePresenter interface.
            factory { (key: SongListKey) -> SharePresenter(this, key) } bind ru.garrimex.guitarsongs.core.screens.base.presenters.SharePresenter::class
            factory { (ds: ItemList) -> SongListPresenter(this, ds) }
            factory { (ds: SectionedList) -> AuthorListPresenter3(this, ds) }
            factory { ParentActionPresenter(this, get()) }
            factory { DisableAdsPresenter(this, get()) }
            // Any definition in this scope that asks for SongEditState gets this one instance,
            // kept until the view-model scope closes.
            scoped { SongEditInteractor.SongEditState() }
            // The feedback state is scoped in the same way; its dependency is resolved by type
            // once, on first use.
            scoped { FeedbackInteractor.State(get()) }
            factory { SongEditInteractor(this, get()) }
            factory { SongEditFormPresenter(this, get(), get(), get()) }
            factory { SongTextUndoPresenter(this, get(), get()) }
            factory { (sa: SongAuthor) -> SongPropInteractor(this, sa) }
            // The caller passes the interactor built for the song's SongAuthor.
            factory { (i: SongPropInteractor) -> SongPropPresenter(this, get(), i) }
            // Also keyed as folderlist's FolderInteractor, which is a different type from
            // playlist's FolderInteractor aliased here as PlaylistInteractor.
            factory { FolderListInteractor(this) } bind ru.garrimex.guitarsongs.core.screens.folderlist.interactors.FolderInteractor::class
            factory { NonVirtualFoldersInteractor(this) }
            factory { VirtualFoldersInteractor(this) }
            factory { FoldersRouter(get()) }
            factory { VirtualRouter(get()) }
            factory { PlaylistRouter(get()) }
            // The data source and router are chosen by the caller, for example the non-virtual
            // source with FoldersRouter.
            factory { (source: FolderListDataSource, router: FolderListRouter) -> FolderListPresenter(this, source, router) }
            factory { AddFolderPresenter(this, get()) }
            factory { (ds: SectionedList) -> EditFolderPresenter(this, get(), ds) }
            factory { (ds: SectionedList) -> DuplicateFolderPresenter(this, get(), ds) }
            factory { (ds: SectionedList) -> FolderSharePresenter(this, ds) }
            // The router is requested explicitly as VirtualRouter; the other arguments are
            // resolved by type.
            factory { AddVirtualFolderPresenter(this, get(), get(), get<VirtualRouter>()) }
            factory { (folder: GsFolder) -> FolderLoader(this, folder) }
            factory { (folder: GsFolder) -> PlaylistInteractor(this, folder) }
            // The caller builds a FolderLoader for the folder first and passes it in.
            factory { (loader: FolderLoader) -> PlaylistPresenter2(this, loader, get()) }
            // The data source is wrapped without any scope dependency.
            factory { (ds: SectionedList) -> SortedDataSource(ds) }
            factory { (ds: SectionedList) -> DataSourceItemDelegate(this, ds, FavoriteInteractorImpl(this)) }
            factory { (ds: SectionedList) -> SaListDiffPresenter(this, ds) }
            factory { (ds: SectionedList) -> AuthorLinkPresenter(this, ds) }
            // folder is non-null here, unlike the nullable folder of the selection presenter
            // above, and the playlist interactor is built inline.
            factory { (ds: SectionedList, folder: GsFolder) -> SongListSelectionPresenter(this, ds, folder, PlaylistSongsInteractor(this)) }
            factory { (ds: SectionedList, i: PlaylistInteractor) -> PlaylistPresenter3(this, ds, i) }
            // Shares the loader passed in, so titles come from the same folder as the playlist
            // presenter's.
            factory { (loader: FolderLoader) -> SongTitlesInteractor(loader) }
            factory { ChordAccordsPresenter(this) }
            factory { InstrumentChooserPresenter(this) }
            // The chord list is passed by the caller.
            factory { (chords: List<Chord>) -> ChordAccordInteractor(this, chords) }
            factory { (i: ChordAccordInteractor) -> TuningAccordsPresenter(this, i) }
            // The family name is passed by the caller.
            factory { (name: String) -> FamilyAccordInteractorImpl(this, name) }
            factory { (i: AccordListInteractor) -> AccordFamilyPresenter(this, i) }
            // Built anew on each get, with four dependencies resolved by type.
            factory { AccordListViewModel(this, get(), get(), get(), get()) }
        }
    }
}
