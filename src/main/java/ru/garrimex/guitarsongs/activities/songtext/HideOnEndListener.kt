/*
 * Sets the held view to GONE when the animation it listens to ends, so a fade-out finishes by
 * removing the view from layout.
 */
package ru.garrimex.guitarsongs.activities.songtext

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideOnEndListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)

        view.visibility = View.GONE
    }
}
