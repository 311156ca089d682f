/*
 * Runs one background job per call and publishes its outcome. runTask resolves a Task2 for the
 * requested BackgroundTask from a fresh Koin scope, runs it synchronously on the calling thread,
 * and turns any exception into a result bundle carrying an error code. It then publishes that
 * bundle under the task type through EventBroadcaster. createTask reads each task's arguments from
 * the IntentBundle and hands them to Koin as injection parameters, always with the repository
 * first. As the TaskListener, the manager also turns progress reports into show/hide message
 * events and fetched song guids into a SubTaskWithData event, while a StateFlags instance shared
 * with other code holds the cancellation state.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager

import android.os.Build
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getAuthors
import ru.garrimex.guitarsongs.core.bundle.getBoolean
import ru.garrimex.guitarsongs.core.bundle.getInt
import ru.garrimex.guitarsongs.core.bundle.getParcelable
import ru.garrimex.guitarsongs.core.bundle.getSA
import ru.garrimex.guitarsongs.core.bundle.getString
import ru.garrimex.guitarsongs.core.bundle.getStringOrDefault
import ru.garrimex.guitarsongs.core.bundle.setBoolean
import ru.garrimex.guitarsongs.core.bundle.setInt
import ru.garrimex.guitarsongs.core.bundle.setResult
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.broadcast.EventBroadcaster
import ru.garrimex.guitarsongs.core.entities.EntityHolder
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.entities.SongSourceType
import ru.garrimex.guitarsongs.core.entities.enums.BackgroundTask
import ru.garrimex.guitarsongs.core.entities.enums.MessageVisibility
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.concurrency.StateFlags
import ru.garrimex.guitarsongs.core.model.SongRepository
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
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.GetNewsTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.ImportTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.LanguageSyncTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.RebuildFtsTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.RefreshTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.RemoveLanguageTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.RestoreDbTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.SongFetchTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.SongSyncTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.Task2

/**
 * Dependencies come in through the constructor; KoinComponent is used only to resolve the per-call
 * ScopeHolder and AppSettings inside runTask.
 */
class TaskManager(
    private val gsContext: DeviceEnvironment,
    private val analytics: AnalyticsLogger,
    private val sharedData: StateFlags,
    private val broadcaster: EventBroadcaster
) : TaskListener, KoinComponent {
    /**
     * Resolved on first use; the only use is the debug-only progress logging in publishProgress.
     */
    private val logger by lazy { analytics.getLogger() }

    /**
     * Blocks until the task, and any index rebuild it triggers, has finished. It may call itself
     * once for RebuildFtsTable, and that nested call cannot recurse again because its own type is
     * excluded by the check below.
     */
    fun runTask(
        dao: SongRepository,
        taskType: BackgroundTask,
        bundle: IntentBundle
    ) {
        val taskScope = get<ScopeHolder>()
        // createTask runs before the try, so an exception raised while building the task, such as
        // a !! on absent bundle data, reaches the caller directly and no result is published for
        // it.
        val task: Task2 = createTask(taskScope, dao, taskType, bundle)
        // Marks a silent sync as running while call() runs, so that a new sync request cancels it
        // (DbActionModel.isLoading).
        sharedData.cancelled = (task as? SongSyncTask)?.isNotifyProgress() ?: false
        val result: IntentBundle = try {
            // The bundle that call() returns is the one published below when the task finishes
            // normally.
            task.call()
        } catch (e: ErrorCodeException) {
            // The exception's own errorCode becomes the result code, so receivers can tell this
            // failure apart from the generic one below.
            analytics.logException("TM::pd", e)
            val result = IntentBundle()
            result.setResult(e.errorCode)
            result
        } catch (e: Exception) {
            // Any other exception is logged under the same tag and mapped to a single fixed result
            // code.
            analytics.logException("TM::pd", e)
            val result = IntentBundle()
            // fallback result code for unexpected exceptions
            result.setResult(164)
            result
        } finally {
            // The scope is closed whether call() returned or threw, so scoped instances do not
            // outlive the task. A nested rebuild opens its own scope.
            taskScope.close()
        }
        // A task that left the full-text index stale (sync, import, restore, clear, language,
        // backup) has it rebuilt before its result goes out, while full-text search is on.
        if (taskType != BackgroundTask.RebuildFtsTable && taskType != BackgroundTask.DropFtsTable &&
            get<AppSettings>().run { canUseFts && isFtsTableStale }) {
            // The nested call publishes its own HideMessage and RebuildFtsTable result before this
            // task's result goes out. It also resets sharedData.cancelled itself.
            runTask(dao, BackgroundTask.RebuildFtsTable, IntentBundle())
        }
        // HideMessage goes out after every task, including failed ones, so a progress message
        // shown through publishProgress is always dismissed.
        cancel()
        // Resetting before publishing means receivers of the result already see no sync running.
        sharedData.cancelled = false
        // The result is keyed by the original task type, not by any follow-up rebuild.
        broadcaster.publish(taskType, result)
    }

    /**
     * Each case pulls its arguments from the bundle and passes them in the order the task's Koin
     * definition expects. Missing int values default to -1. For example, DownloadLang without
     * LangId builds a LanguageSyncTask with langId -1.
     */
    @Suppress("LongMethod")
    private fun createTask(taskScope: ScopeHolder, dao: SongRepository, taskType: BackgroundTask, bundle: IntentBundle): Task2 {
        return when (taskType) {
            BackgroundTask.SyncNews                 -> taskScope.get<GetNewsTask>()
            BackgroundTask.SyncWithServer           -> {
                val silentMode = bundle.getBoolean(BundleKey.SilentMode)
                taskScope.get<RefreshTask> { parametersOf(dao, silentMode) }
            }
            BackgroundTask.PostComplain             -> {
                // A complaint needs the bundle's SA entry; without it the !! throws, and only its
                // song guid is forwarded to the task.
                val author = bundle.getSA()!!
                val songGuid = author.getSongGuid()
                val name = bundle.getString(BundleKey.Name)
                val text = bundle.getString(BundleKey.Text)
                taskScope.get<ComplainTask> { parametersOf(dao, songGuid, name, text) }
            }
            BackgroundTask.DownloadLang             -> {
                val langId = bundle.getInt(BundleKey.LangId, -1)
                taskScope.get<LanguageSyncTask> { parametersOf(dao, langId) }
            }
            BackgroundTask.RemoveLang               -> {
                val langId = bundle.getInt(BundleKey.LangId, -1)
                taskScope.get<RemoveLanguageTask> { parametersOf(dao, langId) }
            }
            BackgroundTask.RestoreAuthors           -> {
                val list: List<*> = bundle.getAuthors()
                taskScope.get<AuthorsSyncTask> { parametersOf(dao, list) }
            }

            BackgroundTask.ImportFromFile           -> {
                val path = bundle.getString(BundleKey.Path)
                // The name is optional and becomes null when absent. The path, by contrast, is
                // read with getString.
                val name = bundle.getStringOrDefault(BundleKey.Name, null)
                val folderId = bundle.getInt(BundleKey.FolderId, -1)
                taskScope.get<ImportTask> { parametersOf(dao, name, path, folderId) }
            }
            BackgroundTask.ExportToFile             -> {
                val path = bundle.getString(BundleKey.Path)
                val sdp: EntityHolder? = bundle.getParcelable(BundleKey.ShareItems)
                // ShareItems must be present and hold a SongListKey; otherwise the !! or the cast
                // throws before any export starts.
                val entity = sdp!!.entity as SongListKey
                // The export type is read straight from the wrapped Bundle by the key's string
                // form. A missing value, or one that is not a SongSourceType, becomes null, and
                // the trailing !! then throws.
                val exportTypeKey = BundleKey.ExportType.toString()
                // the typed getSerializable overload exists only since API 33
                @Suppress("DEPRECATION")
                val exportType = if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getBundle().getSerializable(exportTypeKey, SongSourceType::class.java) as? SongSourceType
                } else {
                    bundle.getBundle().getSerializable(exportTypeKey) as? SongSourceType
                }!!
                taskScope.get<ExportTask> { parametersOf(dao, path, entity, exportType) }
            }
            BackgroundTask.BackupDb                 -> {
                val path = bundle.getString(BundleKey.Path)
                val version = bundle.getInt(BundleKey.Version, -1)
                taskScope.get<BackupDbTask> { parametersOf(dao, path, version) }
            }
            BackgroundTask.RestoreDb                -> {
                val path = bundle.getString(BundleKey.Path)
                taskScope.get<RestoreDbTask> { parametersOf(dao, path) }
            }
            BackgroundTask.ClearDb                  -> taskScope.get<ClearDbTask> { parametersOf(dao) }

            // The case names differ from the task class names here (CleanDb builds a purge task,
            // DeleteAllFromDb a clear-data task), so check both sides when adding or renaming
            // cases.
            BackgroundTask.CleanDb                  -> taskScope.get<PurgeSongsTask> { parametersOf(dao) }
            BackgroundTask.DeleteAllFromDb          -> taskScope.get<ClearDataTask> { parametersOf(dao) }

            BackgroundTask.DeleteAccount            -> taskScope.get<DeleteAccountTask> { parametersOf(dao) }
            BackgroundTask.ReceiveSongGuidFromServer -> {
                val songId = bundle.getInt(BundleKey.SongId, -1)
                taskScope.get<SongFetchTask> { parametersOf(dao, songId) }
            }
            BackgroundTask.UploadAccords            -> taskScope.get<AccordsImportTask> { parametersOf(dao) }
            BackgroundTask.RebuildFtsTable          -> taskScope.get<RebuildFtsTask> { parametersOf(dao) }
            BackgroundTask.DropFtsTable             -> taskScope.get<DropFtsTask> { parametersOf(dao) }

            else                          -> {
                // Any type not listed throws NotImplementedError. SubTaskWithData, which this
                // class only publishes, is one such value.
                TODO("Unknown task type $taskType")
            }
        }
    }

    /**
     * Progress reported by a running task becomes a ShowMessage event. The text, percent,
     * cancelable flag and silent flag travel in the bundle, leaving receivers to decide how to
     * show it.
     */
    override fun publishProgress(silentMode: Boolean, message: String, progress: Int, cancelable: Boolean) {
        if (gsContext.isDebug)
            logger.info("publishProgress: $message, $progress")
        broadcaster.publish(MessageVisibility.ShowMessage, IntentBundle().apply {
            setString(BundleKey.Message, message)
            setInt(BundleKey.ProgressPercent, progress)
            setBoolean(BundleKey.Cancelable, cancelable)
            setBoolean(BundleKey.SilentMode, silentMode)
        })
    }

    /**
     * Publishing HideMessage with an empty bundle is all this does; the running task itself is not
     * stopped. runTask also calls it after each task.
     */
    override fun cancel() {
        broadcaster.publish(MessageVisibility.HideMessage, IntentBundle())
    }

    /**
     * Hands a fetched song guid to receivers as a SubTaskWithData event. ReceiveSongGuidFromServer
     * is named as its task type, and both values are sent as strings.
     */
    override fun getResult(songGuid: Guid) {
        broadcaster.publish(BackgroundTask.SubTaskWithData, IntentBundle().apply {
            setString(BundleKey.TaskType, BackgroundTask.ReceiveSongGuidFromServer.toString())
            setString(BundleKey.SongGuid, songGuid.toString())
        })
    }

    /**
     * This reads the cancel request that DbActionModel.setLoading sets and clears before each task.
     */
    override fun isCancelled(): Boolean = sharedData.running
}
