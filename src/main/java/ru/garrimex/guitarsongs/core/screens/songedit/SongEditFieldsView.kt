package ru.garrimex.guitarsongs.core.screens.songedit

import ru.garrimex.guitarsongs.core.screens.base.BaseView

/**
 * Song metadata fields. Numbers are edited as text, so the presenter does the conversion; the
 * notation is the position in the list given to setNotations.
 */
interface SongEditFieldsView : BaseView {
    var nameValue: String
    var delayValue: String
    var durationValue: String
    var commentsValue: String
    var notationPos: Int

    fun showNameError(text: String)

    fun showDelayError(text: String)

    fun showDurationError(text: String)

    fun setNotations(values: List<String>)

    fun setHintVisible(isVisible: Boolean)
}
