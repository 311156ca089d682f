/*
 * Keeps an undo history for the song text editor. Typing calls scheduleCommit, which sets a
 * HandlerTimer to 300 ms. When the timer fires, or before a menu action or a selection clear,
 * pushUndoIfChanged compares the view text with the song text. On a difference it stacks the old
 * text with its cursor range. Undo pops the last snapshot back into both the song and the view.
 * The song is state.saved.song, the same object SongEditFormPresenter edits.
 */
package ru.garrimex.guitarsongs.core.screens.songedit

import kotlin.time.Duration.Companion.milliseconds
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.registerViewHandler
import ru.garrimex.guitarsongs.core.screens.songedit.SongEditInteractor.SongEditState
import ru.garrimex.guitarsongs.core.utils.HandlerTimer
import ru.garrimex.guitarsongs.core.utils.PlaybackListener

class SongTextUndoPresenter(
    scope: Scope, private val router: SongEditRouter,
    private val state: SongEditState
) : CompositePresenter(scope) {

    companion object{
        private val UNDO_DELAY = 300.milliseconds
    }

    private var view: SongEditView? = null
    /**
     * Cursor range recorded at the last push; it is stored with the old text, so undo restores the
     * cursor from before that edit.
     */
    private var selection = Pair(0, 0)
    private val song: Song
        get() = state.saved.song!!
    /**
     * Snapshots with the newest last; removeLast returns them in reverse order of edits.
     */
    private val undoStack = ArrayDeque<EditTextState>()
    private val debouncer = HandlerTimer()

    init {
        registerViewHandler{
            (it is SongEditView).also { isSet ->
                if (isSet){
                    it as SongEditView
                    view = it
                    updateView()
                }
            }
        }
        // The timer callback commits pending typing to the stack.
        debouncer.setListener(object : PlaybackListener {
            override fun onProgress() {
                pushUndoIfChanged()
            }
        })
    }

    override fun clearSelection() {
        super.clearSelection()
        // Stops the timer and commits pending typing at once.
        debouncer.stop()
        pushUndoIfChanged()
    }

    // Commits the typed text to the undo stack once the delay elapses
    fun scheduleCommit() {
        debouncer.setPosition(UNDO_DELAY)
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        val view = view ?: return false
        debouncer.stop()
        // Pending typing is stacked first, so Undo also reverts the latest edit.
        pushUndoIfChanged()
        when (action) {
            MenuAction.Undo -> {
                val entry = undoStack.removeLast()
                song.text = entry.text
                view.textValue = entry.text
                view.cursorPositionValue = Pair(entry.selectionStart, entry.selectionEnd)
                // The view now matches song.text, so this only records the new cursor and updates
                // the Undo state.
                pushUndoIfChanged()
            }
            MenuAction.NavigationUp,
            MenuAction.Back -> router.onCancel()
            else -> return super.isFeatureAvailable(action)
        }
        return true
    }

    override fun detachView() {
        super.detachView()
        view = null
    }

    private fun pushUndoIfChanged() {
        view?.let { view ->
            val text = view.textValue
            // Example: song.text "Am", selection (2,2), view "Am C" with cursor (4,4): ("Am",2,2)
            // is stacked, song.text becomes "Am C" and selection becomes (4,4).
            if (song.text != text) {
                val snapshot = EditTextState(song.text, selection.first,
                    selection.second
                )
                undoStack.add(snapshot)
                song.text = text
            }
            selection = view.cursorPositionValue
            // Passes Undo and whether the stack has entries to the current view.
            currentView?.setSortOrder(MenuAction.Undo, undoStack.isNotEmpty())
        }
    }

    private fun updateView(){
        // The local named song is the view; the song is read through this.song.
        val song = view ?: return
        currentView?.setQuery(this.song.name)
        song.textValue = this.song.text
    }

    private data class EditTextState(val text: String, val selectionStart: Int, val selectionEnd: Int)

}
