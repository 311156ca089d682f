package com.velvovik.mediation.api

import android.view.View

/**
 * An ad that handles taps on its views itself: the view, or a link inside it, was tapped.
 */
interface AdClickHandler : View.OnClickListener {
    fun onViewTapped(view: View)
    fun onLinkTapped(url: String)
}
