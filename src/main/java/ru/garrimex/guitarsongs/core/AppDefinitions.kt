package ru.garrimex.guitarsongs.core

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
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
import ru.garrimex.guitarsongs.core.model.ConnectionFactory
import ru.garrimex.guitarsongs.model.AudioPlayerFactory
import ru.garrimex.guitarsongs.core.screens.base.interactors.ExportInteractor
import ru.garrimex.guitarsongs.core.screens.interactors.ShareInteractor
import ru.garrimex.guitarsongs.core.screens.base.routers.FileRouter
import ru.garrimex.guitarsongs.core.screens.songtext.SongTextRouter
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.*
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.*
import ru.garrimex.guitarsongs.core.screens.songcomments.SongCommentsPresenter
import ru.garrimex.guitarsongs.core.screens.general.presenters.ParentActionPresenter
import ru.garrimex.guitarsongs.core.screens.base.interactors.SongFolderInteractor
import ru.garrimex.guitarsongs.core.screens.interactors.FavoriteInteractorImpl
import ru.garrimex.guitarsongs.core.screens.salist.interactors.SongDuplicateInteractor
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenInteractor
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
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
    val module = module {
        single { AndroidPlatform(androidContext()) } binds arrayOf(DeviceEnvironment::class, ContextHolder::class)
        single<Localizer> { ContextLocalizer(androidContext()) }
        singleOf(::RoutingLogger) { bind<Logger>() }
        single<FileResolver> { AssetFileSource(get(), get()) }
        single<CallFactory> { NetworkClient(androidContext(), get()) }
        single { PreferenceStore(get(), null) }
        single { AppSettings(get(), get()) } bind Settings::class
        single { DbThreadHolder(get(), get(), get(), get(), false) }
        single { BillingStorage(get(), get(), get()) } bind ProductStateStore::class
        single<ColorScheme> { ThemeImageSource(androidContext()) }
        single { NetworkMonitor(androidContext()) } bind StateObservable::class
        single<TimerFactory> { DefaultTimerFactory.INSTANCE }
        single { PolicyStorage(get(), get()) }
        // Consent changes reach PolicyConsentManager through the controller's listener.
        single<AdController> { ConsentAdsManager(get()) { } }
        single {
            AdsInteractor(get(), get(), get(), get(), get()) { screen ->
                AdManager.initialize(screen, get(), get(), AdNetworkFactory.createAdNetworks(get(), get(), get()))
            }
        }

        single(definition = AnalyticsSingleton()) bind AnalyticsLogger::class
        single(definition = AppSignatureInfoSingleton())
        single(definition = BaseScreenSingleton()) bind ScreenDataInteractor::class
        single(definition = BroadcastSingleton())
        single(definition = ConcurrencySingleton())
        single(definition = DbActionModelSingleton())
        single(definition = DelegatesSingleton()) bind BillingInteractor::class
        single(definition = GraphicsCacheSingleton())
        single(definition = PlatformSingleton()) bind TextCodec::class
        single(definition = PolicyConsentManagerSingleton())
        single(definition = Sha256EncoderSingleton())
        single(definition = SongsModelSingleton())
        single(definition = TaskManagerSingleton()) bind TaskListener::class
        single(definition = UtilsSingleton()) bind Cipher::class

        factory(definition = ConcurrencyFactory())
        factory(definition = MainScreenFactory())
        factory(definition = TaskFactory())
        factory(definition = TaskManagerFactory())

        viewModelOf(::ActivityScopeViewModel)

        // The tasks TaskManager builds, one per task scope, with the arguments it passes.
        scope<ScopeHolder> {
            scoped<Scope> { this }
            scoped { (dao: SongRepository, songGuid: Guid, name: String, text: String) -> ComplainTask(this, dao, songGuid, name, text) }
            scoped { (dao: SongRepository, langId: Int) -> LanguageSyncTask(this, dao, langId) }
            scoped { (dao: SongRepository, langId: Int) -> RemoveLanguageTask(this, dao, langId) }
            scoped { (dao: SongRepository, authors: List<GsAuthor>) -> AuthorsSyncTask(this, dao, authors) }
            scoped<ImportTask> { (dao: SongRepository, name: String?, path: String, folderId: Int) -> FileImportTask(this, dao, name, path, folderId) }
            scoped<ExportTask> { (dao: SongRepository, path: String, items: SongListKey, type: SongSourceType) -> ShareTask(this, dao, path, items, type) }
            scoped { (dao: SongRepository, path: String, version: Int) -> BackupDbTask(this, dao, path, version) }
            scoped { (dao: SongRepository, path: String) -> RestoreDbTask(this, dao, path) }
            scoped { (dao: SongRepository) -> ClearDbTask(this, dao) }
            scoped { (dao: SongRepository) -> PurgeSongsTask(this, dao) }
            scoped { (dao: SongRepository) -> ClearDataTask(this, dao) }
            scoped { (dao: SongRepository) -> DeleteAccountTask(this, dao) }
            scoped { (dao: SongRepository, songId: Int) -> SongFetchTask(this, dao, songId) }
            scoped { (dao: SongRepository) -> AccordsImportTask(this, get(), dao) }
            scoped { (dao: SongRepository) -> RebuildFtsTask(this, dao) }
            scoped { (dao: SongRepository) -> DropFtsTask(this, dao) }
        }

        scope<KoinScopeHolder> {
            scoped(definition = AccordListScopedB())
            scoped(definition = SongTextLayoutScopedB())
        }

        scope<MainViewModel> {
            // Definitions built with the scope itself as an argument take it from here.
            scoped<Scope> { this }
            scoped(definition = AccordListScopedA())
            scoped(definition = SongTextLayoutScopedA())
            scoped(definition = SearchScoped())
            scoped(definition = InteractorScoped())
            scoped { PermissionRequester() } binds arrayOf(RuntimePermissionRequester::class)
            scoped { AdsBackPresenter(this, get()) }
            scoped<MainRouter> { AppRouter(AdGatedNavigator(get(), !get<DeviceEnvironment>().isPremium)) }
            scoped { (screenModule: MainViewModel) -> MainModule(this, screenModule, get()) }
            scoped { (screenModule: MainViewModel) -> AdSession(this, screenModule) }
            scoped { (screenModule: MainViewModel) -> DbInitScreenModule(this, screenModule, get()) }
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
            factory { (screenModule: MainViewModel, args: IntentBundle) -> GuidListPresenterFactory(this, screenModule, args).also { declare(it.state) } }
            factory { (screenModule: MainViewModel) -> SongPropFactory(this, screenModule) }
            scoped { (screenModule: MainViewModel) -> SongEditScreenPresenter(this, screenModule, get(), get()) }
            // region Reading: the song pager and the song-text screen's presenters, one set per page
            scoped { SongTextRouter(get(), get()) }
            scoped { ParentActionPresenter(this, get()) }
            factory { SongPagerPresenter(this, get()) }
            factory {
                val page = get<SongTextPresenterFactory.State>().position
                SongDataByGuidInteractor(this, get<GuidListPresenterFactory.State>().guidList[page])
            }
            factory<SongTextPlaybackInteractor> { (path: String) -> SongFileInteractor(this, path) }
            factory { SongTextActionsInteractor(this) }
            factory { (interactor: PlaybackInteractor) -> SongTextPresenter7(this, interactor, get()) }
            factory<SongTextRenderPresenter> { SongTextPresenterImpl(this, get(), get(), get()) }
            factory<SongTextMeasurePresenter> { PdfSongPager() }
            factory { SongTextScreenPresenter2(this) }
            factory { FullscreenPresenter(this) }
            factory { KeepScreenOnPresenter(this) }
            factory { (interactor: PlaybackInteractor, actions: SongTextActionsInteractor?) -> SongTitlePresenter(this, interactor, actions) }
            factory { (interactor: PlaybackInteractor, actions: SongTextActionsInteractor?) -> TransposePresenter(this, interactor, actions) }
            factory { (interactor: PlaybackInteractor, actions: SongTextActionsInteractor?) -> SongTextZoomPresenter(this, interactor, actions) }
            factory { (interactor: PlaybackInteractor, actions: SongTextActionsInteractor?) -> SongTextPresenter4(this, get(), interactor, actions) }
            factory { (interactor: PlaybackInteractor) -> SongTextPresenter3(this, interactor) }
            factory { (interactor: PlaybackInteractor) -> SongCommentsPresenter(this, interactor, get<MainRouter>()) }
            factory { (interactor: PlaybackInteractor) -> MetronomePresenter(this, interactor, get()) }
            factory { (interactor: PlaybackInteractor) -> SongInfoPresenter(this, interactor, get<SongTextRouter>()) }
            factory { (interactor: PlaybackInteractor) -> SongDataListInteractor(interactor) }
            factory { (interactor: PlaybackInteractor) -> SongTextAddToPlaylistPresenter(this, interactor, SongFolderInteractor(this)) }
            factory { (interactor: PlaybackInteractor) -> FavouritePresenter(this, interactor, FavoriteInteractorImpl(this)) }
            factory { (interactor: PlaybackInteractor) -> SongTextPresenter2(this, interactor, get<SongTextActionsInteractor>(), get<SongTextRouter>()) }
            factory { (interactor: PlaybackInteractor) -> SongSharePresenter(this, interactor) }
            factory { (interactor: PlaybackInteractor) -> SongComplainPresenter(this, interactor, get<SongTextRouter>()) }
            factory { (interactor: PlaybackInteractor) -> SongEditPresenter(this, interactor, SongDuplicateInteractor(this), get<SongTextRouter>()) }
            factory { (interactor: PlaybackInteractor) -> SongTextPresenter5(this, interactor, get<SongTextRouter>()) }
            factory<AudioPlayerInteractor> { SongTextPlayerInteractor(this) }
            factory { (interactor: PlaybackInteractor) -> SongTextPresenter(this, interactor, AudioLinkInteractor(this), get()) }
            factory<SongTextScreenPresenter> { DpadKeyDelegate(this, get(), get()) }
            scoped<SongTextSectionsPresenter> { SongPrintInteractor(this) }
            factory<SongTextBasePresenter> { (items: ScreenInteractor, list: SectionedList?) -> SongPrintDelegate(this, list, items, get(), get()) }
            scoped<ExportInteractor> { ShareInteractor(this) }
            scoped<FileRouter> { get<MainRouter>() }
            scoped<ConnectionFactory> { AudioPlayerFactory(get()) }
            // endregion
            scoped { DirectoryInteractor(this) }
            scoped<LanguageListInteractor> { LangListInteractorImpl(this) }
            factory { (screenModule: MainViewModel) -> LangListModule(this, screenModule) }
            factory { (screenModule: MainViewModel) -> FolderListScreen(this, screenModule, get()) }
            factory { (screenModule: MainViewModel) -> PlaylistScreen(this, screenModule, get()) }
            factory { (screenModule: MainViewModel) -> FileManagerScreen2(this, screenModule) }
            factory { (path: String, name: String, mimeType: String?) -> FileManagerScreen(this, path, name, mimeType) }
            factory<ScreenSongTextInteractor> { (path: String) -> FileBrowserInteractor(this, path) }
            factory { (pickType: PickerType, interactor: SongTextInteractor) ->
                FileManagerPresenter(this, pickType, interactor, get<RuntimePermissionRequester>(), get<MainRouter>())
            }
            factory { (path: String) -> DirectoryListInteractor(this, path) }
            factory { (interactor: DirectoryListInteractor) -> FolderListPresenter2(this, interactor, get<MainRouter>()) }
        }
    }
}
