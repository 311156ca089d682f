package ru.garrimex.guitarsongs.core.screens.general.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.AppServices
import ru.garrimex.guitarsongs.core.analytics.logError
import ru.garrimex.guitarsongs.core.analytics.logUsage
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getStringListOrUris
import ru.garrimex.guitarsongs.core.bundle.getStringOrDefault
import ru.garrimex.guitarsongs.core.logger.LoggerWrapper
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.registerViewHandler
import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter
import ru.garrimex.guitarsongs.core.screens.base.showQuestionDialog
import ru.garrimex.guitarsongs.core.screens.dialogs.DialogOpenHooks
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.db.SongsDbFinder
import ru.garrimex.guitarsongs.pref.PreferenceStore
import ru.garrimex.io.FileEntry
import ru.garrimex.io.FileSystem
import ru.garrimex.io.FileUtils
import ru.garrimex.platform.showToast
import kotlin.math.roundToInt

/**
 * Keeps import progress (replaceExisting, ext, useCustomPath, processedPaths) across folder-pick
 * results. The view is only set once registerViewHandler accepts a DatabaseImportView.
 */
class DatabaseImportPresenter(scope: Scope,
                              private val router: BaseRouter,
                              private val prefManager: PreferenceStore,
                              private val enabled2: Boolean)
    : CompositePresenter(scope),
        ItemSelectionListener{

    private var view: DatabaseImportView? = null

    /**
     * Holds the getName3 values of files already handled in this run. findNextFile skips them, so
     * each source file is offered once until startImport clears the list.
     */
    private val processedPaths = ArrayList<String>()
    private var useCustomPath = false

    private var dialog: ItemDialogView? = null

    /**
     * Detaches this presenter as listener before dropping the reference, so later callbacks from
     * the old dialog stop arriving here.
     */
    private fun clearDialog() {
        dialog?.setSelectionListener(null)
        dialog = null
    }

    private var replaceExisting = false
    private var ext = ""

    /**
     * Resets progress and immediately offers the first matching file. Calling it again restarts
     * from the first file.
     */
    fun startImport(replace: Boolean, ext: String, customPath: Boolean) {

        this.replaceExisting = replace
        this.ext = ext
        this.useCustomPath = customPath

        processedPaths.clear()
        notifyPathChanged()
    }

    /**
     * Returns null after a toast when ext is empty, and null when every found file is already
     * processed. useCustomPath picks the model path instead of the environment folder.
     */
    private fun findNextFile(): FileEntry? {

        if (this.ext.isEmpty()) {
            view?.let { showToast(it, "Error!!! Ext is empty") }
            return null
        }

        val source =
            if (useCustomPath) {
                val path = model.getDatabasePathDeprecated2()
                FileSystem(path)
            } else {
                val path = environment.getDatabaseFolder()
                path
            }

        val files = SongsDbFinder.findSongsDbFiles(source)

        return files.firstOrNull { !processedPaths.contains(it.getName3()) }
    }

    /**
     * Returns -1 when the model path is empty or already equals the target folder path, and -2
     * when the old folder is missing. Otherwise it returns the number of files copied, which is 0
     * when none are found.
     */
    private fun copyDatabaseFiles(): Int {

        var result = -1
        val dbPath = model.getDatabasePathDeprecated2()

        if (dbPath.isNotEmpty()) {
            val storage = AppServices.getEnvironment()
            val newFolder = storage.getDatabaseFolder()
            val newPath = newFolder.getName3()
            val analytics = AppServices.getAnalytics()

            info(analytics.logger, "cdp:: newPath = $newPath")

            val oldFolder = FileSystem(dbPath)

            if (!oldFolder.exists()) {
                logError(analytics ,"DbPath", "not_exists")
                return -2
            } else if (dbPath == newPath) {

            } else  {
                logError(analytics, "DbPath2", dbPath)

                // old database files in the target folder are removed before copying
                SongsDbFinder.findSongsDbFiles(newFolder).forEach { it.delete() }

                // The count starts at 0 only on the copy branch, so -1 still means no copy was
                // attempted.
                result = 0
                SongsDbFinder.findSongsDbFiles(oldFolder).forEach {
                    val destPath = newFolder.resolveChild(it.getName())!!
                    info(analytics.logger,
                        "cdp:: copy ${it.getName3()} -> ${destPath.getName3()}"
                    )
                    FileUtils.copyFile(it, destPath)
                    result++
                }
            }
        }

        return result
    }

    fun askDeleteAll() {
        view?.showQuestionDialog(
            "EMP.DAC",
            title = getResources().deleteAllTitle(),
            message = getResources().deleteAllQuestion(),
            positiveButton = getResources().deleteAction(),
            cancelable = true
        )
        logUsage(analytics, "eng", "delall::prepare")
    }

    /**
     * Each toggle is a no-op while no view is attached.
     */
    fun toggleFirstOption() {
        if (view == null) return
        model.setShouldDrawButtonsOnCanvas(!model.getShouldDrawButtonsOnCanvas2())
    }

    fun fixDatabase() {
        logUsage(analytics, "eng", "fixdb3")

        // Repair and copy run in this order on the database executor. The toast shows
        // copyDatabaseFiles' code, which can be -1 or -2 instead of a count.
        ConcurrencyFactory.createUserSingle(executors.getDatabaseExecutor(), Unit) { _, dao ->
            run {
                dao.repair()
                return@createUserSingle copyDatabaseFiles()
            }
        }.onSuccess { showDoneCount(it) }
    }

    private fun showDoneCount(count: Int) {
        view?.let { showToast(it, "Done, count = $count") }
    }

    /**
     * Switches between 27 and 35, since 35.1 rounds to 35. Any size above 27 goes back to 27 and
     * anything else becomes 35: 30 gives 27, 20 gives 35.
     */
    fun toggleZoom() {
        if (view == null) return
        val maxSize = model.getMaxTextSize2()
        val bigSize = maxSize > 27
        model.setMaxTextSize(if (bigSize) 27 else 35.1.roundToInt())
    }

    fun toggleSecondOption() {
        if (view == null) return
        model.setSongTextBold(!model.isSongTextBold2())
    }

    fun toggleThirdOption() {
        if (view == null) return
        model.setQuickEditSongAllowed(!model.getQuickEditSongAllowed2())
    }

    fun closeScreen() {
        view?.close()
    }

    fun toggleFourthOption() {
        if (view == null) return
        model.setLargePauseButtonAllowed(!model.isLargePauseButtonAllowed2())
    }

    fun toggleFifthOption() {
        if (view == null) return
        model.setSpeedButtonsSwapped(!model.isSpeedButtonsSwapped2())
    }

    fun toggleSixthOption() {
        if (view == null) return
        model.setUseCustomFont(!model.getUseCustomFont2())
    }

    override fun onItemAdded(dialog: ItemDialogView) {
        DialogOpenHooks.onDismissed(this, dialog)
    }

    override fun onItemEdited(dialog: ItemDialogView) {
        clearDialog()
    }

    override fun onItemMoved(dialog: ItemDialogView) {
        DialogOpenHooks.onShown(this, dialog)
    }

    /**
     * Deletion runs only for the dialog stored by select under the delete-all tag. Any other
     * dialog reaching this listener is ignored.
     */
    override fun onConfirmed(dialog: ItemDialogView) {
        if (dialog == this.dialog) {
            logUsage(analytics, "eng", "delall::process")

            getInteractor().deleteAll().onComplete { showComplete() }
        }
    }

    private fun showComplete() {
        view?.let { showToast(it, "Complete") }
    }

    override fun getItems(): List<String> = listOf("EMP.DAC")

    /**
     * True whenever a dialog is held, whatever the super result.
     */
    override fun isEmpty2(): Boolean = dialog != null || super.isEmpty2()

    override fun onViewReady() {
        super.onViewReady()
        view = null
        clearDialog()
    }

    /**
     * Only the tag used by askDeleteAll and getItems stores the dialog and makes this its
     * listener.
     */
    override fun select(tag: String, dialogView: ScreenArgs) {
        super.select(tag, dialogView)
        if (dialogView is ItemDialogView) {
            when (tag) {
                "EMP.DAC" -> {
                    dialog = dialogView
                    dialogView.setSelectionListener(this)
                }
            }
        }
    }

    override fun handleResult(location: ScreenType, data: IntentBundle) {
        if (location == ScreenType.PickFolderScreen) {

            val paths = getStringListOrUris(data, BundleKey.Paths)
            // A null or empty result leaves the state unchanged.
            if (paths.isNullOrEmpty()) return

            val pathM = paths[0]

            var destination = pathM

            // The name is appended with no separator inserted: "/a/b/" plus the default gives
            // "/a/b/songs.zip".
            if (destination.contains('/')) {
                val name = getStringOrDefault(data, BundleKey.Name, null) ?: "songs.zip"

                destination = "$pathM$name"
            }
            // Replace maps to -1 and keep maps to 0 for exportDatabase.
            val flag = if (replaceExisting) {
                -1
            } else {
                0
            }
            // The default path exports through the interactor and reports back asynchronously. The
            // custom path copies the next pending file synchronously here.
            if (!useCustomPath) {
                getInteractor().exportDatabase(destination, flag)

                getInteractor().getExportResult().subscribe(
                    { onCopyDone(destination, it) },
                    { showCopyError(it) }
                )
            } else {
                val currentFile = findNextFile()

                if (currentFile != null) {
                    val output = environment.resolvePath(destination)
                    currentFile.prepare()

                    FileUtils.copyFile(currentFile, output)
                    // findNextFile still returns the file just copied, because it only becomes
                    // processed through this add.
                    processedPaths.add(findNextFile()!!.getName3())

                    view?.let { showToast(it, "File copied") }
                    notifyPathChanged()

                }

            }
        }
    }

    private fun showCopyError(error: Exception) {
        view?.let { ScreenMessages.showError(it, getResources(), error, false) }
    }

    private fun onCopyDone(destination: String, result: String) {
        processedPaths.add(findNextFile()!!.getName3())

        view?.let { showToast(it, getResources().fileSavedMessage(destination)) }
        if (findNextFile() != null) {
            view?.let { showToast(it, "Error!!!") }
        }
    }

    /**
     * Shares the next pending file. Zip exports are always named "songs.zip" and other types keep
     * the file's own name. Nothing happens once no file is pending.
     */
    private fun notifyPathChanged() {
        val current = findNextFile()
        if (current != null) {
            val fileName = if (ext == "zip") {
                "songs.$ext"
            } else {
                current.getName()
            }

            val imageUri = environment.getFile().file

            router.shareText(imageUri, fileName)
        }
    }

    fun applyCurrentSetting() {
        if (view == null) return
        val value = !model.getUseLogFile2()
        // The cast throws ClassCastException unless logger is a LoggerWrapper.
        model.reinitLogger(logger as LoggerWrapper, value)

        debug(logger, environment.getDebugInfo(model))

    }

    /**
     * Pushes the current model settings into the view, getter to setter exactly as written.
     * Returning true claims the view.
     */
    init {
        registerViewHandler {
            if (it is DatabaseImportView) {
                it.setVibrate(enabled2)
                it.setKeepScreenOn(model.getUseLogFile2())
                it.setShowLyrics(model.getUseCustomFont2())
                it.setMetronome(model.getQuickEditSongAllowed2())
                it.setLeftHanded(model.isSpeedButtonsSwapped2())
                it.setDarkTheme(model.isLargePauseButtonAllowed2())
                val maxSize = model.getMaxTextSize2()
                // Same threshold of 27 as toggleZoom.
                val bigSize = maxSize > 27
                it.setNotifications(bigSize)
                it.setShowTabs(model.getShouldDrawButtonsOnCanvas2())
                it.setShowChords(model.isSongTextBold2())

                it.showLanguage("Last ad info: ${model.getAdStat2()}")
                view = it
                true
            } else false
        }
    }
}
