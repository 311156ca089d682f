/*
 * Shows a song's text, with optional control buttons, and sends the user's clicks, long clicks,
 * touches and pinch gestures to the screen's presenter, which drives the screen back through the
 * SongTextView callbacks implemented here. onCreateView builds the presenter, inflates one of two
 * layouts, keeps the child views in nullable fields and passes the presenter to setPresenter2.
 * onStart wires that presenter into the song widget, audio panel and scale listener, and onStop
 * and onDestroyView undo this. setDelayVisible switches touch forwarding on and off. A pinch is
 * previewed by scaling the widget and only applied through the zoom presenter when the gesture
 * ends, while controls are shown and hidden through one shared fade helper keyed by
 * SongTextControl.
 */
package ru.garrimex.guitarsongs.activities.songtext

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.MenuIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.applyInsets
import ru.garrimex.guitarsongs.activities.clearInsetsPadding
import ru.garrimex.guitarsongs.activities.dialogs.MetronomeDialog
import ru.garrimex.guitarsongs.activities.dialogs.SongRatingDialog
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.activities.setInsetsListener
import ru.garrimex.guitarsongs.activities.utils.SystemBarsController
import ru.garrimex.guitarsongs.activities.views.AudioPanelWidgetView
import ru.garrimex.guitarsongs.activities.views.ScrollViewWithState
import ru.garrimex.guitarsongs.activities.views.SongWidgetView
import ru.garrimex.guitarsongs.activities.views.TouchLayout
import ru.garrimex.guitarsongs.core.MotionEventWrapper
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.analytics.logWarning
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getBoolean
import ru.garrimex.guitarsongs.core.bundle.getInt
import ru.garrimex.guitarsongs.core.bundle.setBoolean
import ru.garrimex.guitarsongs.core.bundle.setInt
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextPresenter
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextPresenter7
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextZoomPresenter
import ru.garrimex.guitarsongs.core.screens.songtext.views.SongTextControl
import ru.garrimex.guitarsongs.core.screens.songtext.views.SongTextView
import ru.garrimex.guitarsongs.core.utils.showToast

class SongTextFragment : BaseFragment(), SongTextView, AudioPanelWidgetView.Listener, View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

    /**
     * Read lazily from screenArgs, so it is valid only once the arguments are attached; it falls
     * back to 0, which is what screens built with createArguments get.
     */
    val position: Int by lazy { screenArgs.getInt(BundleKey.Position, 0) }
    /**
     * Picks the layout in onCreateView and decides whether a menu resource is offered;
     * createArguments always sets it to true.
     */
    val hasControl: Boolean by lazy { screenArgs.getBoolean(BundleKey.HasControl) }
    private var songWidget: SongWidgetView? = null
    private var scrollView: ScrollViewWithState? = null
    private var audioPanel: AudioPanelWidgetView? = null
    private var scrollSpeedSeekBar: SeekBar? = null
    private var delayText: TextView? = null
    private var metronomeIndicator: View? = null
    private var buttonsPanel: View? = null
    private var enterFullscreenButton: View? = null
    private var exitFullscreenButton: View? = null
    private var informationButton: View? = null
    private var arrowUpButton: View? = null
    private var arrowDownButton: View? = null
    private var arrowUpText: TextView? = null
    private var arrowDownText: TextView? = null
    private var pauseScrollButton: View? = null
    private var touchLayout: TouchLayout? = null
    private var rootView: View? = null
    /**
     * One wrapper is reused for every forwarded touch: onTouch overwrites its event and y offset
     * before each call to the presenter, so its contents hold only for that one call.
     */
    private val touchHandler = MotionEventWrapper()

    override val menuResId get() = if (hasControl) MenuIds.songText else 0

    /**
     * Formats the folder-name message with folderName and shows it as a toast; requireContext
     * throws if the fragment is detached.
     */
    override fun setQuery2(folderName: String) {
        val context = requireContext()
        val string = context.getString(ResourceIds.folderNameMessage, folderName)
        context.showToast(string)
    }

    override fun updateLyrics(tag: String, song: Song) {
        showDialog(tag, SongRatingDialog.newInstance(song))
    }

    /**
     * While enabled, the fragment is both the touch layout's intercept handler and the root view's
     * touch listener, so touches reach onTouch; passing null removes both routes together.
     */
    override fun setDelayVisible(isVisible: Boolean) {
        if (isVisible) {
            touchLayout?.setOnInterceptTouchEvent(this)
            rootView?.setOnTouchListener(this)
        } else {
            touchLayout?.setOnInterceptTouchEvent(null)
            rootView?.setOnTouchListener(null)
        }
    }

    override fun showLyrics(subView: SongTextControl, isVisible: Boolean, animatedly: Boolean) {
        // Every lyrics show or hide uses a fixed 100 ms fade.
        showSongPart(subView, isVisible, animatedly, 100)
    }

    override fun showSong(subView: SongTextControl, isVisible: Boolean) {
        // Same as showLyrics, but never animated.
        showLyrics(subView, isVisible, false)
    }

    override fun showSongText(tag: String, isEnabled: Boolean, period: Int, needSound: Boolean) {
        // The dialog's third argument is the inverse of needSound.
        showDialog(tag, MetronomeDialog.newInstance(isEnabled, period, !needSound))
    }

    override fun isVisible(subView: SongTextControl): Boolean {
        // A control without a view counts as hidden, and INVISIBLE and GONE both give false.
        return subView.findServiceValue()?.getVisibility() == View.VISIBLE
    }

    override fun setCurrentLine(value: Int) {
        scrollSpeedSeekBar?.progress = value
    }

    /**
     * Scroll speed and current line both write to the same seek bar's progress.
     */
    override fun setScrollSpeed(speed: Int) = setCurrentLine(speed)

    override fun setKeepScreenOn(value: Boolean) {
        view?.keepScreenOn = value
    }

    override fun getAtTop(): Boolean {
        // Reports the scroll view's touchActive flag, or false once the view is gone.
        return scrollView?.touchActive ?: false
    }

    override fun getScrolling(): Boolean {
        // True only while the scale detector is tracking a pinch; the first call creates the
        // detector.
        return scaleDetector.isInProgress
    }

    override fun getAtEnd(): Boolean {
        // Reports whether the up-arrow button is pressed right now, or false without the view.
        return arrowUpButton?.isPressed ?: false
    }

    /**
     * requireView throws outside the view's lifetime.
     */
    override fun getHeight(): Int = requireView().height

    /**
     * Left edge of the buttons panel in pixels, or 0 without the panel.
     */
    override fun getLineCount2(): Int = buttonsPanel?.left ?: 0

    override fun getLineCount(): Int = scrollView?.height ?: 0

    /**
     * The non-null assertion throws if this is called before onCreateView or after onDestroyView.
     */
    override fun getCurrentLine(): Int = scrollView!!.scrollY

    override fun isLoaded(): Boolean = arrowDownButton?.isPressed ?: false

    override fun getFontSize(): Int = buttonsPanel?.height ?: 0

    /**
     * Built once on first access, for example "SongText(position = 3, hasControl = true)".
     */
    private val nameValue: String by lazy {
        "SongText(position = $position, hasControl = $hasControl)"
    }

    override fun getName(): String = nameValue

    override fun hideControls() {
        // Shows the system bars, then re-lays out through requestLayout, which also resets the
        // presenter's scroll state.
        activityHelper.showSystemBars()
        requestLayout()

    }

    override fun clearError() {
        // Hides the system bars, then re-lays out the same way as hideControls.
        activityHelper.hideSystemBars()
        requestLayout()
    }

    /**
     * Only animated scrolls are reported to the presenter, with the start offset and start plus
     * value: at scrollY 200 with value 50 it reports (200, 250) while the smooth scroll is still
     * running.
     */
    override fun smoothScrollBy(xOffset: Int, value: Int, isAnimated: Boolean) {
        scrollView?.let {
            if (isAnimated) {
                val oldLocation = it.scrollY
                it.smoothScrollBy(xOffset, value)
                songTextPresenter.onScrollUpdated(oldLocation, oldLocation + value)
            } else {
                it.scrollBy(xOffset, value)
            }
        }

    }

    override fun scrollTo(x: Int, y: Int) {
        // Posted so the scroll runs after pending layout; the field is read again inside the
        // runnable because the view may be destroyed by then.
        scrollView?.post {
            scrollView?.scrollTo(x, y)
        }
    }

    override fun invalidate() {
        songWidget?.invalidate()
    }

    override fun requestLayout() {
        // Resets the presenter's scroll state before the widget is measured again.
        songTextPresenter.resetScroll()
        songWidget?.requestLayout()
    }

    override fun setLoading(value: Boolean) {
        // True shows the action bar and false hides it; any exception is logged as a warning
        // instead of being thrown.
        try {
            getSupportActionBarOrNull()?.apply {
                if (value) {
                    show()
                } else {
                    hide()
                }
            }
        } catch (e: Exception) {
            analytics.logWarning("S", "setActionBarVisible(): $e")
        }
    }

    //----------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The presenter is built from the screen arguments before inflation, and hasControl picks
        // the layout.
        val presenter = mainPresenter.songTextScreen(screenArgs).createPresenter()
        val layoutId = if (hasControl) LayoutIds.songTextWithControl else LayoutIds.songText
        val view = inflater.inflate(layoutId, container, false)

        songWidget = view.findViewById(ViewIds.songWidget)
        metronomeIndicator = view.findViewById(ViewIds.metronomeIndicator)
        buttonsPanel = view.findViewById(ViewIds.buttonsPanel)
        // Each lookup may return null because the two layouts need not hold the same views, hence
        // the safe calls throughout.
        enterFullscreenButton = view.findViewById<View>(ViewIds.enterFullscreen).also {
            it?.setOnClickListener(this)
        }
        exitFullscreenButton = view.findViewById<View>(ViewIds.exitFullscreen).also {
            it?.setOnClickListener(this)
        }
        informationButton = view.findViewById<View>(ViewIds.information).also {
            // The search button shares the click handler but is kept in no field, so no
            // SongTextControl can show or hide it.
            view.findViewById<View>(ViewIds.searchOnYoutube)?.setOnClickListener(this)
            it?.setOnClickListener(this)
        }
        arrowUpButton = view.findViewById<View>(ViewIds.arrowUp).also {
            it?.setOnClickListener(this)
            it?.setOnLongClickListener(this)
        }
        arrowDownButton = view.findViewById<View>(ViewIds.arrowDown).also {
            it?.setOnClickListener(this)
            it?.setOnLongClickListener(this)
        }
        arrowUpText = view.findViewById(ViewIds.arrowUpText)
        arrowDownText = view.findViewById(ViewIds.arrowDownText)
        pauseScrollButton = view.findViewById<View>(ViewIds.pauseScroll).also {
            it?.setOnClickListener(this)
            it?.setOnLongClickListener(this)
        }
        delayText = view.findViewById(ViewIds.delayText)
        scrollView = view.findViewById<ScrollViewWithState?>(ViewIds.scrollView).also {
            // With clipToPadding off, content scrolls into the inset padding that updateLayout
            // applies instead of being cut off at it.
            it?.clipToPadding = false
        }
        audioPanel = view.findViewById(ViewIds.audioPanel)
        scrollSpeedSeekBar = view.findViewById(ViewIds.scrollSpeed)
        touchLayout = view.findViewById(ViewIds.touchLayout)

        // Kept for setDelayVisible, which sets the touch listener on it.
        this.rootView = view
        // The presenter is passed on before updateLayout, which registers handleInsets, and
        // handleInsets reads songTextPresenter.
        setPresenter2(presenter)
        updateLayout()

        return view
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start. Of getAllPresenters, the first zoom presenter goes to the scale
        // listener and the first SongTextPresenter to the audio panel, or null when there is none
        // of that type; a null zoom presenter turns pinching off through onScaleBegin.
        songWidget?.presenter = songTextPresenter
        songTextPresenter.getAllPresenters().run {
            scaleListener.presenter = filterIsInstance<SongTextZoomPresenter>().firstOrNull()
            audioPanel?.listener = this@SongTextFragment
            audioPanel?.presenter = filterIsInstance<SongTextPresenter>().firstOrNull()
        }
        // One-shot: on the next layout after start it reports the scroll view's width and height
        // to the presenter, then removes itself, and each onStart adds a new one.
        scrollView?.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                songTextPresenter.onLayoutDone(right - left, bottom - top)
                view?.removeOnLayoutChangeListener(this)
            }
        })
    }

    override fun onStop() {
        // Detaches the presenter from the views while stopped; the scale listener keeps its
        // presenter.
        super.onStop()
        songWidget?.presenter = null
        audioPanel?.listener = null
        audioPanel?.presenter = null
    }

    override fun onDestroyView() {
        // Drops every view reference because the fragment can outlive its view hierarchy.
        delayText = null
        songWidget?.presenter = null
        songWidget = null
        scrollView = null
        audioPanel = null
        scrollSpeedSeekBar = null
        metronomeIndicator = null
        buttonsPanel = null
        enterFullscreenButton = null
        exitFullscreenButton = null
        informationButton = null
        arrowUpButton = null
        arrowDownButton = null
        arrowUpText = null
        arrowDownText = null
        pauseScrollButton = null
        touchLayout = null
        rootView = null
        super.onDestroyView()
    }

    override fun onClick(view: View) {
        // Maps the clicked view's id to a menu action and hands it to the presenter, ignoring the
        // returned value; unknown ids return at once, and exceptions are logged, not rethrown.
        try {
            val action = when (view.id) {
                ViewIds.enterFullscreen -> MenuAction.EnterFullscreen
                ViewIds.exitFullscreen -> MenuAction.ExitFullscreen
                ViewIds.arrowUp -> MenuAction.ArrowUp
                ViewIds.arrowDown -> MenuAction.ArrowDown
                ViewIds.pauseScroll -> MenuAction.PauseScrolling
                ViewIds.searchOnYoutube -> MenuAction.SearchOnYoutube
                ViewIds.information -> MenuAction.Information
                else -> return
            }
            songTextPresenter.isFeatureAvailable(action)
        } catch (e: Exception) { analytics.logException("onClick", e) }
    }

    override fun onLongClick(view: View): Boolean {
        // Only the arrow buttons have long-press actions. Returning true consumes the press so no
        // click follows, while the pause button, though registered, returns false and gets its
        // normal click.
        val action = when (view.id) {
            ViewIds.arrowUp -> MenuAction.ArrowUp
            ViewIds.arrowDown -> MenuAction.ArrowDown
            else -> return false
        }
        songTextPresenter.isFeatureEnabled(action)
        return true
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Touches lower than the top edge of a visible audio panel are left to the panel.
        audioPanel?.also {
            if (it.visibility == View.VISIBLE && event.y > it.y) return false
        }

        // A pinch goes to the scale detector. Any other touch is wrapped with the current scroll
        // offset, and the presenter's answer decides whether the event is consumed.
        return handleScaleTouch(event) ||
                touchHandler.run {
                    this.event = event
                    setYOffset(getCurrentLine())
                    songTextPresenter.isSongAllowed(this)
                }
    }

    override fun onRootVisibilityChanged(isVisible: Boolean) {
        // Re-runs updateLayout, because the audio panel's visibility decides which view takes the
        // right inset.
        updateLayout()
    }

    //----------------------------------------------------------------------
    private val scaleDetector by lazy {
        // Created on first use, since requireContext needs an attached fragment.
        ScaleGestureDetector(requireContext(), scaleListener)
    }

    private val activityHelper by lazy {
        // Created lazily, since requireActivity needs an attached fragment.
        SystemBarsController.create(requireActivity())
    }

    /**
     * Zoom is only previewed on the widget during the gesture; the presenter gets the final factor
     * in onScaleEnd.
     */
    private val scaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        var presenter: SongTextZoomPresenter? = null
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val widget = songWidget!!
            // The scale builds up across events: a current 1.2 times a factor of 1.1 gives 1.32.
            val scale = widget.scaleX * detector.scaleFactor
            widget.scaleX = scale
            widget.scaleY = scale

            // With the default center pivot, this keeps the left edge in place: at width 1000 and
            // scale 1.2 the shift is 100, which cancels the 100 px growth to the left.
            widget.translationX = widget.width * (scale - 1) / 2
            // With a center pivot, this keeps the row at the top of the viewport in place: at
            // height 2000, scrollY 400 and scale 1.5 the shift is (1000 − 400) × 0.5 = 300, and y
            // 400 maps to 1000 + (400 − 1000) × 1.5 + 300 = 400.
            widget.translationY = (widget.height / 2 - scrollView!!.scrollY) * (scale - 1)
            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            // Without a zoom presenter the gesture is refused, so onScale is never called.
            return presenter != null
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // Resets the preview transform and gives the presenter the built-up scale, for example
            // 1.32.
            val widget = songWidget!!
            val scale = widget.scaleX
            widget.scaleX = 1f
            widget.scaleY = 1f
            widget.translationX = 0f
            widget.translationY = 0f

            presenter?.applyZoom(scale)
        }
    }

    /**
     * A touch counts as a pinch while a gesture is in progress or when exactly two pointers are
     * down. Only such events reach the detector, and the flag is returned, not the detector's own
     * result.
     */
    private fun handleScaleTouch(event: MotionEvent) = (scaleDetector.isInProgress || event.pointerCount == 2).also {
        // жест масштабування: уже триває або два пальці
        if (it) try {
            scaleDetector.onTouchEvent(event)
        } catch (e: Exception) {
            analytics.logException("detectScaleGesture", e)
        }
    }

    private fun handleInsets(view: View, insets: WindowInsetsCompat, padding: Rect): WindowInsetsCompat {
        // Reports a top scroll offset of 0 while the status bar is visible or there is no display
        // cutout, and otherwise the cutout's safe top inset, so hidden bars with an 80 px cutout
        // give 80; the insets pass on unchanged.
        val isScrollViewDisabled = insets.isVisible(WindowInsetsCompat.Type.statusBars())
        val statusBarHeight = insets.displayCutout?.safeInsetTop
        songTextPresenter.setScrollPosition(if (isScrollViewDisabled || statusBarHeight == null) 0 else statusBarHeight)
        return insets
    }

    //----------------------------------------------------------------------

    private fun updateLayout() {
        // The touch layout takes the top and left insets and the buttons panel the bottom. The
        // right inset is cleared on both the audio panel and the scroll view, then applied to the
        // audio panel if it is visible, otherwise to the scroll view, so only one of them carries
        // it.
        touchLayout?.clearInsetsPadding(clearTop = true, clearLeft = true)
        touchLayout?.applyInsets(applyTop = true, applyLeft = true)
        buttonsPanel?.clearInsetsPadding(clearBottom = true)
        buttonsPanel?.applyInsets(applyBottom = true)
        audioPanel?.clearInsetsPadding(clearRight = true)
        scrollView?.clearInsetsPadding(clearRight = true)

        if (audioPanel?.visibility == View.VISIBLE)
            audioPanel?.applyInsets(applyRight = true)
        else
            scrollView?.applyInsets(applyRight = true)

        songWidget?.setInsetsListener(::handleInsets)
    }

    //--------------------------------Animations---------------------------------

    override fun showSongPart(subView: SongTextControl, needShow: Boolean, needAnims: Boolean, duration: Int) {
        // A missing view makes showWithAnimation return without doing anything.
        subView.findServiceValue().showWithAnimation(needShow, needAnims, duration)
    }

    private fun View?.showWithAnimation(needShow: Boolean, needAnims: Boolean, duration: Int) {
        // No-op for a missing view or one already in the requested state; a view still fading out
        // counts as visible for a hide request, but not for a show request.
        if (this == null || ((visibility == View.VISIBLE) == needShow && (!needShow || alpha == 1f))) return
        // The listener is removed before the cancel, so cancelling a running fade-out cannot fire
        // its HideOnEndListener and hide a view that is now being shown; alpha is reset so a
        // half-faded view starts again at full opacity.
        clearAnimation()
        animate().setListener(null).cancel()
        alpha = 1f
        if (needShow) {
            if (needAnims) {
                fadeIn(duration)
            } else {
                visibility = View.VISIBLE
            }
        } else {
            if (needAnims) {
                fadeOut(duration)
            } else {
                visibility = View.GONE
            }
        }
    }

    private fun View.fadeIn(duration: Int) {
        // Starts at transparent while VISIBLE so the fade can be seen, and the cleared listener
        // means nothing hides the view at the end.
        visibility = View.VISIBLE
        alpha = 0f
        animate().alpha(1F).setDuration(duration.toLong()).setListener(null)
    }

    private fun View.fadeOut(duration: Int) {
        // Fades from the alpha of 1 set by the caller; the view stays VISIBLE until
        // HideOnEndListener sets it to GONE.
        animate().alpha(0F).setDuration(duration.toLong()).setListener(HideOnEndListener(this))
    }

    /**
     * Maps each control to its stored view, which is null when the layout lacks it or after
     * onDestroyView.
     */
    private fun SongTextControl.findServiceValue(): View? = when(this) {
        SongTextControl.SongView -> songWidget
        SongTextControl.ArrowUp -> arrowUpButton
        SongTextControl.ArrowDown -> arrowDownButton
        SongTextControl.PauseScroll -> pauseScrollButton
        SongTextControl.Information -> informationButton
        SongTextControl.DelayText -> delayText
        SongTextControl.ButtonsPanel -> buttonsPanel
        SongTextControl.ScrollSpeedIndicator -> scrollSpeedSeekBar
        SongTextControl.MetronomeIndicator -> metronomeIndicator
        SongTextControl.EnterFullscreen -> enterFullscreenButton
        SongTextControl.ExitFullscreen -> exitFullscreenButton
    }

    override fun highlightText(subView: SongTextControl, text: String) {
        // Only the two arrow labels and the delay text take text; any other control is ignored.
        val textIndicator = when(subView) {
            SongTextControl.ArrowUp -> arrowUpText
            SongTextControl.ArrowDown -> arrowDownText
            SongTextControl.DelayText -> delayText
            else -> null
        }
        textIndicator?.text = text
    }

    /**
     * The cast throws if the base fragment's presenter is not a SongTextPresenter7.
     */
    private val songTextPresenter: SongTextPresenter7 get() = presenter as SongTextPresenter7

    companion object FragmentFactory {

        /**
         * Arguments for a path-based screen, always with controls and with no position, so
         * position reads as 0.
         */
        fun createArguments(path: String): Bundle {
            val screenArgs = IntentBundle()
            screenArgs.setString(BundleKey.Path, path)
            screenArgs.setBoolean(BundleKey.HasControl, true)
            return screenArgs.getBundle()
        }

        /**
         * Stored as fragment arguments, which Android keeps when it recreates the fragment.
         */
        fun newInstance(position: Int, hasControl: Boolean): SongTextFragment {
            val fragment = SongTextFragment()
            val screenArgs = IntentBundle()
            screenArgs.setInt(BundleKey.Position, position)
            screenArgs.setBoolean(BundleKey.HasControl, hasControl)
            fragment.arguments = screenArgs.getBundle()
            return fragment
        }
    }
}
