package ru.garrimex.guitarsongs.core.screens.base

import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.filterNamed
import ru.garrimex.concurrency.mapSingle
import ru.garrimex.concurrency.observable.ObservableSubject
import ru.garrimex.concurrency.single.Single
import ru.garrimex.concurrency.toCompletable
import ru.garrimex.concurrency.toCompletableFromSingle
import ru.garrimex.concurrency.toSingle
import ru.garrimex.guitarsongs.core.broadcast.EventBroadcaster
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getInt
import ru.garrimex.guitarsongs.core.bundle.getParcelable
import ru.garrimex.guitarsongs.core.bundle.getString
import ru.garrimex.guitarsongs.core.bundle.setAuthors
import ru.garrimex.guitarsongs.core.bundle.setBoolean
import ru.garrimex.guitarsongs.core.bundle.setInt
import ru.garrimex.guitarsongs.core.bundle.setParcelable
import ru.garrimex.guitarsongs.core.bundle.setSA
import ru.garrimex.guitarsongs.core.bundle.setSerializable
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.entities.EntityHolder
import ru.garrimex.guitarsongs.core.entities.EntityParcels
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.GsNews
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.entities.SongSourceType
import ru.garrimex.guitarsongs.core.entities.enums.BackgroundTask
import ru.garrimex.guitarsongs.core.model.DbActionModel
import ru.garrimex.guitarsongs.core.model.concurrency.wrapSingle
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenDataInteractor
import ru.garrimex.io.DecodedUri

/**
 * Интерактор для выполнения фоновых задач обслуживания.
 *
 * Управляет выполнением длительных операций с базой данных и другими системными задачами
 * через механизм событий, используя [DbActionModel] и [EventBroadcaster].
 *
 * @property taskService Модель сервиса для выполнения фоновых задач с БД
 * @param broadcaster Широковещательный канал для получения результатов задач
 */
class MaintenanceTaskInteractor(
    private val taskService: DbActionModel,
    broadcaster: EventBroadcaster,
) : ScreenDataInteractor, KoinAware {

    /**
     * Приватный канал для передачи результатов выполнения фоновых задач.
     */
    private val taskQueue = ObservableSubject<Pair<BackgroundTask, IntentBundle>>("tsps")

    /**
     * The listener is kept as a property so one function instance is registered for the
     * interactor's lifetime.
     */
    private val taskListener: (BackgroundTask, IntentBundle) -> Unit = { taskType, data ->
        dispatchTask(taskType, data)
    }

    init {
        // Results are received from construction on, so every task type reaching the broadcaster
        // is pushed into taskQueue.
        broadcaster.addTaskListener(taskListener)
    }

    // The task type is dropped, and the result bundle is checked for its result code
    private fun Single<Pair<BackgroundTask, IntentBundle>>.wrapSingle(): Single<IntentBundle> =
        mapSingle { it.second }.wrapSingle()

    // After each result an empty Null event is emitted to reset the queue state
    private fun dispatchTask(taskType: BackgroundTask, data: IntentBundle) {
        taskQueue.set(Pair(taskType, data))
        // The result is emitted before the Null event, so a subscriber that filters by task type
        // gets its result first. Null matches none of the task filters in this class.
        taskQueue.set(Pair(BackgroundTask.Null, IntentBundle()))
    }

    /**
     * Отменяет текущую задачу и запускает восстановление базы данных из файла.
     *
     * @param path путь к файлу резервной копии
     */
    override fun deleteItem(path: String) {
        // setLoading runs before RestoreDb is queued. The result is observed only through
        // loadRecent.
        taskService.setLoading()
        taskService.execute(BackgroundTask.RestoreDb) {
            setString(BundleKey.Path, path)
        }
    }

    /**
     * Отменяет текущую фоновую задачу.
     */
    override fun cancel() {
        taskService.setLoading()
    }

    /**
     * Экспортирует песни в файл.
     *
     * @param shareItems идентификаторы экспортируемых песен
     * @param path путь для сохранения
     * @param shareType тип экспорта
     * @return [Single] с декодированным путём к файлу
     */
    override fun createSong(
        shareItems: SongListKey,
        path: String,
        shareType: SongSourceType
    ): Single<String> {
        taskService.execute(BackgroundTask.ExportToFile) {
            setString(BundleKey.Path, path)
            // Share items are wrapped by EntityParcels before being put into the bundle as a
            // parcelable.
            setParcelable(BundleKey.ShareItems, EntityParcels.wrapShareItems(shareItems))
            // The export type is stored as a serializable value, not as a string or int.
            setSerializable(BundleKey.ExportType, shareType)
        }

        // The filter matches on task type alone, so any ExportToFile result completes this Single,
        // including one from an earlier or parallel call.
        return taskQueue.filterNamed("setft") {
            it.first == BackgroundTask.ExportToFile
        }
            .toSingle()
            .wrapSingle()
            .mapSingle {
                // The result bundle is ignored; the value returned is always the decoded form of
                // the path passed in, not a path reported by the task.
                DecodedUri(path).decode()
            }
    }

    /**
     * Отправляет жалобу на песню.
     *
     * @param sa песня с автором
     * @param userName имя пользователя
     * @param text текст жалобы
     * @return [Completable], завершающийся после отправки
     */
    override fun updateSong(sa: SongAuthor, userName: String, text: String): Completable {
        taskService.execute(BackgroundTask.PostComplain) {
            setSA(sa)
            // The user name and complaint text go under separate keys, next to the song and author
            // written by setSA.
            setString(BundleKey.Name, userName)
            setString(BundleKey.Text, text)
        }
        return taskQueue.filterNamed("spct") {
            it.first == BackgroundTask.PostComplain
        }
            .toSingle()
            .wrapSingle()
            .toCompletableFromSingle()
    }

    /**
     * Восстанавливает авторов.
     *
     * @param authors список авторов для восстановления
     * @return [Single] с данными результата задачи
     */
    override fun saveAll(authors: List<GsAuthor>): Single<IntentBundle> {
        taskService.execute(BackgroundTask.RestoreAuthors) {
            setAuthors(authors)
        }
        return taskQueue.filterNamed("srat") {
            it.first == BackgroundTask.RestoreAuthors
        }
            .toSingle()
            .wrapSingle()
    }

    /**
     * Импортирует песни из файлов.
     *
     * @param name имя, если задано
     * @param list пути к файлам
     * @param folderId идентификатор папки
     * @return [Single] с количеством импортированных записей
     */
    override fun search(name: String?, list: List<*>, folderId: Int): Single<Int> {
        // Paths are packed into one string, for example ["a.txt", "b.txt"] becomes "a.txt;b.txt".
        val paths = list.joinToString(";")
        taskService.execute(BackgroundTask.ImportFromFile) {
            if (name != null) {
                setString(BundleKey.Name, name)
            }
            setString(BundleKey.Path, paths)
            setInt(BundleKey.FolderId, folderId)
        }
        return taskQueue.filterNamed("sifft") {
            it.first == BackgroundTask.ImportFromFile
        }
            .toSingle()
            .wrapSingle()
            .mapSingle {
                // A bundle without Count maps to 0 imported records.
                it.getInt(BundleKey.Count, 0)
            }
    }

    /**
     * Запускает синхронизацию с сервером, отменяя текущую задачу, если она выполняется.
     *
     * @param accepted флаг тихого режима
     * @return [Completable], завершающийся после синхронизации
     */
    override fun setAccepted(accepted: Boolean): Completable {
        // setLoading is called only while a task is reported as loading, and always before
        // SyncWithServer is queued.
        if (taskService.isLoading()) {
            taskService.setLoading()
        }
        taskService.execute(BackgroundTask.SyncWithServer) {
            setBoolean(BundleKey.SilentMode, accepted)
        }
        return taskQueue.filterNamed("sswst") {
            it.first == BackgroundTask.SyncWithServer
        }
            .toSingle()
            .wrapSingle()
            .toCompletableFromSingle()
    }

    /**
     * Создание резервной копии базы данных.
     *
     * @param path путь для сохранения копии
     * @param version версия базы данных
     */
    override fun setRating(path: String, version: Int) {
        // The backup result is observed only through loadAll. Nothing is returned from this call.
        taskService.execute(BackgroundTask.BackupDb) {
            setString(BundleKey.Path, path)
            setInt(BundleKey.Version, version)
        }
    }

    /**
     * Синхронизирует новости.
     *
     * @return [Single] с полученной новостью или null
     */
    override fun loadSettings(): Single<GsNews?> {
        // Unlike the other result chains here, this one subscribes to the queue without
        // wrapSingle.
        taskService.execute(BackgroundTask.SyncNews)
        return taskQueue.filterNamed("ssnt") {
            it.first == BackgroundTask.SyncNews
        }
            .toSingle()
            .mapSingle {
                // This chain has no wrapSingle, so it still holds the raw pair and reads the
                // bundle through second. It yields null when the bundle has no NewsData holder.
                it.second.getParcelable(BundleKey.NewsData)?.entity as GsNews?
            }
    }

    /**
     * Ожидает завершения резервного копирования базы данных.
     *
     * @return [Single] с путём к файлу резервной копии
     */
    override fun loadAll(): Single<String> {
        // No task is started here. This only waits for a BackupDb result, which setRating starts
        // without returning a stream of its own.
        return taskQueue.filterNamed("sbdt") {
            it.first == BackgroundTask.BackupDb
        }
            .toSingle()
            .wrapSingle()
            .mapSingle {
                it.getString(BundleKey.Path)
            }
    }

    /**
     * Удаление учётной записи.
     *
     * @return [Completable], уведомляющий об успешном удалении
     */
    override fun sync(): Completable {
        taskService.execute(BackgroundTask.DeleteAccount)
        return taskQueue.filterNamed("sdat") {
            it.first == BackgroundTask.DeleteAccount
        }
            .toSingle()
            .wrapSingle()
            .toCompletableFromSingle()
    }

    /**
     * Удаление таблицы полнотекстового поиска.
     *
     * @return [Completable], уведомляющий о завершении
     */
    override fun clearAll(): Completable {
        taskService.execute(BackgroundTask.DropFtsTable)
        return taskQueue.filterNamed("dftt") {
            it.first == BackgroundTask.DropFtsTable
        }
            .toSingle()
            .wrapSingle()
            .toCompletableFromSingle()
    }

    /**
     * Запуск процесса загрузки языковых данных.
     *
     * @param langId идентификатор языка
     * @return [Single] с данными результата задачи
     */
    override fun countByFolder(langId: Int): Single<IntentBundle> {
        taskService.execute(BackgroundTask.DownloadLang) {
            setInt(BundleKey.LangId, langId)
        }
        return taskQueue.filterNamed("sdlt") {
            it.first == BackgroundTask.DownloadLang
        }
            .toSingle()
            .wrapSingle()
    }

    /**
     * Перестроение таблицы полнотекстового поиска.
     *
     * @return [Completable], уведомляющий о завершении
     */
    override fun stop(): Completable {
        taskService.execute(BackgroundTask.RebuildFtsTable)
        return taskQueue.filterNamed("rftt") {
            it.first == BackgroundTask.RebuildFtsTable
        }
            .toSingle()
            .wrapSingle()
            .toCompletableFromSingle()
    }

    /**
     * Очистка базы данных.
     *
     * @return [Completable], уведомляющий об успешной очистке
     */
    override fun start(): Completable {
        taskService.execute(BackgroundTask.ClearDb)
        // This passes the filtered stream through the toSingle and wrapSingle steps the other
        // task results go through.
        return taskQueue.filterNamed("scdt") {
            it.first == BackgroundTask.ClearDb
        }
            .toSingle()
            .wrapSingle()
            .toCompletableFromSingle()
    }

    /**
     * Удаление языковых данных.
     *
     * @param langId идентификатор языка для удаления
     * @return [Single] с данными результата задачи
     */
    override fun loadById(langId: Int): Single<IntentBundle> {
        taskService.execute(BackgroundTask.RemoveLang) {
            setInt(BundleKey.LangId, langId)
        }
        return taskQueue.filterNamed("srlt") {
            it.first == BackgroundTask.RemoveLang
        }
            .toSingle()
            .wrapSingle()
    }

    /**
     * Ожидает завершения восстановления базы данных.
     *
     * @return [Single] с путём к файлу резервной копии
     */
    override fun loadRecent(): Single<String> {
        // No task is started here. This only waits for a RestoreDb result, which deleteItem starts
        // without returning a stream of its own.
        return taskQueue.filterNamed("srdt") {
            it.first == BackgroundTask.RestoreDb
        }
            .toSingle()
            .wrapSingle()
            .mapSingle {
                it.getString(BundleKey.Path)
            }
    }

    /**
     * Удаление всех данных из базы.
     *
     * @return [Completable], уведомляющий об успешном удалении
     */
    override fun refresh(): Completable {
        taskService.execute(BackgroundTask.DeleteAllFromDb)
        // Like ClearDb, this goes through toSingle and wrapSingle before the Completable conversion.
        return taskQueue.filterNamed("sdafdt") {
            it.first == BackgroundTask.DeleteAllFromDb
        }
            .toSingle()
            .wrapSingle()
            .toCompletableFromSingle()
    }

}
