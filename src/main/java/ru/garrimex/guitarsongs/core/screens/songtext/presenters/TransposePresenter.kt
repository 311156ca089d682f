/*
 * Handles the Transpose menu action on the song text screen by showing a picker of transpose steps
 * for the selected chord, then writing the picked step into the current song's part. When a view
 * attaches, the view handler stores it, keeps a copy of the SongAuthor from each GsSongData
 * playback event, and hooks a change listener that shows an error dialog. When select receives the
 * picker under the TSA.TTDT tag, this presenter becomes its PickerListener. onPickStart and
 * detachView release the picker again.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completables
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerListener
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongPartDeleteInteractor

class TransposePresenter(scope: Scope, private val loadSongInteractor: PlaybackInteractor, private val songPartDeleteInteractor: SongPartDeleteInteractor?) : BasePresenter2(scope), PickerListener {
    private val changeListener = object : SongTextPresenterImpl.ChangeListener {
        override fun onChanged() {
            currentView?.showErrorDialog()
        }
    }
    private var currentSong: SongAuthor? = null
    private var pickerDialog: PickerDialogView? = null
    private var baseView: BaseView? = null
    private var songTextPresenter: SongTextPresenterImpl? = null

    init {
        registerViewHandler { view: BaseView ->
            baseView = view
            loadSongInteractor.playbackEvents.subscribe({ gsData ->
                currentSong = (gsData as? SongData.GsSongData)?.sa?.copy()
            }, { e -> analytics.logException("TSAct", e) }).addDisposable()
            // Only a SongTextPresenterImpl mode supplies the chord selection and render options;
            // without one, Transpose returns false.
            songTextPresenter = (controller as? SongTextPresenter7)?.currentMode as? SongTextPresenterImpl
            songTextPresenter?.addListener(changeListener)
            true
        }
    }

    private fun clearPickerDialog() {
        pickerDialog?.setPickerListener(null)
        pickerDialog = null
    }

    override fun onPickStart(dialog: PickerDialogView) {
        clearPickerDialog()
    }

    override fun onStart() {
        super.onStart()
        songTextPresenter?.let {
            // The action is flagged only when a chord is selected and the repository does not hide
            // chords.
            currentView?.setSortOrder(MenuAction.Transpose, (it.selectedChord != null && !repository.shouldHideAccords))
        }
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean = when (action) {
        MenuAction.Transpose -> {
            // The action returns false when the view, the song part or the mode presenter is
            // missing. With no selected chord, it returns true and shows nothing.
            val view = baseView ?: return false
            val songPart = currentSong?.song?.sed ?: return false
            val songTextPresenter = songTextPresenter ?: return false
            val selectedChord = songTextPresenter.selectedChord
            if (selectedChord != null) {
                val options = songTextPresenter.getRenderOptions()
                var transposeNum: Int = 0
                // The starting step is proFretCount for EPro notation; otherwise it is the part's
                // stored transposeNum, or 0 if none is stored.
                if (options.userNotation == SongLanguage.EPro) transposeNum = options.proFretCount
                else {
                    if (songPart.hasTransposeNum) transposeNum = songPart.transposeNum
                }
                // While a picker is already held, no second dialog opens, but the action still
                // reports true.
                if (pickerDialog == null) {
                    val steps = options.getTransposeOptions(selectedChord.displaySymbol)
                    // Worked example: with 12 steps and a stored value of 2, the start index is
                    // (2+5)%12 = 7. With 5 steps and a value of 6, it is 6%5 = 1.
                    if (steps.size > 7) transposeNum += 5
                    transposeNum %= steps.size
                    view.showSongsDialog(TAG + ".TTDT", resources.transposeTitle(), steps, transposeNum, null)
                    logger2.logUsage("S", "transpose")
                }
            }
            true
        }

        else -> super.isFeatureAvailable(action)
    }

    override fun getItems(): List<String> {
        // The picker's tag is listed ahead of the base tags and matches the one used in
        // showSongsDialog and select.
        val result = mutableListOf(TAG + ".TTDT")
        result.addAll(super.getItems())
        return result
    }

    override fun isEmpty2() = pickerDialog != null || super.isEmpty2()
    override fun detachView() {
        super.detachView()
        // Unregistering stops the mode presenter from calling back into a detached presenter.
        songTextPresenter?.removeListener(changeListener)
        songTextPresenter = null
        baseView = null
        clearPickerDialog()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        super.select(tag, dialogView)
        if (tag == TAG + ".TTDT" && dialogView is PickerDialogView) {
            pickerDialog = dialogView
            dialogView.setPickerListener(this)
        }
    }

    override fun onPickEnd(dialog: PickerDialogView) = Unit

    override fun onPickProgress(dialog: PickerDialogView, progress: Int) {
        val songTextPresenter = songTextPresenter ?: return
        val selectedChord = songTextPresenter.selectedChord ?: return
        val steps = songTextPresenter.getRenderOptions().getTransposeOptions(selectedChord.displaySymbol)
        // Worked example: with 12 steps, picking 7 gives (7+7)%12 = 2 and picking 5 gives 0. With
        // 5 steps, picking 4 gives (4+1)%5 = 0.
        val filteredProgress = (progress + if (steps.size > 7) 7 else 1) % steps.size
        val songPart = currentSong?.song?.sed ?: return
        // A result of zero clears the stored transpose instead of storing 0.
        if (filteredProgress > 0) songPart.transposeNum = filteredProgress
        else songPart.clearTransposeNum()
        // This runs only when a SongPartDeleteInteractor was supplied and removePart returns a
        // Completable.
        songPartDeleteInteractor?.removePart(songPart)?.let { Completables.subscribe(it) }
    }

    companion object {
        private const val TAG = "TSA"
    }
}
