/*
 * Shows a song's text by forwarding sizing, scrolling, drawing and touch handling to one of two
 * injected layout presenters, chosen by the type of song data that arrives. When a SongTextView is
 * attached, it subscribes to playback events, and each item switches currentMode before the view
 * is laid out, redrawn and shown. The view, the current mode, the last scroll offset and a
 * pending-layout flag are shared by all the callbacks. onSizeChanged must run before onLayoutDone
 * for a repeated layout to be requested.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import kotlin.time.Duration.Companion.seconds
import org.koin.core.component.inject
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.MotionEventWrapper
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.songtext.views.SongTextView
import ru.garrimex.guitarsongs.core.screens.songtext.views.SongTextControl
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.SongTextRouter
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData.ErrorData
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData.GsSongData
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData.PdfSongData
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.graphics.CanvasTarget
import ru.garrimex.guitarsongs.core.utils.TouchHandler.TouchArea
import ru.garrimex.guitarsongs.core.utils.TouchHandler.TouchArea.ActionArea
import ru.garrimex.guitarsongs.core.utils.TouchHandler.TouchArea.ChordArea
import ru.garrimex.guitarsongs.core.utils.createTimer

/**
 * note: Объект-презентер, логика отображения текста песни на экране.
 */
class SongTextPresenter7(
    scope: Scope,
    private val loadSongInteractor: PlaybackInteractor,
    private val router: SongTextRouter
) : CompositePresenter(scope) {

    /**
     * Set only by the view handler and cleared in detachView, so every view call goes through a
     * null check and does nothing while no view is attached.
     */
    private var songView: SongTextView? = null

    private val normalMode: SongTextRenderPresenter by inject()

    private val chordsMode: SongTextMeasurePresenter by inject()

    /**
     * Reassigned only in handleSongData: normalMode for GsSongData, chordsMode for PdfSongData,
     * and unchanged for ErrorData.
     */
    var currentMode: SongTextLayout = normalMode
        private set

    /**
     * Starts at the initial mode's lineHeight, and setScrollPosition compares new offsets against
     * it.
     */
    private var scrollPosition = currentMode.lineHeight

    /**
     * note: Индекс первой видимой строки песни.
     */
    val firstVisibleLine: Int
    get() = currentMode.padding

    /**
     * note: Индекс последней видимой строки песни.
     */
    val lastVisibleLine: Int
    get() = currentMode.width

    /**
     * Set by onSizeChanged when there are no lines yet, and read and cleared by onLayoutDone.
     */
    private var needsLayout = false

    init {
        // Returns true only for a SongTextView, so this presenter claims no other view type.
        registerViewHandler { view ->
            when (view) {
                is SongTextView -> {
                    songView = view
                    
                        // Each attach adds a new subscription to the disposables. On failure the
                        // error is shown, then logged, and only after that does the router
                        // navigate back.
                        loadSongInteractor.getPlaybackEvents()
                            .subscribe(::handleSongData) {

                                ScreenMessages.showError(view, resources, it, false)

                                analytics.logException("STPr", it)

                                router.onBack()
                            }.addDisposable()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * note: Интервал автоматического смещения текста.
     */
    private val scrollTimer = createTimer {

        // On each timer tick the current mode's text size is set to 0 and the view is redrawn.
        currentMode.setTextSize(0)

        songView?.invalidate()
    }

    fun dispatchScroll(startPosition: Int, endPosition: Int) {
        // Passes the range to every delegate of type SongTextPresenter4. If there is none, nothing
        // happens.
        getDelegates().filterIsInstance<SongTextPresenter4>()
            .forEach { it.updateScrollOffset(startPosition, endPosition) }
    }

    fun onSizeChanged(width: Int, height: Int) {

        // With no view the line count is 0, so the margins use zero lines and a layout is queued.
        val lineCount = songView?.lineCount ?: 0

        // Обновляем данные по текущему размеру текста
        currentMode.setMargins(lineCount, width, height)

        // Строк пока нет: после раскладки запросим повторное измерение
        if (lineCount == 0) {
            needsLayout = true
        }
    }

    fun onScrollUpdated(position: Int, offset: Int) {

        // Without a view nothing changes, and the timer is not rearmed.
        val songView = this.songView ?: return

        // Устанавливаем высоту текста для отображения
        currentMode.setTextSize(
            if (offset > position)
                position + songView.height
            else
                position
        )

        songView.invalidate()

        // Every scroll update sets the timer position to AUTO_SCROLL_DELAY.
        scrollTimer.setPosition(AUTO_SCROLL_DELAY)
    }

    /**
     * Only the flag is checked, and l and t are not read. Clearing the flag means one layout is
     * requested for each zero-line size change.
     */
    fun onLayoutDone(l: Int, t: Int) {

        if (needsLayout) {
            songView?.requestLayout()

            needsLayout = false
        }
    }
    private fun handleSongData(songData: SongData) {

        // The mode switches even when no view is attached at that moment.
        when (songData) {

            is GsSongData -> {
                currentMode = normalMode
                normalMode.applyRender(songData)
            }

            is PdfSongData -> {
                currentMode = chordsMode
                chordsMode.applyMeasurement(songData)
            }

            is ErrorData -> Unit
        }

        val songView = songView ?: return

        // Error data hides the song and shows error code 163. Other data triggers layout and
        // redraw before the song is made visible.
        when (songData) {

            is ErrorData -> {
                songView.showSong(SongTextControl.SongView, false)

                ScreenMessages.showError(songView, resources, ErrorCodeException(163), false)
            }

            else -> {
                songView.requestLayout()
                songView.invalidate()

                songView.showSong(SongTextControl.SongView, true)
            }
        }
    }

    fun resetScroll() {

        currentMode.scrollUp()
    }

    fun setScrollPosition(offset: Int) {
        // An unchanged offset skips the padding update and the layout request.
        if (offset != scrollPosition) {
            scrollPosition = offset
            currentMode.setPadding(scrollPosition)
            songView?.requestLayout()
        }
    }

    fun drawSong(canvas: CanvasTarget, startOffset: Int) {

        currentMode.draw(canvas, startOffset)
    }

    override fun isSongAllowed(event: MotionEventWrapper): Boolean {

        // Only a SongTextPresenterImpl mode is asked for a touch area. Otherwise super decides
        // whether the event is allowed.
        val touchArea = (currentMode as? SongTextPresenterImpl)?.getTouchArea(event)
        if (touchArea == null) {
            if (!super.isSongAllowed(event)) {
                return false
            }
        } else {
            // Every touch area found here ends with true, including ActionArea, whose feature
            // check result is not used.
            when (touchArea) {

                is TouchArea.Consumed -> Unit

                is ChordArea -> {

                    // note: Переводим аккорд в более распространенную нотацию.
                    var notation = repository.userNotation

                    // EPro is converted to EDefault before the chord is rewritten. Any other
                    // notation is used unchanged.
                    if (notation == SongLanguage.EPro) {
                        notation = SongLanguage.EDefault
                    }

                    val chordPoint = touchArea.chord.withNotation(notation)

                    router.showChordDialog(chordPoint)
                }

                is ActionArea -> isFeatureAvailable(touchArea.action)
            }
        }

        return true
    }

    /**
     * ShowAllChords returns false unless the current mode is a SongTextPresenterImpl with non-null
     * chords. All other actions go to super.
     */
    override fun isFeatureAvailable(action: MenuAction): Boolean {
        when (action) {
            MenuAction.ShowAllChords -> {

                val chords = (currentMode as? SongTextPresenterImpl)?.chords ?: return false
                router.showChords(chords)

                return true
            }
            else -> return super.isFeatureAvailable(action)
        }
    }

    override fun detachView() {
        // Cleanup in super runs before the view reference is dropped.
        super.detachView()

        songView = null
    }

    override fun onScopeClosed() {
        super.onScopeClosed()

        // Stopping the timer and removing its listener means no tick can touch the mode or the
        // view after the scope has closed.
        scrollTimer.stop()

        scrollTimer.setListener(null)
    }

    companion object {

        private val AUTO_SCROLL_DELAY = 1.seconds
    }
}
