/*
 * Gives the app's screens access to the song database and keeps them up to date after changes.
 * Database work goes through ConcurrencyFactory onto a DbThreadHolder. Read calls return
 * observables, each tied to one change subject, and those subjects are fired when writes complete,
 * when background tasks finish and when settings change. A startup check reads song counts into an
 * InitState in dbState. Until that check has a result, reads stay on the default thread; after it,
 * they rotate over a small pool. Every call that changes data runs on the default thread.
 */
package ru.garrimex.guitarsongs.core.model

import org.koin.core.Koin
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.filterWith
import ru.garrimex.concurrency.mapWith
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.concurrency.observable.ObservableSubject
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.billing.ProductStateStore
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.broadcast.EventBroadcaster
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getAuthors
import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.GsNews
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongEditData
import ru.garrimex.guitarsongs.core.entities.SongOwnership
import ru.garrimex.guitarsongs.core.entities.enums.BackgroundTask
import ru.garrimex.guitarsongs.core.entities.enums.BillingServer
import ru.garrimex.guitarsongs.core.entities.enums.SettingKey
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.model.concurrency.DbThreadHolder
import ru.garrimex.guitarsongs.core.model.concurrency.NonDbExecutor
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.AccordFamilyLoader
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.AccordLookup
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.AuthorSongListLoader
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.AuthorTypeSongLoader
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.FavoriteAuthorSongsLoader
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.FavoriteAuthorsLoader
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.FavoriteSongsLoader
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.HiddenAuthorsLoader
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.MainSongsLoader
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.MyAuthorsLoader
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.MySongsLoader
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.SongAuthorListLoader
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.SongIdsLoader
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.SongSearch
import ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks.UserSongsLoader
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware

/**
 * Gets its database threads and the non-database executor from Koin. The constructor registers the
 * task and settings listeners and starts the startup check, so one instance should live for the
 * whole app.
 */
class SongsModel(
    private val gsContext: DeviceEnvironment,
    private val appPreferences: AppSettings,
    private val analytics: AnalyticsLogger,
    private val resultCache: ProductStateStore,
    broadcaster: EventBroadcaster
) : KoinAware
{
    // KoinAware is a Java interface, so its getKoin has no Kotlin default body to inherit.
    override fun getKoin(): Koin = KoinAware.KoinHelper.getKoin(this)

    // Sends each background task reported by the broadcaster to runTask, which turns it into
    // change notifications.
    private val taskListener: (BackgroundTask, IntentBundle) -> Unit = { task, data ->
        runTask(task, data)
    }

    // Stays empty until roundRobinThread is first called after the startup check; it then holds
    // exactly three threads.
    private val threadPool: MutableList<DbThreadHolder> = ArrayList()

    // Koin builds this holder with the parameter false and the pool holders with true; calls that
    // change data and a few reads use this one.
    private val defaultThread: DbThreadHolder = get { parametersOf(false) }

    private val executor: NonDbExecutor by inject()

    // Starts at -1 so that the first increment in roundRobinThread selects slot 0.
    private var threadIndex = -1

    // Holds the startup result. It reads Uninitialized while a check runs, and roundRobinThread
    // checks for that value.
    private val dbState = ObservableSubject<InitState>("dbst", InitState.Uninitialized)

    init {
        broadcaster.addTaskListener(taskListener)
    }

    // Each subject below is a change signal. A load observable created with one of them as its
    // trigger is tied to that subject, and setting the subject signals that observable.
    private val authorsChanged = ObservableSubject<Unit>("aacs")
    private val songsChanged = ObservableSubject<Unit>("sscs")
    private val songUpdates = ObservableSubject<Guid>("scs")
    private val authorUpdates = ObservableSubject<Guid>("acs")
    private val foldersChanged = ObservableSubject<Unit>("pfcs")
    private val favoriteFoldersChanged = ObservableSubject<Unit>("vfcs")
    private val tracksChanged = ObservableSubject<Unit>("ptcs")
    private val instrumentChanged = ObservableSubject<Unit>("instc")
    private val dbChanged = ObservableSubject<Unit>("dit")

    // An open error from the repository is rethrown, so the check fails. Otherwise the state
    // depends on two counts: if getSongCount(1) is positive the result is InitComplete. If it is
    // zero, getSongCount(0) decides: zero gives DbIsEmpty, and 5 gives MySongsOnly.
    private val initState = { dao: SongRepository ->
        dao.openError?.let { throw it }
        val state = if (dao.getSongCount(1) > 0) {
            InitState.InitComplete
        } else {
            if (dao.getSongCount(0) <= 0) {
                InitState.DbIsEmpty
            } else {
                InitState.MySongsOnly
            }
        }
        if (!appPreferences.isCrashlyticsEnabled) {
            try {
                appPreferences.isCrashlyticsEnabled = dao.getFavoriteFolders().isNotEmpty()
            } catch (e: Exception) {
                analytics.logException("CMA::onCreate", e)
            }
        }
        state
    }

    // Runs the check on defaultThread and is tied to dbChanged. The hooks publish the outcome: a
    // result goes to stateChanged, and an error is stored in dbState.
    private val initObservable: Observable<InitState> =
        ConcurrencyFactory.createArgObservable("id", defaultThread, dbChanged, { }) { _, dao ->
                initState(dao)
        }.onStart {
            // Resetting to Uninitialized also sends roundRobinThread back to defaultThread while
            // the check runs.
            dbState.set(InitState.Uninitialized)
        }.onNext {
            stateChanged(it)
        }.onError {
            dbState.setError(it)
        }

    // Kept in a field so the same listener instance is the one registered with the settings.
    private val preferenceListener = Settings2.Listener { key ->
        onPreferenceChanged(key)
    }

    init {
        // Both handlers are empty because the onNext and onError hooks above already deliver the
        // outcome into dbState.
        initObservable.subscribe({ }, { })
        appPreferences.addListener(preferenceListener)
    }

    // The sync email and user guid are cleared and the billing product is removed at once. The
    // database is cleared later on defaultThread, and the author and song lists are signalled only
    // after that finishes.
    fun resetState() {
        appPreferences.emailForSync = ""
        appPreferences.userDbGuid = ""
        resultCache.removeProduct(BillingServer.GsBillingServer)
        ConcurrencyFactory.createCompletable(defaultThread, Unit) { _, dao ->
            dao.clearAll()
        }.subscribe {
            notifyAuthorsAndSongs()
        }
    }

    private fun runTask(task: BackgroundTask, data: IntentBundle) {
        when (task) {
            BackgroundTask.RestoreAuthors -> {
                // Authors without a guid are skipped. Each author that has one gets its own update
                // signal before the lists are signalled.
                data.getAuthors().forEach { author ->
                    author.guid?.let { authorUpdates.set(it) }
                }
                notifyAuthorsAndSongs()
            }
            BackgroundTask.SyncWithServer -> {
                notifyAuthorsAndSongs()
            }
            BackgroundTask.ClearDb,
            BackgroundTask.CleanDb,
            BackgroundTask.RestoreDb -> {
                // A failed check (an open error) ended the state check; it listens again, so a
                // database made good (Clear recreates it) is checked anew.
                if (initObservable.isDisposed()) initObservable.subscribe({ }, { })
                // Setting dbChanged reruns the startup check, and its onNext hook then signals
                // every list.
                notifyChanged(dbChanged)
            }
            // A file import can add songs, folders and folder contents, so all four related
            // signals are fired.
            BackgroundTask.ImportFromFile -> {
                notifyAuthorsAndSongs()
                notifyChanged(foldersChanged)
                notifyChanged(tracksChanged)
            }

            else -> {}
        }
    }

    // Fires the author list first, then the song list.
    private fun notifyAuthorsAndSongs() {
        notifyChanged(authorsChanged)
        notifyChanged(songsChanged)
    }

    // Favorite folders and plain folders have separate signals, so only the matching list reloads.
    fun notifyFolderChanged(favorite: Boolean) {
        if (favorite) {
            notifyChanged(favoriteFoldersChanged)
        } else {
            notifyChanged(foldersChanged)
        }
    }

    fun notifyTracksChanged() {
        notifyChanged(tracksChanged)
    }

    private fun notifyChanged(subj: ObservableSubject<Unit>) {
        subj.set(Unit)
    }

    // Publishes the new state, then signals the five list subjects. The per-item update subjects
    // and instrumentChanged are not touched.
    private fun stateChanged(it: InitState) {
        dbState.set(it)
        notifyChanged(authorsChanged)
        notifyChanged(songsChanged)
        notifyChanged(foldersChanged)
        notifyChanged(favoriteFoldersChanged)
        notifyChanged(tracksChanged)
    }

    // Only an instrument change matters here. The accord loaders are tied to instrumentChanged, so
    // they reload.
    private fun onPreferenceChanged(key: SettingKey) {
        when (key) {
            SettingKey.EInstrument -> {
                notifyChanged(instrumentChanged)
            }
            else -> {}
        }
    }

    // Spreads reads over a lazily created pool of three threads once the database is initialized
    fun roundRobinThread(): DbThreadHolder {
        // Both while the check is Uninitialized and when getLanguage2() returns "ios", every
        // caller gets defaultThread and the pool is never created.
        if ((dbState.value == InitState.Uninitialized) || gsContext.getLanguage2() == "ios") {
            return defaultThread
        }
        if (threadPool.size == 0) {
            analytics.logMessage("Create threads")
            threadPool.add(createThread())
            threadPool.add(createThread())
            threadPool.add(createThread())
        }
        // With three threads the index runs -1→0, then 1, 2, 0, 1, and so on.
        threadIndex = (threadIndex + 1) % threadPool.size
        return threadPool[threadIndex]
    }

    private fun createThread(): DbThreadHolder = get { parametersOf(true) }

    fun getNonDbExecutor(): NonDbExecutor {
        return executor
    }

    fun getSongUpdates() = songUpdates
    fun getAuthorUpdates() = authorUpdates
    fun getSongsChanged() = songsChanged
    fun getDefaultThread() = defaultThread

    // Returns the subject itself, so callers can both observe the state and set it.
    fun getDbState(): ObservableSubject<InitState> {
        return dbState
    }

    // Sets the state directly, without reading the database. The next run of the startup check
    // replaces it.
    fun setMySongsOnly() {
        dbState.set(InitState.MySongsOnly)
    }

    // The thread is picked once, when this is called, so the returned observable keeps that
    // thread. The flag selects both the repository query and the subject the observable is tied
    // to.
    fun loadFolders(favorite: Boolean): Observable<*> {
        analytics.logMessage("callable lf($favorite)")
        return if (favorite) {
            ConcurrencyFactory.createReloadingObservable("lf(true)", roundRobinThread(), favoriteFoldersChanged) { _, dao ->
                dao.getFavoriteFolders()
            }
        } else {
            ConcurrencyFactory.createReloadingObservable("lf(false)", roundRobinThread(), foldersChanged) { _, dao ->
                dao.getFolders()
            }
        }
    }

    // Same query and subject as loadFolders(false), under a separate log tag and name.
    fun loadAllFolders(): Observable<*> {
        analytics.logMessage("callable laf")
        return ConcurrencyFactory.createReloadingObservable("laf", roundRobinThread(), foldersChanged) { _, dao ->
            dao.getFolders()
        }
    }

    // History has no subject of its own, so it reloads whenever songsChanged fires.
    fun loadHistory(): Observable<*> {
        analytics.logMessage("callable lh")
        return ConcurrencyFactory.createReloadingObservable("lh", roundRobinThread(), songsChanged) { _, dao ->
            dao.getHistory()
        }
    }

    // Unlike most reads, this one runs on defaultThread and is tied to tracksChanged. The folder
    // id is read inside the argument lambda, not captured as a value.
    fun loadFolderItems(folder: GsFolder): Observable<*> {
        analytics.logMessage("callable lpi(${folder.name})")
        return ConcurrencyFactory.createArgObservable("lpi", defaultThread, tracksChanged, { folder.id }) { id, dao ->
            dao.getFolderItems(id)
        }
    }

    // The selected languages and the mix-mode setting are read inside the argument lambda handed
    // to the factory, not when this method is called.
    private fun loadMySongs(): Observable<*> {
        analytics.logMessage("callable lys")
        return ConcurrencyFactory.createArgObservable("lys", roundRobinThread(), songsChanged,
            { Pair(appPreferences.selectedLanguages(true), appPreferences.isMyMixModeEnabled) }
        ) { args, dao ->
            MySongsLoader(dao, args.first, args.second).load()
        }
    }

    // The second element is always the negation of the third. For example, with abusive songs
    // allowed the triple is (langs, false, true).
    private fun loadMainSongs(): Observable<*> {
        analytics.logMessage("callable lms")
        return ConcurrencyFactory.createArgObservable("lms", roundRobinThread(), songsChanged,
            {
                Triple(
                    appPreferences.selectedLanguages(true),
                    !appPreferences.isAbusiveSongsAllowed,
                    appPreferences.isAbusiveSongsAllowed
                )
            }
        ) { (langs, systemOnly, abusiveAllowed), dao ->
            MainSongsLoader(dao, langs, systemOnly, abusiveAllowed).load()
        }
    }

    private fun loadFavoriteSongs(): Observable<*> {
        analytics.logMessage("callable lfs")
        return ConcurrencyFactory.createArgObservable("lfs", roundRobinThread(), songsChanged, { loadFavArgs() }) { args, dao ->
            FavoriteSongsLoader(dao, args).load()
        }
    }

    // Only Main, Fav and My are handled here; Authors, the remaining ListType value, throws
    // IllegalArgumentException.
    fun loadSongs(type: ListType): Observable<*> {
        analytics.logMessage("callable ls $type")
        return when (type) {
            ListType.Main -> loadMainSongs()
            ListType.Fav -> loadFavoriteSongs()
            ListType.My -> loadMySongs()
            else -> throw IllegalArgumentException("Wrong type $type")
        }
    }

    fun loadFavoriteAuthorSongs(authorName: String): Observable<*> {
        analytics.logMessage("callable lfas($authorName)")
        return ConcurrencyFactory.createArgObservable("ls($authorName)", roundRobinThread(), songsChanged,
            { Pair(appPreferences.selectedLanguages(true), authorName) }
        ) { args, dao ->
            FavoriteAuthorSongsLoader(dao, args.first, args.second).load()
        }
    }

    // Its arguments are bundled in LoadSasArgs because the loader takes four of them.
    fun loadAuthorSongs(authorName: String, type: SongOwnership): Observable<*> {
        analytics.logMessage("callable ls2($authorName, $type)")
        return ConcurrencyFactory.createArgObservable("ls($authorName)", roundRobinThread(), songsChanged,
            {
                LoadSasArgs(
                    langs = appPreferences.selectedLanguages(true),
                    isAbusiveAllowed = appPreferences.isAbusiveSongsAllowed,
                    authorName = authorName,
                    type = type
                )
            }
        ) { args, dao ->
            AuthorTypeSongLoader(dao, args.langs, args.isAbusiveAllowed, args.authorName, args.type).load()
        }
    }

    // Tied only to updates of this one song guid, so edits to other songs do not reload it. If the
    // pair is missing, the !! makes the load fail.
    fun loadSongAuthor(songGuid: Guid, authorGuid: Guid): Observable<*> {
        analytics.logMessage("callable lso($songGuid, $authorGuid)")
        return ConcurrencyFactory.createArgObservable("ls($songGuid, $authorGuid)", roundRobinThread(),
            songUpdates.filterWith("ls") { guid -> guid == songGuid }.mapWith { },
            { Pair(songGuid, authorGuid) }
        ) { args, dao ->
            dao.getSongAuthor(args.first, args.second)!!
        }
    }

    fun loadUserSongs(userName: String, includePrivate: Boolean): Observable<*> {
        analytics.logMessage("callable lus($userName, $includePrivate)")
        return ConcurrencyFactory.createArgObservable("lus", roundRobinThread(), songsChanged,
            { Triple(appPreferences.selectedLanguages(true), userName, includePrivate) }
        ) { (langs, name, flag), dao ->
            UserSongsLoader(dao, langs, name, flag).load()
        }
    }

    // The language list is fixed when this is called, but the abusive setting is read inside the
    // load itself. Items with a null song are kept.
    fun loadLatestUpdates(selectedLangs: List<String>): Observable<*> {
        analytics.logMessage("callable llu")
        return ConcurrencyFactory.createArgObservable("llu", roundRobinThread(), songsChanged, { selectedLangs }) { langs, dao ->
            val abusiveAllowed = appPreferences.isAbusiveSongsAllowed
            val list = dao.getLatestUpdates(langs)
            val filtered = if (abusiveAllowed) {
                list
            } else {
                list.filter { it.song?.isAbusive != true }
            }
            // Example: 10 updates with 2 abusive leave 8 items, plus one empty SongAuthor placed
            // first, 9 in all.
            if (list.size != filtered.size) {
                // a marker entry in front tells that some items were hidden
                val result = mutableListOf(SongAuthor.getEmpty())
                result.addAll(filtered)
                result
            } else {
                filtered
            }
        }
    }

    fun loadTopSongs(selectedLangs: List<String>): Observable<*> {
        analytics.logMessage("callable lts")
        return ConcurrencyFactory.createArgObservable("lts", roundRobinThread(), songsChanged, { selectedLangs }) { langs, dao ->
            dao.getTopSongs(100, langs)
        }
    }

    // Paged search: each page is appended to the list accumulated from earlier pages, and the
    // search text is trimmed first.
    fun search(searchText: String): Observable<*> {
        analytics.logMessage("observable s($searchText)")
        return ConcurrencyFactory.createPagedObservable<Pair<String, Boolean>, List<SongAuthor>>("s($searchText)", roundRobinThread(),
            { Pair(searchText.trim(), appPreferences.isAbusiveSongsAllowed) }
        ) { (text, abusiveAllowed), dao, page, previous ->
            val found = SongSearch(dao, appPreferences, text).load(page)
            if (found != null) {
                val result = previous?.toMutableList() ?: ArrayList()
                // When abusive songs are not allowed, songs marked abusive and songs whose author
                // is hidden are both dropped.
                val visible = if (!abusiveAllowed) {
                    found.filter { sa -> sa.song?.isAbusive != true && sa.getAuthor()?.isHidden != true }
                } else {
                    found
                }
                result.addAll(visible)
                // Unlike loadLatestUpdates, the empty marker goes at the end of the accumulated
                // list. Example: a page of 20 with 3 removed adds 17 items, then the marker.
                if (found.size != visible.size) {
                    result.add(SongAuthor.getEmpty())
                }
                // Drops repeated entries from the combined pages, as judged by SongAuthor
                // equality.
                result.distinct()
            } else {
                null
            }
        }
    }

    // Tied to instrumentChanged and reads the current instrument. A chord that is not found
    // becomes an empty Accord(), so the observable never emits null.
    fun loadAccord(canonicalAccordName: String): Observable<Accord> {
        return ConcurrencyFactory.createArgObservable("la", roundRobinThread(), instrumentChanged,
            { appPreferences.getInstrument() }
        ) { instrument, dao ->
            AccordLookup(dao, canonicalAccordName, instrument).load() ?: Accord()
        }
    }

    fun loadAccordFamily(canonicalAccordFamily: String): Observable<*> {
        return ConcurrencyFactory.createArgObservable("la", roundRobinThread(), instrumentChanged,
            { appPreferences.getInstrument() }
        ) { instrument, dao ->
            AccordFamilyLoader(dao, canonicalAccordFamily, instrument).load()
        }
    }

    // Names with no chord for the current instrument are skipped, so the result can be shorter
    // than the input and its positions may not match it.
    fun loadAccords(canonicalAccordNames: List<String>): Observable<*> {
        return ConcurrencyFactory.createArgObservable("las", roundRobinThread(), instrumentChanged,
            { appPreferences.getInstrument() }
        ) { instrument, dao ->
            canonicalAccordNames.mapNotNull { dao.findAccord(instrument, it) }
        }
    }

    // Gathers the songs of every given author and copies them in one repository call. Because
    // authors and songs both change, both signals fire.
    fun copyAuthorsToMySongs(authors: List<GsAuthor>): Single<*> {
        return ConcurrencyFactory.createNamedSingle("cpatms", defaultThread, authors) { arg, dao ->
            dao.copyToMySongs(arg.flatMap { dao.getAuthorSongs(it) })
        }.doOnSuccess {
            notifyAuthorsAndSongs()
        }
    }

    // Only the song list is signalled; the author list does not reload.
    fun copySongsToMySongs(sas: List<SongAuthor>): Single<*> {
        return ConcurrencyFactory.createNamedSingle("cpstms", defaultThread, sas) { _, dao ->
            dao.copyToMySongs(sas)
        }.doOnSuccess {
            notifyChanged(songsChanged)
        }
    }

    // A one-shot read with no change signal, run on a pool thread.
    fun resolveAuthorSongs(authorGuid: Guid, list: List<SongAuthor>): Single<*> {
        return ConcurrencyFactory.createNamedSingle("rasl", roundRobinThread(), Pair(authorGuid, list)) { arg, dao ->
            AuthorSongListLoader(dao, arg.first, arg.second).load()
        }
    }

    fun resolveSongAuthors(songGuid: Guid, list: List<SongAuthor>): Single<*> {
        return ConcurrencyFactory.createNamedSingle("rssl", roundRobinThread(), Pair(songGuid, list)) { arg, dao ->
            SongAuthorListLoader(dao, arg.first, arg.second).load()
        }
    }

    fun loadLanguages(onlyUsed: Boolean): Single<*> {
        return ConcurrencyFactory.createNamedSingle("ll", roundRobinThread(), onlyUsed) { arg, dao ->
            dao.getLanguages(arg)
        }
    }

    // Uses the same count, getSongCount(1), that the startup check uses to decide InitComplete.
    fun loadTotalCount(): Single<*> {
        return ConcurrencyFactory.createNamedSingle("lsd", roundRobinThread(), Unit) { _, dao ->
            dao.getSongCount(1)
        }
    }

    fun loadSongAuthors(songGuid: Guid): Single<*> {
        return ConcurrencyFactory.createSingle(roundRobinThread(), songGuid) { arg, dao ->
            dao.getSongAuthors(arg)
        }
    }

    fun loadTopUsers(): Single<*> {
        analytics.logMessage("callable ltu")
        return ConcurrencyFactory.createSingle(roundRobinThread(), Unit) { _, dao ->
            dao.getTopUsers()
        }
    }

    // A missing news item surfaces as an ErrorCodeException in the Single instead of a null value.
    fun loadNewsItem(): Single<GsNews> {
        val thread = defaultThread
        analytics.logEvent("callable", "lns")
        return ConcurrencyFactory.createSingle(thread, Unit) { _, dao ->
            dao.getNews() ?: throw ErrorCodeException(65535)
        }
    }

    /**
     * The date of the last sync with the server, in Unix seconds.
     */
    fun loadSongDetails(): Single<Int> =
        ConcurrencyFactory.createSingle(defaultThread, Unit) { _, dao -> dao.getSyncVersion() }

    // The pair carries the app's version code with the item; the repository receives them in the
    // opposite order.
    fun postNews(newsItem: GsNews): Completable {
        analytics.logMessage("runnable pn")
        return ConcurrencyFactory.createCompletable(defaultThread, Pair(gsContext.versionCode, newsItem)) { arg, dao ->
            dao.saveNews(arg.second, arg.first)
        }
    }

    // The item is saved through copy(isReaded = true), so the caller's object itself is not marked
    // read.
    fun markNewsRead(newsItem: GsNews): Completable {
        analytics.logMessage("runnable mnr")
        return ConcurrencyFactory.createCompletable(defaultThread, newsItem) { arg, dao ->
            dao.updateNews(arg.copy(isReaded = true))
        }
    }

    // After the write, songUpdates carries the guid. A song without a guid makes the completion
    // callback throw.
    fun updateSongData(song: Song): Completable {
        analytics.logMessage("runnable usd")
        return ConcurrencyFactory.createCompletable(defaultThread, Song(song)) { arg, dao ->
            dao.updateSong(arg)
        }.doOnComplete {
            songUpdates.set(song.guid!!)
        }
    }

    fun updateSongFontSize(sed: SongEditData): Completable {
        analytics.logMessage("runnable usfs")
        return ConcurrencyFactory.createCompletable(defaultThread, sed) { arg, dao ->
            dao.updateFontSize(arg)
        }.doOnComplete {
            songUpdates.set(sed.guid!!)
        }
    }

    fun updateScrollPosition(sed: SongEditData): Completable {
        analytics.logMessage("runnable usmp")
        return ConcurrencyFactory.createCompletable(defaultThread, sed) { arg, dao ->
            dao.updateScrollPosition(arg)
        }.doOnComplete {
            songUpdates.set(sed.guid!!)
        }
    }

    // Writes the song's own edit data, but the update signal uses the song's guid.
    fun updateReadMark(song: Song): Completable {
        analytics.logMessage("runnable usmr")
        return ConcurrencyFactory.createCompletable(defaultThread, song.sed) { arg, dao ->
            dao.updateReadMark(arg)
        }.doOnComplete {
            songUpdates.set(song.guid!!)
        }
    }

    fun updateTonality(sed: SongEditData): Completable {
        analytics.logMessage("runnable ustn")
        return ConcurrencyFactory.createCompletable(defaultThread, sed) { arg, dao ->
            dao.updateTonality(arg)
        }.doOnComplete {
            songUpdates.set(sed.guid!!)
        }
    }

    // For songs that are not system songs, the duration moves from the edit data into the song,
    // defaulting to 130, and is then cleared from the edit data before that is saved. For example,
    // edit data without a duration gives the song 130. System songs keep the duration in the edit
    // data.
    fun updateSongAndEditData(song: Song, sed: SongEditData): Completable {
        analytics.logMessage("runnable used")
        return ConcurrencyFactory.createCompletable(defaultThread, Pair(song, sed)) { arg, dao ->
            val songCopy = arg.first.copy()
            val sedCopy = arg.second.copy()
            if (!songCopy.isSystem) {
                songCopy.duration = if (sedCopy.hasDuration) sedCopy.duration else 130
                dao.updateSong(songCopy)
                sedCopy.clearDuration()
            }
            dao.updateEditData(sedCopy)
        }.doOnComplete {
            songUpdates.set(song.guid!!)
        }
    }

    // Each guid is written one by one. Afterwards one list signal fires, plus one update per guid;
    // a guid listed twice is signalled twice.
    fun setSongsFavorite(guids: List<Guid>, favorite: Boolean): Completable {
        analytics.logMessage("runnable usfs")
        return ConcurrencyFactory.createCompletable(defaultThread, Pair(guids, favorite)) { arg, dao ->
            for (guid in arg.first) {
                dao.setSongFavorite(guid, arg.second)
            }
        }.doOnComplete {
            notifyChanged(songsChanged)
            for (guid in guids) {
                songUpdates.set(guid)
            }
        }
    }

    fun setAuthorsFavorite(items: List<GsAuthor>, favorite: Boolean): Completable {
        analytics.logMessage("runnable uafs")
        return ConcurrencyFactory.createCompletable(defaultThread, Pair(items, favorite)) { arg, dao ->
            for (author in arg.first) {
                dao.setAuthorFavorite(author, arg.second)
            }
        }.doOnComplete {
            notifyAuthorsAndSongs()
        }
    }

    // Repeated guids and null guids are skipped, but the flags are written by author name. The
    // completion signals every listed author that has a guid, duplicates included.
    fun updateAuthors(items: List<GsAuthor>, favorite: Boolean, hidden: Boolean): Completable {
        analytics.logMessage("runnable ra")
        return ConcurrencyFactory.createCompletable(defaultThread, Triple(items, favorite, hidden)) { arg, dao ->
            val processed = HashSet<Guid>()
            for (author in arg.first) {
                val guid = author.guid
                if (guid == null || processed.contains(guid)) {
                    continue
                }
                processed.add(guid)
                dao.updateAuthorFlags(author.name, arg.second, arg.third)
            }
        }.doOnComplete {
            for (author in items) {
                author.guid?.let { authorUpdates.set(it) }
            }
            notifyAuthorsAndSongs()
        }
    }

    // The new author has no guid, so updateMyAuthor takes the insert path.
    fun addMyAuthor(name: String): Completable {
        return updateMyAuthor(GsAuthor(name = name))
    }

    // A guid means the author already exists and is updated; without one, only the name is
    // inserted.
    fun updateMyAuthor(author: GsAuthor): Completable {
        analytics.logMessage("runnable uma(${author.name})")
        return ConcurrencyFactory.createCompletable(defaultThread, author) { arg, dao ->
            if (arg.guid != null) {
                dao.updateAuthor(arg)
            } else {
                dao.insertAuthor(arg.name)
            }
        }.doOnComplete {
            notifyChanged(authorsChanged)
        }
    }

    // Calls saveCsa with false, then signals the song list.
    fun updateSongAuthor(sa: SongAuthor): Completable {
        analytics.logMessage("runnable ust")
        return ConcurrencyFactory.createCompletable(defaultThread, sa) { arg, dao ->
            dao.saveCsa(arg, false)
        }.doOnComplete {
            notifyChanged(songsChanged)
        }
    }

    // Three cases: a non-system song with a guid is updated in place. A song with a refGuid whose
    // SongAuthor song guid already exists is inserted under the author, and a pair is built from
    // it. Any other song is inserted, and the repository's result is returned.
    fun saveSongAuthor(sa: SongAuthor): Single<*> {
        analytics.logMessage("runnable uso")
        return ConcurrencyFactory.createSingle(defaultThread, sa) { arg, dao ->
            val song = Song(arg.song!!)
            if (song.guid != null && !song.isSystem) {
                dao.updateSong(song)
                val result = SongAuthor(song.guid, arg.getAuthorGuid())
                result.song = song
                result
            } else if (song.refGuid != null && dao.hasSong(sa.getSongGuid())) {
                dao.insertSong(song, arg.getAuthor()!!)
                val result = SongAuthor(song.guid, arg.getAuthorGuid())
                result.song = song
                result
            } else {
                dao.insertSong(song, arg.getAuthor()!!)
            }
        }.doOnSuccess { newSa ->
            songUpdates.set(newSa.getSongGuid()!!)
            notifyChanged(songsChanged)
        }
    }

    // Each guid is removed once, even if the list repeats it; songs without a guid are skipped.
    fun removeSongs(items: List<Song>): Completable {
        analytics.logMessage("runnable rs")
        return ConcurrencyFactory.createCompletable(defaultThread, items) { arg, dao ->
            val processed = HashSet<Guid>()
            for (song in arg) {
                val guid = song.guid
                if (guid == null || processed.contains(guid)) {
                    continue
                }
                processed.add(guid)
                dao.removeSong(song)
            }
        }.doOnComplete {
            notifyChanged(songsChanged)
        }
    }

    fun removeSongsFromHistory(items: List<Song>): Completable {
        analytics.logMessage("runnable rsfh")
        return ConcurrencyFactory.createCompletable(defaultThread, items) { arg, dao ->
            for (song in arg) {
                // Songs without a guid are skipped instead of failing the whole batch.
                val guid = song.guid ?: continue
                dao.removeFromHistory(guid)
            }
        }.doOnComplete {
            notifyChanged(songsChanged)
        }
    }

    fun addToHistory(sa: SongAuthor): Completable {
        analytics.logMessage("runnable ath")
        return ConcurrencyFactory.createCompletable(defaultThread, sa) { arg, dao ->
            dao.addToOpenHistory(arg)
        }.doOnComplete {
            notifyChanged(songsChanged)
        }
    }

    fun renameFolder(folder: GsFolder, name: String): Completable {
        analytics.logMessage("runnable df")
        return ConcurrencyFactory.createCompletable(defaultThread, Pair(folder.id, name)) { arg, dao ->
            dao.renameFolder(arg.first, arg.second)
        }.doOnComplete {
            notifyChanged(foldersChanged)
        }
    }

    // An id of zero or less means the folder is new and is inserted; the inserted folder must be
    // non-null. Otherwise the same object is updated and returned. Which folder list is signalled
    // depends on isVirtual.
    fun saveFolder(folder: GsFolder): Single<*> {
        return ConcurrencyFactory.createSingle(defaultThread, folder) { arg, dao ->
            if (arg.id <= 0) {
                dao.insertFolder(arg.name, arg.isVirtual)!!
            } else {
                dao.updateFolder(arg)
                arg
            }
        }.doOnSuccess {
            if (folder.isVirtual) {
                notifyChanged(favoriteFoldersChanged)
            } else {
                notifyChanged(foldersChanged)
            }
        }
    }

    // Entries without a song are dropped before the folder is created. Both the folder list and
    // folder contents are signalled.
    fun createFolderFromSongs(csas: List<SongAuthor>, sortOrder: Int): Single<*> {
        return ConcurrencyFactory.createSingle(defaultThread, Pair(csas, sortOrder)) { arg, dao ->
            val songs = arg.first.mapNotNull { it.song }
            dao.createFolderWithSongs(songs, arg.second)
        }.doOnSuccess {
            notifyChanged(foldersChanged)
            notifyChanged(tracksChanged)
        }
    }

    fun removeFolders(items: List<GsFolder>): Completable {
        // Only the first folder decides which branch runs, so a mixed list is treated by that one
        // kind. An empty list makes first() throw NoSuchElementException.
        if (items.first().isVirtual) {
            analytics.logEvent("runnable", "rfv")
            return ConcurrencyFactory.createCompletable(defaultThread, items) { arg, dao ->
                for (folder in arg) {
                    // For virtual folders, a request is built from the folder name and its
                    // permission released before the folder is deleted.
                    gsContext.createRequest(folder.name).releasePermission()
                    dao.deleteFolder(folder)
                }
            }.doOnComplete {
                notifyChanged(favoriteFoldersChanged)
            }
        }
        analytics.logEvent("runnable", "rfn")
        return ConcurrencyFactory.createCompletable(defaultThread, items) { arg, dao ->
            for (folder in arg) {
                dao.deleteFolder(folder)
            }
        }.doOnComplete {
            notifyChanged(foldersChanged)
        }
    }

    // The pair's song must be non-null. Both the folder list and folder contents are signalled
    // because membership and counts change.
    fun setSongFolders(csa: SongAuthor, folderIds: IntArray): Completable {
        return ConcurrencyFactory.createCompletable(defaultThread, Pair(csa, folderIds)) { arg, dao ->
            dao.setSongFolders(arg.first.song!!, arg.second)
        }.doOnComplete {
            notifyChanged(foldersChanged)
            notifyChanged(tracksChanged)
        }
    }

    // Items are removed by song guid, and requireSongGuid decides what happens when one is
    // missing.
    fun removeFolderItems(folder: GsFolder, items: List<Playlist>): Completable {
        analytics.logMessage("runnable rpi")
        return ConcurrencyFactory.createCompletable(defaultThread, Pair(folder.id, items)) { arg, dao ->
            for (item in arg.second) {
                dao.removeFolderItem(arg.first, item.requireSongGuid())
            }
        }.doOnComplete {
            notifyChanged(tracksChanged)
        }
    }

    // Positions are 1-based in list order. Three items get 1, 2 and 3, each in its own folder,
    // taken from the item.
    fun updateItemsPositions(items: List<Playlist>): Completable {
        analytics.logMessage("runnable ups")
        return ConcurrencyFactory.createCompletable(defaultThread, items) { arg, dao ->
            var position = 1
            for (item in arg) {
                dao.updateItemPosition(item.getFolderId(), item.requireSongGuid(), position)
                position++
            }
        }.doOnComplete {
            notifyChanged(tracksChanged)
        }
    }

    // Uninitialized marks a check in progress; the other three values come from the counts in
    // initState or from setMySongsOnly.
    enum class InitState {
        Uninitialized,
        DbIsEmpty,
        InitComplete,
        MySongsOnly
    }

    enum class ListType {
        Main,
        Fav,
        My,
        Authors
    }

    // loadAuthors maps each of the four values to its own loader, so this when needs no else
    // branch.
    enum class AuthorListType() {
        Main,
        Fav,
        My,
        Hidden
    }

    fun loadAuthors(type: AuthorListType): Observable<*>
    {
        return when (type) {
            AuthorListType.Main -> {
                loadMainAuthors()
            }
            AuthorListType.Fav -> {
                loadFavAuthors()
            }
            AuthorListType.My -> {
                loadMyAuthors()
            }
            AuthorListType.Hidden -> {
                loadHiddenAuthors()
            }
        }
    }

    // Returns just the selected languages; the favorite-song and hidden-author loaders share it.
    private fun loadFavArgs() = appPreferences.selectedLanguages(true)

    // Tied to authorsChanged; the four settings come from mainAuthorsArgs.
    private fun loadMainAuthors(): Observable<*>
    {
        analytics.logMessage("callable:: lmat")
        return ConcurrencyFactory.createArgObservable("lmat",
            roundRobinThread(), authorsChanged, { mainAuthorsArgs() })
        { args, dao ->
            SongIdsLoader(
                dao,
                args.langs,
                args.withNicknames,
                args.systemOnly,
                args.isAbusiveAllowed
            ).load()
        }
    }

    // As in loadMainSongs, systemOnly is always the opposite of isAbusiveAllowed.
    private fun mainAuthorsArgs() = LoadMainAuthorsArgs(
        langs = appPreferences.selectedLanguages(true),
        withNicknames = appPreferences.isNicknamesAllowed,
        systemOnly = !appPreferences.isAbusiveSongsAllowed,
        isAbusiveAllowed = appPreferences.isAbusiveSongsAllowed
    )

    // The nickname setting for favorites is passed as the loader's second argument.
    private fun loadFavAuthors(): Observable<*> {
        analytics.logMessage("callable lfat")
        return ConcurrencyFactory.createArgObservable("lfat", roundRobinThread(), authorsChanged,
            { Pair(appPreferences.selectedLanguages(true), appPreferences.isFavNicknamesAllowed) })
        { (langs, filtered), dao ->
            FavoriteAuthorsLoader(dao, langs, filtered).load()
        }
    }

    private fun loadMyAuthors(): Observable<*> {
        analytics.logMessage("callable lyat")
        return ConcurrencyFactory.createArgObservable("lyat", roundRobinThread(), authorsChanged,
            { Pair(appPreferences.selectedLanguages(true), appPreferences.isMyMixModeEnabled) })
        { args, dao ->
            MyAuthorsLoader(dao, args.first, args.second).load()
        }
    }

    private fun loadHiddenAuthors(): Observable<*> {
        analytics.logMessage("callable lhat")
        return ConcurrencyFactory.createArgObservable("lhat", roundRobinThread(), authorsChanged, { loadFavArgs() })
        { args, dao ->
            HiddenAuthorsLoader(dao, args).load()
        }
    }

    // Bundles the settings for the main author list into one value for the argument lambda.
    private data class LoadMainAuthorsArgs(
        val langs: List<String>,
        val withNicknames: Boolean,
        val systemOnly: Boolean,
        val isAbusiveAllowed: Boolean
    )

    private data class LoadSasArgs(
        val langs: List<String>,
        val isAbusiveAllowed: Boolean,
        val authorName: String,
        val type: SongOwnership
    )
}
