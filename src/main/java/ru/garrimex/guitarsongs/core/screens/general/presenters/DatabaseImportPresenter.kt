/*
 * Drives a settings screen that exports found song database files to a picked folder, copies
 * database files from one folder into another, asks for a delete-all confirmation, and flips
 * several flags on repository. startImport stores the replace flag, extension and source choice,
 * clears processedPaths and calls notifyPathChanged, which shares the next unprocessed file
 * through the router. The picked folder comes back through handleResult, which copies or loads
 * that file and marks it processed. The view is captured by the handler registered in init and
 * released in detachView, and each toggle does nothing while no view is attached. The dialog
 * tagged EMP.DAC is tracked through select and released on edit or detach.
 */
package ru.garrimex.guitarsongs.core.screens.general.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.AppServices
import ru.garrimex.guitarsongs.core.analytics.logError
import ru.garrimex.guitarsongs.core.analytics.logUsage
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getStringListOrUris
import ru.garrimex.guitarsongs.core.bundle.getStringOrDefault
import ru.garrimex.guitarsongs.core.logger.RoutingLogger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.registerViewHandler
import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter
import ru.garrimex.guitarsongs.core.screens.base.showMessage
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
 * enabled2 is only forwarded to setVibrate on the attached view, and router is only used by
 * notifyPathChanged to share the next file.
 */
class DatabaseImportPresenter(scope: Scope,
                              private val router: BaseRouter,
                              private val prefManager: PreferenceStore,
                              private val enabled2: Boolean)
    : CompositePresenter(scope),
        ItemSelectionListener{

    /**
     * Set only by the view handler in init when a GeneralSettingsView attaches, and null after
     * detachView, which turns the toggles into no-ops and makes the toasts silent.
     */
    private var view: GeneralSettingsView? = null

    /**
     * Paths already handled in the current import run; findNextFile skips them, so one run walks
     * the found files one at a time, and startImport empties the list.
     */
    private val processedPaths = ArrayList<String>()
    /**
     * Picks the source folder in findNextFile and the branch taken in handleResult.
     */
    private var useCustomPath = false

    /**
     * The dialog selected under the EMP.DAC tag; onItemRemoved acts only when the callback comes
     * from this same dialog.
     */
    private var dialog: ItemDialogView? = null

    /**
     * Removes this presenter as listener before dropping the reference, so a dialog that lives on
     * no longer calls back here.
     */
    private fun clearDialog() {
        dialog?.setSelectionListener(null)
        dialog = null
    }

    private var replaceExisting = false
    /**
     * Empty until startImport, and findNextFile refuses to search while it is empty; the value zip
     * makes notifyPathChanged use the fixed name songs.zip.
     */
    private var ext = ""

    fun startImport(replace: Boolean, ext: String, customPath: Boolean) {

        this.replaceExisting = replace
        this.ext = ext
        this.useCustomPath = customPath

        // Clearing first makes the new run start again from the first found file.
        processedPaths.clear()
        notifyPathChanged()
    }

    /**
     * Returns the first found database file whose path is not in processedPaths, or null when ext
     * is empty or every found file is processed; the source is built again on each call, so the
     * result follows the folder's current contents.
     */
    private fun findNextFile(): FileEntry? {

        if (this.ext.isEmpty()) {
            view?.showToast("Error!!! Ext is empty")
            return null
        }

        val source =
            if (useCustomPath) {
                val path = repository.databasePathDeprecated
                FileSystem(path)
            } else {
                val path = settings.syncTask
                path
            }

        val files = SongsDbFinder.findSongsDbFiles(source)

        return files.firstOrNull { !processedPaths.contains(it.path) }
    }

    /**
     * Returns -1 when the stored database path is empty or equals the target folder path, -2 when
     * the old folder is missing, and otherwise the number of files copied, so two database files
     * in the old folder give 2.
     */
    private fun copyDatabaseFiles(): Int {

        var result = -1
        val dbPath = repository.databasePathDeprecated

        if (dbPath.isNotEmpty()) {
            val storage = AppServices.getEnvironment()
            val newFolder = storage.syncTask
            val newPath = newFolder.path
            val analytics = AppServices.getAnalytics()

            info(AppServices.getLogger(), "cdp:: newPath = $newPath")

            val oldFolder = FileSystem(dbPath)

            if (!oldFolder.exists()) {
                analytics.logError("DbPath", "not_exists")
                return -2
            } else if (dbPath == newPath) {

            } else  {
                analytics.logError("DbPath2", dbPath)

                // old database files in the target folder are removed before copying
                SongsDbFinder.findSongsDbFiles(newFolder).forEach { it.delete() }

                // Counting starts at 0 only in this branch, so an old folder that exists but holds
                // no database files returns 0, not -1.
                result = 0
                SongsDbFinder.findSongsDbFiles(oldFolder).forEach {
                    // Each copy keeps the source file name inside the target folder.
                    val destPath = newFolder.resolveChild(it.name)!!
                    info(AppServices.getLogger(),
                        "cdp:: copy ${it.path} -> ${destPath.path}"
                    )
                    FileUtils.copyFile(it, destPath)
                    result++
                }
            }
        }

        return result
    }

    /**
     * Only shows the confirmation; the delete itself runs in onItemRemoved once the dialog
     * selected under the same EMP.DAC tag reports a removal.
     */
    fun askDeleteAll() {
        view?.showMessage(
            "EMP.DAC",
            title = resources.deleteAllTitle(),
            message = resources.deleteAllQuestion(),
            positiveButton = resources.deleteAction(),
            cancelable = true
        )
        analytics.logUsage("eng", "delall::prepare")
    }

    fun toggleFirstOption() {
        if (view == null) return
        repository.shouldDrawButtonsOnCanvas = !repository.shouldDrawButtonsOnCanvas
    }

    /**
     * Runs on storage.roundRobinThread(), purging song links on the dao before copying the
     * database files; the count or negative code from copyDatabaseFiles reaches showDoneCount.
     */
    fun fixDatabase() {
        analytics.logUsage("eng", "fixdb3")

        ConcurrencyFactory.createSingle(storage.roundRobinThread(), Unit) { _, dao ->
            run {
                dao.purgeSongLinks()
                return@createSingle copyDatabaseFiles()
            }
        }.subscribe { showDoneCount(it) }
    }

    private fun showDoneCount(count: Int) {
        view?.showToast("Done, count = $count")
    }

    /**
     * Switches between two sizes: any value above 27 becomes 27, and 27 or below becomes 35, which
     * is 35.1 rounded.
     */
    fun toggleZoom() {
        if (view == null) return
        val maxSize = repository.maxTextSize
        val bigSize = maxSize > 27
        repository.maxTextSize = if (bigSize) 27 else 35.1.roundToInt()
    }

    fun toggleSecondOption() {
        if (view == null) return
        repository.isSongTextBold = !repository.isSongTextBold
    }

    fun toggleThirdOption() {
        if (view == null) return
        repository.quickEditSongAllowed = !repository.quickEditSongAllowed
    }

    fun closeScreen() {
        view?.resetSettings()
    }

    fun toggleFourthOption() {
        if (view == null) return
        repository.isLargePauseButtonAllowed = !repository.isLargePauseButtonAllowed
    }

    fun toggleFifthOption() {
        if (view == null) return
        repository.isSpeedButtonsSwapped = !repository.isSpeedButtonsSwapped
    }

    fun toggleSixthOption() {
        if (view == null) return
        repository.useCustomFont = !repository.useCustomFont
    }

    override fun onItemAdded(dialog: ItemDialogView) {
        super.onItemAdded(dialog)
    }

    override fun onItemEdited(dialog: ItemDialogView) {
        clearDialog()
    }

    override fun onItemMoved(dialog: ItemDialogView) {
        super.onItemMoved(dialog)
    }

    /**
     * Only a removal from the tracked delete-all dialog starts the refresh; removals from other
     * dialogs are ignored.
     */
    override fun onItemRemoved(dialog: ItemDialogView) {
        if (dialog == this.dialog) {
            analytics.logUsage("eng", "delall::process")

            interactor.refresh().onComplete { showComplete() }
        }
    }

    private fun showComplete() {
        view?.showToast("Complete")
    }

    /**
     * The only tag handled here, matched in select and shown by askDeleteAll.
     */
    override fun getItems(): List<String> = listOf("EMP.DAC")

    /**
     * True while a tracked dialog is held, otherwise the base class decides.
     */
    override fun isEmpty2(): Boolean = dialog != null || super.isEmpty2()

    /**
     * Drops the view and the dialog listener so no callback reaches a detached screen.
     */
    override fun detachView() {
        super.detachView()
        view = null
        clearDialog()
    }

    /**
     * Runs the base select first, then stores an ItemDialogView with tag EMP.DAC and registers
     * this presenter as its listener.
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

    /**
     * Handles only folder picker results and uses the first path; if it contains a slash, the
     * bundle name, or songs.zip when none is given, is appended directly, so /sdcard/ gives
     * /sdcard/songs.zip, while a path without a slash is used as it is.
     */
    override fun handleResult(location: ScreenType, data: IntentBundle) {
        if (location == ScreenType.PickFolderScreen) {

            val paths = data.getStringListOrUris(BundleKey.Paths)
            if (paths.isNullOrEmpty()) return

            val pathM = paths[0]

            var destination = pathM

            if (destination.contains('/')) {
                val name = data.getStringOrDefault(BundleKey.Name, null) ?: "songs.zip"

                destination = "$pathM$name"
            }
            // replaceExisting maps to -1 and otherwise 0; the flag goes to interactor.setRating
            // with the destination.
            val flag = if (replaceExisting) {
                -1
            } else {
                0
            }
            if (!useCustomPath) {
                interactor.setRating(destination, flag)

                interactor.loadAll().subscribe(
                    { onCopyDone(destination, it) },
                    { showCopyError(it) }
                )
            } else {
                // In the custom-path branch the next unprocessed file is copied to the request
                // built for the destination.
                val currentFile = findNextFile()

                if (currentFile != null) {
                    val output = settings.createRequest(destination)
                    currentFile.create()

                    FileUtils.copyFile(currentFile, output)
                    // Nothing was marked since the findNextFile call above, so this call returns
                    // the same file and marks it processed; notifyPathChanged then offers the next
                    // one, if any.
                    processedPaths.add(findNextFile()!!.path)

                    view?.showToast("File copied")
                    notifyPathChanged()

                }

            }
        }
    }

    private fun showCopyError(error: Exception) {
        view?.let { ScreenMessages.showError(it, resources, error, false) }
    }

    /**
     * Marks the current file processed; if another unprocessed file is still found, an Error!!!
     * toast follows the save message.
     */
    private fun onCopyDone(destination: String, result: String) {
        processedPaths.add(findNextFile()!!.path)

        view?.showToast(resources.fileSavedMessage(destination))
        if (findNextFile() != null) {
            view?.showToast("Error!!!")
        }
    }

    /**
     * Does nothing when findNextFile returns null; otherwise shares the file through the router,
     * named songs.zip when ext is zip and keeping its own name for any other ext.
     */
    private fun notifyPathChanged() {
        val current = findNextFile()
        if (current != null) {
            val fileName = if (ext == "zip") {
                "songs.$ext"
            } else {
                current.name
            }

            val imageUri = settings.saveTask.path

            router.shareText(imageUri, fileName)
        }
    }

    /**
     * Inverts useLogFile, passes the inverted value with logger2 to reinitLogger, then logs
     * settings.describe(repository) at debug level.
     */
    fun applyCurrentSetting() {
        if (view == null) return
        val value = !repository.useLogFile
        // The cast throws ClassCastException unless logger2 is a RoutingLogger.
        repository.reinitLogger(logger2 as RoutingLogger, value)

        debug(logger2, settings.describe(repository))

    }

    /**
     * The handler fills a GeneralSettingsView from the repository flags, keeps it as view and
     * returns true; any other view type returns false and leaves view unchanged.
     */
    init {
        registerViewHandler {
            if (it is GeneralSettingsView) {
                it.setVibrate(enabled2)
                it.setKeepScreenOn(repository.useLogFile)
                it.setShowLyrics(repository.useCustomFont)
                it.setMetronome(repository.quickEditSongAllowed)
                it.setLeftHanded(repository.isSpeedButtonsSwapped)
                it.setDarkTheme(repository.isLargePauseButtonAllowed)
                val maxSize = repository.maxTextSize
                val bigSize = maxSize > 27
                // Uses the same above-27 test as toggleZoom, so the view shows which of its two
                // sizes is active.
                it.setNotifications(bigSize)
                it.setShowTabs(repository.shouldDrawButtonsOnCanvas)
                it.setShowChords(repository.isSongTextBold)

                it.showLanguage("Last ad info: ${repository.adStat}")
                view = it
                true
            } else false
        }
    }
}
