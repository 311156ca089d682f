/*
 * Drives the song-properties screen: entered values live here as text and flags, are pushed into a
 * SongPropView when one attaches, and on Save are checked, clamped and written into the
 * interactor's stored edit data, with the screen closing once the save completes. Back or
 * navigation-up with pending changes opens a dialog tagged SCDT, whose item callbacks save or
 * close. A new audio link comes from a source list tagged PAMDT or straight from the file picker,
 * whose result returns through handleResult. Dialogs bind in select and are released, with the
 * view, in detachView.
 */
package ru.garrimex.guitarsongs.core.screens.songprop

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getStringListOrUris
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.guitarsongs.core.logger.warn
import ru.garrimex.guitarsongs.core.model.SourceType
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.showMessage
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.registerViewHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerListener
import ru.garrimex.guitarsongs.core.screens.showError

class SongPropPresenter(scope: Scope, private val router: SongPropRouter, private val propInteractor: SongPropInteractor): CompositePresenter(scope), ItemSelectionListener, PickerListener {
    private val song = propInteractor.details2.song!!
    private var details = song.sed
    private val initDetail = propInteractor.details
    private val fileSystem = AudioFileSystem(settings, repository)

    /**
     * For system songs tempo is automatic when no duration is stored; for others when the song's
     * own duration is exactly 130, e.g. 130 gives auto and 120 manual.
     */
    private var is_autoTemp = if (song.isSystem) !details.hasDuration else song.duration == 130
    /**
     * Non-system songs check initDetail, the stored edit data, rather than the copy the interactor
     * prefilled with a font size.
     */
    private var is_autoSpeed:Boolean = if (song.isSystem) !details.hasFontSize else !initDetail.hasFontSize
    private var is_loop = details.isFav
    private var is_Temp = repository.isMetronomeEnabled

    private var view: SongPropView? = null

    /**
     * When nothing is stored, the text falls back to the song's duration or the repository's text
     * size, so the view shows a number.
     */
    private var tempText = if (!details.hasDuration) song.duration.toString() else details.duration.toString()
    private var speedText =  if (!details.hasFontSize) repository.songTextSize.toString() else details.fontSize.toString()
    private var webText = if (details.hasAudioLink) details.audioLink else ""
    private var libText = if (details.hasNotes) details.notes else ""

    private fun navigateBack() {
        router.closeScreen()
    }

    /**
     * Automatic tempo disables the editor: setLoading and setEditable both get the inverse flag.
     */
    fun setTempoAuto(it: Boolean) {
        is_autoTemp = it
        view?.setLoading(!is_autoTemp)
        view?.setEditable(!is_autoTemp)
    }

    fun setSpeedAuto(it: Boolean) {
        is_autoSpeed = it
        view?.setVisible(!is_autoSpeed)
        view?.setLocked(!is_autoSpeed)
    }

    fun setTempoValueText(newValue: String) { tempText = newValue }

    fun setLoop(it: Boolean) {
        // Only an actual change is forwarded, so repeated equal toggles don't touch the view.
        if (is_loop != it) {
            is_loop = it
            view?.setExplicit(it)
        }
    }

    fun setPitchValue(newValue: String) { speedText  = newValue }

    fun setTitleText(newText: String) { libText = newText }

    // True when the entered values differ from the stored ones or are invalid
    private val hasChanges:Boolean get() {
        // Invalid input counts as a change so Back still prompts; validateInput(false) also clamps
        // tempText and speedText through the setters.
        when{
            !validateInput(false) -> return true
            details.isFav != is_loop -> return true
            // Presence mismatch: stored notes with empty text, or no stored notes with text, e.g.
            // hasNotes true and libText empty, reports a change.
            details.hasNotes == libText.isEmpty() -> return true
            details.hasNotes && details.notes != libText -> return true
            // A when stops at its first true condition, so for system songs this branch ends the
            // block even when the inner test fails, and the 130 rule below is skipped.
            song.isSystem -> { if (details.hasDuration == is_autoTemp) return true }
            // Parsed as (duration == 130) != is_autoTemp: for other songs auto must match a stored
            // duration of 130.
            details.duration == 130 != is_autoTemp -> return true
        }
        when{
            details.hasDuration && details.duration != tempText.toInt() -> return true
            // Same first-match shape: system songs compare font size presence with the auto flag,
            // others compare initDetail.
            song.isSystem -> { if (details.hasFontSize == is_autoSpeed) return true }
            initDetail.hasFontSize == is_autoSpeed -> return true
        }
        return when {
            details.hasFontSize && details.fontSize != speedText.toInt() -> true
            details.hasAudioLink == webText.isEmpty() -> true
            details.hasAudioLink && details.audioLink != webText -> true
            else -> false
        }
    }

    init {
        // Handlers return true when they consume the view; this one keeps it and pushes every
        // current value: tempo text to setTags, font size text to setUrl, link to setTitle, notes
        // to setComment.
        registerViewHandler(this) {
            if (it is SongPropView) {
                view = it
                it.setDescription(propInteractor.details2.song!!.name)
                it.setExplicit(is_loop)
                it.setEnabled(is_Temp)
                it.setSaveEnabled(is_autoTemp)

                it.setLoading(!is_autoTemp)
                it.setEditable(!is_autoTemp)

                it.setTags(tempText)
                it.setPublic(is_autoSpeed)
                it.setVisible(!is_autoSpeed)
                it.setLocked(!is_autoSpeed)
                it.setUrl(speedText)
                it.setTitle(webText)
                it.setComment(libText)
                true
            } else false
        }
        registerViewHandler(this) { if (it is FilterView) { it.setQuery(propInteractor.title); true } else false }
    }

    fun setTempoAutoValue(it: Boolean) {
        is_Temp = it
        view?.setEnabled(it)
    }

    private fun save() {
        // On a bad number the error text goes to the view and nothing is saved.
        if (!validateInput(true)) return

        // Values are written in place into the interactor's stored edit data object, which is then
        // passed to saveDetails.
        val modifiedDetails = propInteractor.details
        modifiedDetails.isFav = is_loop

        // Whitespace-only notes clear the field; non-blank notes are stored untrimmed.
        if (libText.trim().isEmpty()) modifiedDetails.clearNotes()
        else { modifiedDetails.notes = libText }

        // The metronome flag is written at once, before the save below completes.
        repository.isMetronomeEnabled = is_Temp

        if (is_autoTemp) modifiedDetails.clearDuration()
        else { modifiedDetails.duration = tempText.toInt() }

        if (is_autoSpeed) modifiedDetails.clearFontSize()
        else { modifiedDetails.fontSize = speedText.toInt() }

        if (webText.isEmpty()) modifiedDetails.clearAudioLink()
        else { modifiedDetails.audioLink = webText }

        propInteractor.saveDetails(modifiedDetails).subscribe {
            navigateBack()
        }
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        when(action){
            MenuAction.Save -> { save(); return true }
            MenuAction.NavigationUp, MenuAction.Back -> {
                // Returning false lets default back handling leave the screen when nothing
                // changed; otherwise the prompt is shown and the action consumed.
                if (!hasChanges) return false
                view?.let { it.showMessage(
                    SCDT, title = resources.saveChangesTitle(),
                    message = resources.saveChangesMessage(), positiveButton = resources.saveButton(),
                    negativeButton = resources.discardButton(),
                    cancelable = true) }
                return true
            }
            MenuAction.ChangeAudioLink -> {
                // The old link is cleared first, so a cancelled or rejected pick leaves it empty.
                setAudioLinkValue("")
                // The source list is offered only when a media library exists; its entries follow
                // SOURCE_KINDS order.
                if (fileSystem.hasMediaLibrary()) view?.let { DialogViewDefaults.showListDialog(it, PAMDT,
                    resources.audioSourceTitle(), listOf(resources.fileSystemSource(),
                        resources.mediaLibrarySource()), -1, null) }
                else launchFilePicker()
                return true
            }
            else -> return super.isFeatureAvailable(action)
        }
    }

    // Clamps tempo and speed into their ranges; false if either is not a number
    private fun validateInput(raiseOnError:Boolean): Boolean {
        // Tempo is kept in 20..500, e.g. 15 becomes 20 and 800 becomes 500; a tempo parse failure
        // returns before speed is checked.
        try {
            if (!is_autoTemp) {
                val minTemp = tempText.toInt()
                when {
                    minTemp < 20 -> setTempoValue(20)
                    minTemp > 500 -> setTempoValue(500)
                }
            }
        } catch (e: Exception) { if (raiseOnError) view?.setGenre(resources.invalidNumberError()); return false }

        try {
            if (!is_autoSpeed) {
                val newMax = speedText.toInt()
                // Speed is kept in DEFAULT_MIN..maxTextSize, e.g. 5 becomes 8.
                val max = repository.maxTextSize;
                when{
                    newMax < DEFAULT_MIN -> setSpeedValue(DEFAULT_MIN)
                    newMax > max -> setSpeedValue(max)
                }

            }
        } catch (e: Exception) { if (raiseOnError) view?.setAlbum(resources.invalidNumberError()); return false }

        return true
    }

    private fun setAudioLinkValue(value: String) {
        webText = value
        view?.setTitle(value)
    }

    private fun setTempoValue(value: Int) {
        tempText = value.toString()
        view?.setTags(tempText)
    }

    private fun setSpeedValue(value: Int) {
        speedText = value.toString()
        view?.setUrl(speedText)
    }

    private var audioDialog: PickerDialogView? = null
    private fun dropAudioDialog() {
        // Unsetting the listener first stops the released dialog from calling back into this
        // presenter.
        audioDialog?.setPickerListener(null)
        audioDialog = null
    }

    private fun launchMediaLibrary() { router.openMediaLibrary() }

    private fun launchFilePicker() {
        // Starts in the file system's default directory and limits the picker to audio MIME types.
        val interactorDir = fileSystem.defaultDirectory.path
        router.pickFile(interactorDir, "audio/*")
    }

    private var tempoDialog: ItemDialogView? = null
    private fun dropTempoDialog() {
        tempoDialog?.setSelectionListener(null)
        tempoDialog = null
    }

    companion object {
        private const val DEFAULT_MIN = 8
        private const val SCDT = "SPrPr.SCDT"
        private const val PAMDT = "SPrPr.PAMDT"
        /**
         * Indexed by the picked position, so this order must match the list built for PAMDT.
         */
        private val SOURCE_KINDS:Array<SourceType> = arrayOf(SourceType.FileSystem, SourceType.MediaLibrary)
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        super.select(tag, dialogView)

        // Dialogs are matched by the tag they were shown with and subscribed to.
        if (tag == SCDT && dialogView is ItemDialogView) {
            tempoDialog = dialogView
            dialogView.setSelectionListener(this)
        } else if (tag == PAMDT && dialogView is PickerDialogView) {
            audioDialog = dialogView
            dialogView.setPickerListener(this)
        }
    }

    override fun isEmpty2(): Boolean = tempoDialog != null || audioDialog != null || super.isEmpty2()

    override fun onPickStart(dialog: PickerDialogView) {
        dropAudioDialog()
    }

    override fun handleResult(location: ScreenType, data: IntentBundle) {
        super.handleResult(location, data)
        if (location == ScreenType.PickFilesScreen) {
            // Only the first path is used; an empty list is ignored and a missing one only logged.
            val filter = data.getStringListOrUris(BundleKey.Paths)
            when {
                filter == null -> warn(logger2, "Empty paths list, data = $data")
                else -> { debug(logger2, "Receive url: $filter")
                    if (filter.isNotEmpty()) {
                        val path = filter[0]
                        runWhenActive { onFilePicked(path) }
                    }
                }
            }
        }
    }

    /**
     * checkFile throws ErrorCodeException to reject a path; the link then stays empty and the
     * error is shown.
     */
    private fun onFilePicked(path: String) {
        try {
            fileSystem.checkFile(path)
            setAudioLinkValue(path)
        }
        catch (e: ErrorCodeException) {
            errorWithThrowable(logger2, "Pick file error", e)
            view?.showError(resources, e, false)
        }
    }

    /**
     * From the SCDT dialog this saves, while onItemAdded below closes the screen unsaved.
     */
    override fun onItemRemoved(dialog: ItemDialogView) = save()

    override fun onItemAdded(dialog: ItemDialogView) {
        router.closeScreen()
    }

    override fun onPickProgress(dialog: PickerDialogView, position: Int) {
        if (dialog == audioDialog) {
            // Only events from the currently bound source dialog are acted on.
            when (SOURCE_KINDS[position]) {
                SourceType.FileSystem -> launchFilePicker()
                SourceType.MediaLibrary -> launchMediaLibrary()
            }
        }
    }

    override fun onPickEnd(dialog: PickerDialogView) = Unit

    override fun onItemEdited(dialog: ItemDialogView) = dropTempoDialog()

    override fun getItems(): List<String> = buildList {
        add(SCDT); add(PAMDT); addAll(super.getItems()) }

    override fun detachView() {
        // Clearing view turns later view?. calls into no-ops until a view attaches again.
        super.detachView()
        this.view = null
        dropTempoDialog()
        dropAudioDialog()
    }
}
