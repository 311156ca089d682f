/*
 * A ClickableSpan that passes taps to a supplied listener and draws as link-coloured text with no
 * underline; LinkTagHandler attaches it to gslink text.
 */
package ru.garrimex.guitarsongs.screens

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

internal class ClickableLinkSpan(
    private val clickListener: View.OnClickListener
) : ClickableSpan() {

    override fun onClick(widget: View) {
        clickListener.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        // Override to remove underline and keep link color
        ds.color = ds.linkColor
        ds.isUnderlineText = false
    }
}
