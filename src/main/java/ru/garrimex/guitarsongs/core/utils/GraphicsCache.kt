/*
 * Keeps bitmaps taken from a ColorScheme so each is fetched once and reused until release. Each
 * sprite getter returns its field if set; otherwise it reads the matching ColorScheme property and
 * stores it through also. release calls recycle on every stored bitmap and clears the fields, so
 * later getter calls read the provider again.
 */
package ru.garrimex.guitarsongs.core.utils

import ru.garrimex.guitarsongs.core.graphics.BitmapWrapper
import ru.garrimex.guitarsongs.core.graphics.Color2
import ru.garrimex.guitarsongs.core.screens.base.ColorScheme

/** Кэш стилей и битмапов, загружаемых по требованию */
class GraphicsCache (private val resourceProvider: ColorScheme )  {

    /**
     * Each sprite field is null until its getter first fills it, and again after release.
     */
    private var headSprite: BitmapWrapper? = null
    private var bodySprite: BitmapWrapper? = null
    private var neckSprite: BitmapWrapper? = null
    private var tailSprite: BitmapWrapper? = null
    private var soundholeSprite: BitmapWrapper? = null
    private var nutSprite: BitmapWrapper? = null
    private var bridgeSprite: BitmapWrapper? = null
    private var pickSprite: BitmapWrapper? = null
    private var fretSprite: BitmapWrapper? = null
    private var stringSprite: BitmapWrapper? = null
    private var tuningSprite: BitmapWrapper? = null
    private var capoSprite: BitmapWrapper? = null

    /**
     * These are only ever null in this class, so the two style getters always read the provider
     * and store nothing.
     */
    private var outlineStyle: Color2 ? = null
    private var fillStyle: Color2 ? = null

    /**
     * Wrappers handed out before this call have been recycled, so callers should fetch them again
     * through the getters afterwards.
     */
    fun release() {
        headSprite?.recycle()
        headSprite = null
        bodySprite?.recycle()
        bodySprite = null
        neckSprite?.recycle()
        neckSprite = null
        tailSprite?.recycle()
        tailSprite = null
        soundholeSprite?.recycle()
        soundholeSprite = null
        nutSprite?.recycle()
        nutSprite = null
        bridgeSprite?.recycle()
        bridgeSprite = null
        pickSprite?.recycle()
        pickSprite = null
        fretSprite?.recycle()
        fretSprite = null
        stringSprite?.recycle()
        stringSprite = null
        tuningSprite?.recycle()
        tuningSprite = null
        capoSprite?.recycle()
        capoSprite = null

        outlineStyle = null
        fillStyle = null
    }

    fun getOutlineStyle(): Color2 = outlineStyle ?: resourceProvider.typography
    fun getFillStyle(): Color2 = fillStyle ?: resourceProvider.shape

    /**
     * The first call stores resourceProvider.error in neckSprite, and later calls return that same
     * wrapper without touching the provider.
     */
    fun getNeckSprite(): BitmapWrapper =
        neckSprite ?: resourceProvider.error.also { neckSprite = it }
    fun getCapoSprite(): BitmapWrapper =
        capoSprite ?: resourceProvider.onBackground.also { capoSprite = it }
    fun getFretSprite(): BitmapWrapper =
        fretSprite ?: resourceProvider.surface.also {fretSprite = it}
    fun getNutSprite(): BitmapWrapper =
        bridgeSprite ?: resourceProvider.divider.also {bridgeSprite = it}

    /**
     * Nullable because the provider's secondary may be null; in that case nothing is stored and
     * the next call asks the provider again.
     */
    fun getHeadSprite(): BitmapWrapper? = headSprite
        ?: resourceProvider.secondary?.also {headSprite = it}

    fun getTailSprite(): BitmapWrapper =
        tailSprite ?: resourceProvider.onSecondary.also {tailSprite = it}

    fun getBodySprite(): BitmapWrapper =
        bodySprite ?: resourceProvider.primary.also {bodySprite = it}

    fun getStringSprite(): BitmapWrapper =
        stringSprite ?: resourceProvider.hint.also {stringSprite = it}
    fun getSoundholeSprite(): BitmapWrapper =
        soundholeSprite ?: resourceProvider.primaryVariant.also {soundholeSprite = it}
    fun getBridgeSprite(): BitmapWrapper =
        nutSprite ?: resourceProvider.background.also {nutSprite = it}
    fun getPickSprite(): BitmapWrapper =
        pickSprite ?: resourceProvider.secondaryVariant.also { pickSprite = it }
    fun getTuningSprite(): BitmapWrapper =
        tuningSprite ?: resourceProvider.onPrimary.also {tuningSprite = it}
}
