/*
 * Pads views by the window insets, added to the padding they had when the listener was set, so
 * repeated dispatches never add up. applyInsets decides per side: left and right come from the
 * larger of system bars and keyboard, and top comes from those or from a display cutout. Bottom is
 * added only on non-legacy bars and only when the InsetsApplied chain shows no other holder has
 * taken it. A fragment's holder links to its activity's holder. Listeners are set at once, but
 * insets are requested only after the view is attached.
 */
package ru.garrimex.guitarsongs.activities

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.utils.SystemBarsController

/**
 * Pads the content root on top and sides, and on the bottom only when asked. With no holder
 * passed, the bottom is not gated by any chain. Nothing happens if the layout lacks
 * ViewIds.contentRoot.
 */
fun Activity.applyActivityInsets(
    applyBottom: Boolean,
) {
    findViewById<View>(ViewIds.contentRoot)?.applyInsets(
        applyTop = true, applyLeft = true,
        applyRight = true, applyBottom = applyBottom
    )
}

/**
 * Pads the sides and bottom but not the top. The new holder's prev is the activity's applications
 * holder, or null when the host is not a BaseActivity. The holder is returned to the caller.
 */
fun Fragment.applyFragmentInsets(view: ViewGroup): InsetsApplied {
    val ia = InsetsApplied(
        prev = (activity as? BaseActivity)?.applications
    )
    view.applySystemInsetsPadding(applyTop = false, applyBottom = true, ia)
    return ia
}

fun ViewGroup.applySystemInsetsPadding(
    applyTop: Boolean,
    applyBottom: Boolean,
    ia: InsetsApplied
) {
    // Lets scrolling content draw into the padded area instead of being clipped at it.
    clipToPadding = false
    applyInsets(
        applyTop = applyTop,
        applyLeft = true,
        applyRight = true,
        applyBottom = applyBottom,
        ia = ia
    )
}

fun View.applyInsets(
    applyLeft: Boolean = false,
    applyTop: Boolean = false,
    applyRight: Boolean = false,
    applyBottom: Boolean = false,
    applyCutout: Boolean = false,
    ia: InsetsApplied? = null
) {
    this.setInsetsListener { view, insets, initialPadding ->
        val needUseOffscreenSpace = !SystemBarsController.isLegacy()
        // The chain check runs on ia itself, so ia may reapply on later dispatches. Any other
        // holder in its chain that has applied the bottom blocks it.
        val isBottomAllowToApply = needUseOffscreenSpace && applyBottom
                && ia.isInsetsChainApplied(ia)

        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val keyboard = insets.getInsets(WindowInsetsCompat.Type.ime())
        // Takes the maximum per side: a 48 px navigation bar and a 300 px open keyboard give a
        // bottom of 300.
        val insetsToApply = Insets.max(systemBars, keyboard)

        val cutoutRects = insets.displayCutout?.boundingRects
            ?: emptyList()

        val additionalLeftPadding = if (applyLeft) insetsToApply.left else 0
        val additionalTopPadding = when {
            !needUseOffscreenSpace -> 0
            // A cutout takes priority over applyTop and uses the bottom of the first rect near the
            // top edge, or 0 if there is none.
            applyCutout -> cutoutRects.findCutoutRect().bottom
            applyTop -> insetsToApply.top
            else -> 0
        }
        val additionalRightPadding = if (applyRight) insetsToApply.right else 0
        val additionalBottomPadding = if (isBottomAllowToApply) insetsToApply.bottom else 0

        // Always adds to the snapshot taken at registration, so a second dispatch replaces the
        // insets padding rather than stacking it.
        view.setPadding(
            initialPadding.left + additionalLeftPadding,
            initialPadding.top + additionalTopPadding,
            initialPadding.right + additionalRightPadding,
            initialPadding.bottom + additionalBottomPadding
        )

        // Marks this holder, so later checks on holders chained to it refuse the bottom inset
        // until resetChain.
        if (isBottomAllowToApply) ia?.setBottomApplied(true)

        // Runs the view's default insets handling and returns its result as the listener's answer.
        ViewCompat.onApplyWindowInsets(view, insets)
    }
}

fun View.setInsetsListener(
    block: (view: View, insets: WindowInsetsCompat, initialPadding: Rect) -> WindowInsetsCompat
) {
    // Captured once, before any insets padding is added.
    val initialPadding = snapshotPadding()
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        block(view, insets, initialPadding)
    }
    requestInsetsWhenAttached(this)
}

/**
 * Truncates toward zero: 3 dp at density 2.75 is 8.25 px and returns 8.
 */
fun Context.dpToPx(dp: Int): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp.toFloat(),
    resources.displayMetrics
).toInt()

private fun View.snapshotPadding(): Rect = Rect(
    paddingLeft,
    paddingTop,
    paddingRight,
    paddingBottom
)

/**
 * Picks the first rect whose top is smaller than its own height, meaning it starts near the top
 * edge. For example, (400,0,680,80) qualifies because 0 < 80, giving top padding 80. With no
 * match, an empty Rect with bottom 0 is returned.
 */
private fun List<Rect>.findCutoutRect(): Rect {
    forEach { rect ->
        if (rect.top < rect.height()) return rect
    }
    return Rect()
}

fun View.requestInsets() = ViewCompat.requestApplyInsets(this)

private fun requestInsetsWhenAttached(view: View) {
    // Defers the request until the view is attached. The one-shot listener removes itself before
    // requesting.
    if (view.isAttachedToWindow) ViewCompat.requestApplyInsets(view)
    else view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            v.removeOnAttachStateChangeListener(this)
            ViewCompat.requestApplyInsets(v)
        }

        override fun onViewDetachedFromWindow(v: View) = Unit
    })
}

fun View.clearInsetsPadding(
    clearLeft: Boolean = false,
    clearTop: Boolean = false,
    clearRight: Boolean = false,
    clearBottom: Boolean = false
) {
    val left = if (clearLeft) 0 else paddingLeft
    val top = if (clearTop) 0 else paddingTop
    val right = if (clearRight) 0 else paddingRight
    val bottom = if (clearBottom) 0 else paddingBottom
    // Zeroes only the chosen sides and keeps the others as they are.
    setPadding(left, top, right, bottom)
    // Removing the listener stops later dispatches from putting the padding back.
    ViewCompat.setOnApplyWindowInsetsListener(this, null)
}

// Walks the chain of previous holders; the bottom inset may be applied only when
// no other holder in the chain has already applied it.
fun InsetsApplied?.isInsetsChainApplied(ia: InsetsApplied?): Boolean {
    // A null holder imposes no restriction.
    if (this == null) return true

    val prevIs = prev
    // At the end of the chain, the holder passes if it has not applied the bottom or equals ia.
    // Here == uses InsetsApplied's structural equals, which compares the flag and the prev chain.
    if (prevIs == null) return !isBottomApplied() || this == ia

    // Every holder up the chain must pass the same test. For example, a fragment holder whose
    // activity holder has already applied the bottom gets false.
    return (!isBottomApplied() || this == ia) && prevIs.isInsetsChainApplied(ia)
}
