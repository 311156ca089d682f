/*
 * Binds the song edit form fields (name, delay, duration, comments, notation) to state.saved.song
 * and turns menu actions into saving or leaving. When a SongEditFieldsView attaches, refreshForm
 * copies the song into the view. pushFormToSong copies the view back when selection is cleared,
 * before a menu action is handled and on closing. Saving validates and clamps the song, sends a
 * trimmed copy through SongEditInteractor.prepareSong and passes the result to the router as a
 * bundle. Leaving with changes shows a message tagged "SEP.SCDT". select makes this presenter that
 * dialog's listener, whose callbacks save, close the screen or drop the dialog.
 */
package ru.garrimex.guitarsongs.core.screens.songedit

import kotlin.math.min
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setParcelable
import ru.garrimex.guitarsongs.core.bundle.setResult
import ru.garrimex.guitarsongs.core.entities.EntityParcels
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.showMessage
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.registerViewHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.screens.songedit.SongEditInteractor.SongEditState
import ru.garrimex.platform.showToast

class SongEditFormPresenter(scope: Scope,
                            private val router: SongEditRouter,
                            private val editInteractor: SongEditInteractor,
                            private val state: SongEditState) : CompositePresenter(scope), ItemSelectionListener {

    companion object


    /**
     * Reads the saved copy, not state.current; SongTextUndoPresenter edits this same song object,
     * and the !! throws if the copy has no song.
     */
    private val song
        get() = state.saved.song!!

    /**
     * Set only while a SongEditFieldsView is attached; every use goes through ?. so calls made
     * without a view leave the form alone.
     */
    private var view: SongEditFieldsView? = null

    /**
     * Held only while this presenter is the listener of the "SEP.SCDT" dialog; isEmpty2 reports
     * true during that time.
     */
    private var dialog: ItemDialogView? = null

    private val tempo: Int
        get() = song.delay

    override fun getItems() = mutableListOf("SEP.SCDT").apply { addAll(super.getItems()) }

    private val duration: Int
        get() = song.duration

    init {
        // The handler returns whether it took the view; the notation labels are set before
        // refreshForm picks a position among them.
        registerViewHandler{
            (it is SongEditFieldsView).also { isSet ->
                if (isSet){
                    it as SongEditFieldsView
                    view = it
                    it.setNotations(editInteractor.getItems())
                    refreshForm()
                }
            }
        }
    }

    /**
     * Writes the typed values into the song each time selection is cleared.
     */
    override fun clearSelection() {
        super.clearSelection()
        pushFormToSong()
    }

    override fun isEmpty2() = dialog != null || super.isEmpty2()

    override fun detachView() {
        super.detachView()
        view = null
        // Also removes this presenter as listener of any open dialog.
        dismissDialog()
    }

    override fun onItemEdited(itemDialog: ItemDialogView) {
        dismissDialog()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        super.select(tag, dialogView)
        if (tag == "SEP.SCDT" && dialogView is ItemDialogView){
            dialog = dialogView
            dialogView.setSelectionListener(this)
        }
    }

    override fun onItemRemoved(itemDialog: ItemDialogView) {
        // Closes the open dialog, then saves as the Save action does.
        dialog?.close()
        saveSong()
    }

    fun closeScreen(){
        pushFormToSong()
        router.onSaved()
    }

    /**
     * Inverse of SongEditInteractor.notationIndex: 2 gives EGerman, which maps back to 2; 0 or any
     * index outside 1..4 gives EUnknown.
     */
    private fun notationFromIndex(index: Int) = when (index) {
        1 -> SongLanguage.EDefault
        2 -> SongLanguage.EGerman
        3 -> SongLanguage.ESpanish
        4 -> SongLanguage.EPolish
        else -> SongLanguage.EUnknown
    }

    override fun onItemMoved(itemDialog: ItemDialogView) {
        router.closeScreen()
    }

    // Trims and caps the fields, then hands the song back as the screen result
    private fun saveSong(){
        // Validation may clamp tempo and duration in the song itself; any failed check stops the
        // save.
        if (!validateSong(true))
            return
        val sa = state.saved.copy()
        sa.run {
            val song = song!!
            // Name is trimmed, then capped at 100 characters ("  Blues  " becomes "Blues"); text
            // and comments are capped at 32000 but not trimmed.
            song.name = song.name.trim().let { it.substring(0, min(it.length, 100)) }
            song.text = song.text.let {  it.substring(0, min(it.length, 32000)) }
            song.comments = song.comments.let { it.substring(0, min(it.length, 32000)) }
        }
        // When the repository save emits, the result is cast to SongAuthor, put under BundleKey.SA
        // with result code 65535 and opened through the router.
        editInteractor.prepareSong(sa).subscribe {
            router.openBundleScreen(IntentBundle().apply {
                setParcelable(BundleKey.SA, EntityParcels.wrapConnection(it as SongAuthor))
                setResult(65535)
            })
        }
    }

    /**
     * With fromForm false no error is shown and the screen is not closed; only the result and any
     * clamping remain.
     */
    private fun validateSong(fromForm: Boolean): Boolean{
        if (song.name.isEmpty()){
            if (fromForm)
                view?.showNameError(resources.errorText())
            return false
        }
        // Out-of-range tempo is clamped, not rejected: -5 becomes 0 and 800 becomes 500; only an
        // exception fails this check.
        try {
            if (tempo < 0)
                setTempo(0)
            else if (tempo > 500)
                setTempo(500)
        } catch (e: Exception) {
            if (fromForm)
                view?.showDelayError(resources.errorText())
            return false
        }
        // Duration is clamped to 20..500 the same way, so 10 becomes 20.
        try {
            if (duration < 20)
                setDuration(20)
            else if (duration > 500)
                setDuration(500)
        } catch (e: Exception) {
            if (fromForm)
                view?.showDurationError(resources.errorText())
            return false
        }
        // Text made only of characters up to the space character counts as empty; from the form
        // this shows a toast and leaves through closeScreen.
        if (song.text.trim { it <= ' ' }.isEmpty()){
            if (fromForm) {
                view?.showToast(resources.errorText())
                closeScreen()
            }
            return false
        }
        return true
    }

    private fun pushFormToSong() {
        view?.let { view ->
            song.name = view.nameValue
            // Unparsable input falls back to 12 for delay and 20 for duration, so "abc" stores 12;
            // range checks come later in validateSong.
            song.delay = view.delayValue.toIntOrNull() ?: 12
            song.duration = view.durationValue.toIntOrNull() ?: 20
            song.comments = view.commentsValue
            song.notation = notationFromIndex(view.notationPos)
        }
    }

    private fun refreshForm() {
        // The local named song is the view; the song itself is read through this.song.
        val song = view ?: return
        currentView?.setQuery(this.song.name)
        song.setHintVisible(state.saved.isSystem)
        song.nameValue = this.song.name
        song.delayValue = tempo.toString()
        song.durationValue = duration.toString()
        song.commentsValue = this.song.comments
        song.notationPos = editInteractor.notationIndex(this.song.notation)
    }

    private fun setTempo(tempo: Int){
        song.delay = tempo
        // Shows the stored value in the field, so the user sees the clamped number.
        view?.delayValue = this.tempo.toString()
    }

    private fun setDuration(duration: Int){
        song.duration = duration
        view?.durationValue = this.duration.toString()
    }

    private fun dismissDialog(){
        // The listener is cleared before the reference is dropped, so the old dialog no longer
        // calls back here.
        dialog?.setSelectionListener(null)
        dialog = null
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        val song = view ?: return false
        // The form is pushed before either branch, so saveSong and hasChanges both see the typed
        // values.
        pushFormToSong()
        when(action){
            MenuAction.Save -> saveSong()
            MenuAction.NavigationUp,
            MenuAction.Back -> {
                // Without changes false is returned and Back is not handled here.
                if (!editInteractor.hasChanges())
                    return false
                // This tag is the one select checks, so the shown dialog gets this presenter as
                // its listener.
                song.showMessage("SEP.SCDT", message = resources.unsavedChangesMessage(),
                    positiveButton = resources.positiveText(), neutralButton = resources.neutralText(),
                    negativeButton = resources.negativeText(), cancelable = true
                )
            }
            else -> return super.isFeatureAvailable(action)
        }
        return true
    }


}
