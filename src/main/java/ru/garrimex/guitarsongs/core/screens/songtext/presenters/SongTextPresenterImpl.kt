/*
 * Lays out a song's text and chords on a canvas and draws them, tracking font size, column count
 * and touch regions. applyRender stores the song and either fixes the font size or records the
 * longest line for later fitting. setMargins builds the chord layout through SongTextSplitter when
 * the width changes, choosing two columns when they fit the available height. draw paints the
 * background and the optional button bar, then calls formatter.renderSong, which calls back
 * drawPause and drawChord to register touch areas and collect chords. Font-size changes zero
 * bitmapWidth, so the next setMargins rebuilds the layout.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.component.KoinScopeComponent
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.AppServices
import ru.garrimex.guitarsongs.core.MotionEventWrapper
import ru.garrimex.guitarsongs.core.analytics.logWarning
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.AccordsLabelPosition
import ru.garrimex.guitarsongs.core.entities.enums.AppTheme
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.graphics.CanvasTarget
import ru.garrimex.guitarsongs.core.graphics.Color2
import ru.garrimex.guitarsongs.core.graphics.ColorName
import ru.garrimex.guitarsongs.core.graphics.FloatRect
import ru.garrimex.guitarsongs.core.graphics.Painter
import ru.garrimex.guitarsongs.core.graphics.Size2
import ru.garrimex.guitarsongs.core.graphics.createMonospacePaint
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData
import ru.garrimex.guitarsongs.core.utils.AccordTransposer
import ru.garrimex.guitarsongs.core.utils.ChordRenderer
import ru.garrimex.guitarsongs.core.utils.Chord
import ru.garrimex.guitarsongs.core.utils.GraphicsCache
import ru.garrimex.guitarsongs.core.utils.SongTextLayout
import ru.garrimex.guitarsongs.core.utils.SongTextSplitter
import ru.garrimex.guitarsongs.core.utils.TouchHandler
import ru.garrimex.guitarsongs.core.utils.lazyValue
import kotlin.math.roundToInt

class SongTextPresenterImpl(
    override val scope: Scope,
    private val appPreferences: AppSettings,
    private val formatter: SongTextLayout,
    private val resourceCache: GraphicsCache
) : SongTextRenderPresenter, KoinScopeComponent,
    SongTextLayout.LayoutListener {

    /**
     * Notified when drawChord sets selectedChord, which happens once after each applyRender.
     */
    interface ChangeListener {
        fun onChanged()
    }

    /**
     * Y of the cursor bar, drawn 5 px tall at the end of draw; zero or less draws nothing.
     */
    private var cursorLine = 0
    /**
     * First chord reported by drawChord since applyRender reset it to null.
     */
    var selectedChord: Chord? = null
        private set

    private val listeners: MutableList<ChangeListener> = arrayListOf()


    private val maxFontSize = lazyValue { appPreferences.maxTextSize }

    /**
     * Height of the button bar above the text; 0 turns off drawButtons in draw and removes the bar
     * from the top offset.
     */
    private val lineHeight: Int = if (appPreferences.shouldDrawButtonsOnCanvas) {
        AppServices.getEnvironment().scaleSize(50)
    } else 0

    /**
     * offsetY is still 0 during this initializer, so the top starts at lineHeight; setPadding
     * keeps it in sync afterwards.
     */
    private val textBounds = FloatRect(top = getTopOffset().toFloat())
    private fun getTextStyle() = textStyle.value
    /**
     * Created on first use; the font size is kept between 8 and the configured maximum, both
     * converted to pixels.
     */
    private val textStyle = lazyValue { ChordRenderer(
        createMonospacePaint(
            AppServices.getEnvironment(),
            appPreferences.useCustomFont
        ),
        appPreferences.isSongTextBold,
        AppServices.getEnvironment().toPx(8),
        AppServices.getEnvironment().toPx(appPreferences.maxTextSize),
    ) }
    /**
     * Shares the same ChordRenderer, so splitting measures text with the current font size.
     */
    private val layoutBuilder = lazyValue { SongTextSplitter(getTextStyle()) }
    private val colorTheme = appPreferences.appTheme
    private val highContrast = appPreferences.blankSongsScreenBackground
    private val splitLayout = appPreferences.tryToLayoutTextInColumns
    private val chordPosition = appPreferences.printAccordsLayouts
    private val chordsBelowText = chordPosition == AccordsLabelPosition.EBelowText
    private val touchRegions = TouchHandler()
    /**
     * When false, createLayout shrinks or grows the font to fit longestLine into the width.
     */
    private var useFixedFontSize = true
    private var longestLine = ""
    private var columnCount = 1
    /**
     * Result of the last createLayout; draw does nothing while it is null or has no lines.
     */
    private var chordLayout: SongTextSplitter.SplittedSong? = null
    /**
     * Chords seen during rendering, one per symbol, in the order first drawn.
     */
    val chords: MutableList<Chord> = arrayListOf()

    /**
     * Width used for the last layout; setting it to 0 forces setMargins to rebuild, and draw skips
     * while it is 0.
     */
    private var bitmapWidth: Int = 0
    private var bitmapHeight: Int = 0
    /**
     * Content height from computeLineHeight, returned by getPadding.
     */
    private var scrollPosition: Int = 0
    private var offsetY = 0
    private var currentSong: SongAuthor? = null


    /**
     * Draws square icons left to right and registers an ActionArea for each, widened by
     * buttonMargin on every side. With lineHeight 50: margin 10, size 33, top (27 / 2) + offsetY =
     * 13 + offsetY, first x 20, step 25 + 33 = 58.
     */
    private fun drawButtons(canvas: CanvasTarget, song: Song) {
        val buttonSpaceHeight = lineHeight
        val buttonMargin = buttonSpaceHeight / 5
        val buttonSize = (buttonSpaceHeight * 2) / 3
        val buttonsOffset = ((lineHeight - buttonSize) + buttonMargin) / 2 + offsetY
        var offsetX = buttonMargin * 2
        val icon = if (song.sed.isFav) getFavoriteIcon() else getDefaultIcon()
        canvas.drawRect(
            icon, offsetX, buttonsOffset, buttonSize, buttonSize
        )
        val bookmarkAction = if (song.sed.isFav) MenuAction.RemoveFromFav else MenuAction.AppendToFav
        touchRegions.addArea(
            TouchHandler.TouchArea.ActionArea(
                offsetX - buttonMargin,
                buttonsOffset - buttonMargin,
                offsetX + buttonSize + buttonMargin,
                buttonsOffset + buttonSize + buttonMargin,
                action = bookmarkAction
            )
        )
        val buttonGap = (buttonMargin * 5 / 2) + buttonSize
        offsetX += buttonGap

        // The x position advances only when a button is drawn, so skipped buttons leave no gap.
        if (song.isSystem) {
            canvas.drawRect(getRateIcon(), offsetX, buttonsOffset, buttonSize, buttonSize)
            touchRegions.addArea(
                TouchHandler.TouchArea.ActionArea(
                    offsetX - buttonMargin,
                    buttonsOffset - buttonMargin,
                    offsetX + buttonSize + buttonMargin,
                    buttonsOffset + buttonSize + buttonMargin,
                    action = MenuAction.RateSong
                )
            )
            offsetX += buttonGap
        }

        if (AppServices.getEnvironment().isPremium) {
            canvas.drawRect(getShareIcon(), offsetX, buttonsOffset, buttonSize, buttonSize)
            touchRegions.addArea(
                TouchHandler.TouchArea.ActionArea(
                    offsetX - buttonMargin,
                    buttonsOffset - buttonMargin,
                    offsetX + buttonSize + buttonMargin,
                    buttonsOffset + buttonSize + buttonMargin,
                    action = MenuAction.ShareSong
                )
            )
            offsetX += buttonGap
        }

        // Icon reflects shouldHideAccords; the action toggles it either way.
        val showHideIcon = if (appPreferences.shouldHideAccords) getShowChordsIcon() else getToggleChordsIcon()
        canvas.drawRect(showHideIcon, offsetX, buttonsOffset, buttonSize, buttonSize)

        touchRegions.addArea(
            TouchHandler.TouchArea.ActionArea(
                offsetX - buttonMargin,
                buttonsOffset - buttonMargin,
                offsetX + buttonSize + buttonMargin,
                buttonsOffset + buttonSize + buttonMargin,
                action = MenuAction.ToggleShowHideChords
            )
        )
        offsetX += buttonGap
        canvas.drawRect(
            getAllChordsIcon(), offsetX, buttonsOffset, buttonSize, buttonSize
        )

        touchRegions.addArea(
            TouchHandler.TouchArea.ActionArea(
                offsetX - buttonMargin,
                buttonsOffset - buttonMargin,
                offsetX + buttonSize + buttonMargin,
                buttonsOffset + buttonSize + buttonMargin,
                action = MenuAction.ShowAllChords
            )
        )
    }

    private fun getAllChordsIcon() = resourceCache.getPickSprite()

    private fun getShowChordsIcon() = resourceCache.getNutSprite()
    private fun getToggleChordsIcon() = resourceCache.getBridgeSprite()

    private fun getRateIcon() = resourceCache.getTailSprite()
    private fun getFavoriteIcon() = resourceCache.getBodySprite()
    private fun getShareIcon() = resourceCache.getSoundholeSprite()
    private fun getDefaultIcon() = resourceCache.getNeckSprite()



    /**
     * Hit-tests against the regions registered during the last draw.
     */
    fun getTouchArea(event: MotionEventWrapper): TouchHandler.TouchArea? {
        return touchRegions.onTouch(event)
    }

    fun getTouchIndex(x: Int): Int {
        return touchRegions.consumePausePos(x)
    }

    fun getRenderOptions(): AccordTransposer {
        return formatter.parser.userNotation
    }

    /**
     * Current font size converted back to whole units; reset, scrollDown and setLineSpacing step
     * from this value.
     */
    fun getFontSizeStep(): Int {
        return AppServices.getEnvironment().toPixelsRounded(getTextStyle().getFontSize())
    }

    private fun getMaxFontSize(): Int {
        return maxFontSize.value
    }

    fun removeListener(listener: ChangeListener) {
        listeners.remove(listener)
    }

    /**
     * Chooses colours per theme; only the fallback theme paints its own background, white when
     * highContrast is set, otherwise the tiled sprite if one is available.
     */
    private fun drawSongText(canvas: CanvasTarget, scrollY: Int) {
        val textColor: Color2
        val accentColor: Color2
        val highlightColor: Color2
        when(colorTheme) {
            AppTheme.Black -> {
                textColor = Color2(ColorName.White)
                accentColor = Color2(ColorName.Yellow)
                highlightColor = Color2(ColorName.Gray)
            }
            AppTheme.White -> {
                textColor = Color2(ColorName.Black)
                accentColor = Color2(ColorName.Blue)
                highlightColor = Color2(ColorName.Black)
            }
            AppTheme.Eink ->  {
                textColor = Color2(ColorName.Black)
                accentColor = Color2(ColorName.Black)
                highlightColor = Color2(ColorName.Black)
            }
            else -> {
                textColor = Color2(ColorName.Black)
                accentColor = Color2(ColorName.Blue)
                highlightColor = Color2(ColorName.Black)
                if (highContrast) {
                    getTextStyle().fillCanvas(canvas, Color2(ColorName.White))
                } else {
                    resourceCache.getHeadSprite()?.let {
                        getTextStyle().tileBitmap(canvas, it)
                    }
                }
            }
        }
        getTextStyle().textColor = textColor
        getTextStyle().chordColor = accentColor
        getTextStyle().highlightColor = highlightColor
        // Regions are rebuilt during each draw, so old areas must not survive a relayout.
        touchRegions.clear()

        formatter.configure(
            getTextStyle(),
            canvas,
            textBounds,
            scrollY,
            true,
            false,
            false,
            chordsBelowText,
            appPreferences.getInstrument()
        )
    }

    private fun getTopOffset(): Int {
        return lineHeight + offsetY
    }

    fun setScrollPosition(yPosition: Int) {
        scrollPosition = yPosition
    }

    /**
     * Marks the size as fixed so createLayout will not refit it, and zeroes bitmapWidth so the
     * next setMargins rebuilds the layout.
     */
    fun applyFontSize(newSize: Int) {
        useFixedFontSize = true
        getTextStyle().setFontSize(AppServices.getEnvironment().toPx(newSize))
        bitmapWidth = 0
    }

    /**
     * Grows the font by one unit, for example 20 to 21, unless that passes the maximum.
     */
    override fun reset() {
        val newSize = getFontSizeStep() + 1
        if (newSize <= getMaxFontSize()) applyFontSize(newSize)
    }

    /**
     * Shrinks the font by one unit, never below 8.
     */
    override fun scrollDown() {
        val newSize = getFontSizeStep() - 1
        if (newSize >= 8) applyFontSize(newSize)
    }

    /**
     * Scales the current size, for example 20 × 1.25 = 25; the result is not clamped.
     */
    override fun setLineSpacing(f: Float) {
        val fontSize =
            (getFontSizeStep() * f).roundToInt()
        applyFontSize(fontSize)
    }

    /**
     * Font size comes first from the song's own stored size, then from the app-wide fixed size;
     * with neither, the size is fitted later in createLayout.
     */
    override fun applyRender(songData: SongData.GsSongData) {
        currentSong = songData.sa
        currentSong?.song?.let { song ->

            val fixedFontSize = (if (song.sed.hasFontSize) song.sed.fontSize else null) ?:
                    if (
                        appPreferences.isFixedSongTextSize
                    ) appPreferences.songTextSize else null
            useFixedFontSize = fixedFontSize != null

            if (useFixedFontSize) {
                val fontSizeSp = fixedFontSize ?: appPreferences.songTextSize
                getTextStyle().setFontSize(AppServices.getEnvironment().toPx(fontSizeSp))
            } else {
                // Longest line by character count, the one fitFontSize must fit into the width.
                longestLine = song.text.split("\n").maxByOrNull {
                    it.length
                } ?: ""
            }

            // Cleared so the next render picks a new first chord and fills the list again.
            selectedChord = null
            chords.clear()
        }
    }

    /**
     * Fitting runs before splitting so line breaks use the fitted size; with no song nothing is
     * built.
     */
    private fun createLayout(availableWidth: Int): SongTextSplitter.SplittedSong? {
        if (currentSong == null) return null
        if (!useFixedFontSize) getTextStyle().fitFontSize(availableWidth, longestLine)
        return getLayoutBuilder().splitSong(
            currentSong!!,
            !appPreferences.shouldHideAccords,
            appPreferences.shouldDrawNotesOnCanvas,
            availableWidth,
            textBounds
        )
    }

    private fun getLayoutBuilder() = layoutBuilder.value

    /**
     * Total content height: top offset plus 24 plus line height × lines / columns. For example, 50
     * + 24 + 30 × 40 / 2 = 674.
     */
    private fun computeLineHeight(columns: Int): Int {
        return getTopOffset() + 24 + getTextStyle().getLineHeight() * (chordLayout?.textLines?.size ?: 0) / columns
    }

    /**
     * Rebuilds only when the width changed. Two columns at half width are kept if their height
     * fits availableHeight and the font is fixed or at least 12 units; otherwise the layout is
     * rebuilt at full width.
     */
    override fun setMargins(availableHeight: Int, newWidth: Int, newHeight: Int) {
        if (newWidth != bitmapWidth) {
            if (splitLayout) {
                chordLayout = createLayout(newWidth / 2)
                var altScrollY = computeLineHeight(2)
                val allowedHeight = availableHeight
                if (altScrollY <= allowedHeight && (useFixedFontSize || getFontSizeStep() >= 12)) {
                    columnCount = 2
                    setScrollPosition(altScrollY)
                } else {
                    // single-column mode
                    chordLayout = createLayout(newWidth)
                    setScrollPosition(computeLineHeight(1))
                    columnCount = 1
                }
            } else {
                chordLayout = createLayout(newWidth)
                setScrollPosition(computeLineHeight(1))
                columnCount = 1
            }
        }
        // Reached even after a rebuild; bitmapWidth is updated only here, so the width check above
        // fires once per new width.
        if (newWidth == bitmapWidth && newHeight == bitmapHeight) return

        bitmapWidth = newWidth
        bitmapHeight = newHeight
    }

    /**
     * Order matters: colours and formatter setup, then buttons, then renderSong, which fires the
     * listener callbacks, then the cursor bar on top. Errors are swallowed and logged only for
     * system songs.
     */
    override fun draw(
        canvas: CanvasTarget,
        scrollY: Int
    ) {
        if (chordLayout == null || chordLayout!!.textLines.isEmpty()) return
        val songAuthor = currentSong ?: return
        val song = songAuthor.song ?: return
        if (bitmapWidth <= 0 || bitmapHeight <= 0) return
        try {
            drawSongText(canvas, scrollY)
            if (lineHeight > 0) drawButtons(canvas, song)

            formatter.renderSong(
                Size2(
                    bitmapWidth,
                    bitmapHeight
                ), columnCount, chordLayout!!, null, this
            )

            if (cursorLine <= 0) return

            getTextStyle().fillRect(canvas, 0, cursorLine, bitmapWidth, cursorLine + 5)
        } catch (e: Exception) {
            if (song.isSystem) AppServices.getAnalytics().logWarning("updateBitmap", "Exception $e, song=${song.name}, ${song.guid}")
        }
    }

    /**
     * Stores the pause position that getTouchIndex later consumes.
     */
    override fun drawPause(line: Int, column: Int, y: Int) {
        touchRegions.addPausePos(column, y)
    }

    /**
     * Each call adds a ChordArea, but a symbol enters chords only once, and listeners fire only
     * for the first chord.
     */
    override fun drawChord(leftX: Int, lineNumber: Int, rightX: Int, y: Int, chord: Chord) {
        if (selectedChord == null) {
            selectedChord = chord
            listeners.forEach { it.onChanged() }
        }

        if (chords.firstOrNull { it.symbol == chord.symbol } == null) {
            chords.add(chord)
        }

        touchRegions.addArea(
            TouchHandler.TouchArea.ChordArea(
                leftX, lineNumber, rightX, y, chord
            )
        )
    }

    override fun getPadding() = scrollPosition

    override fun getWidth() = bitmapWidth

    /**
     * Reports offsetY, the value set through setPadding.
     */
    override fun getLineHeight(): Int {
        return offsetY
    }

    /**
     * Moves the text top below the shifted button bar; the layout itself is not rebuilt.
     */
    override fun setPadding(offsetY: Int) {
        if (offsetY == this.offsetY) return
        this.offsetY = offsetY
        textBounds.top = getTopOffset().toFloat()
    }

    override fun nextCanvas(): Painter? = super.nextCanvas()

    fun getCursorLine() = cursorLine

    /**
     * Stores the cursor bar position used at the end of draw.
     */
    override fun setTextSize(line: Int) {
        cursorLine = line
    }

    /**
     * Forces the next setMargins to rebuild the layout.
     */
    override fun scrollUp() {
        bitmapWidth = 0
    }

    fun addListener(changeListener: ChangeListener) {
        listeners.add(changeListener)
    }
}
