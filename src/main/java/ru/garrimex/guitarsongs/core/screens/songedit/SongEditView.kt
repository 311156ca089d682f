package ru.garrimex.guitarsongs.core.screens.songedit

import ru.garrimex.guitarsongs.core.screens.base.BaseView

/**
 * Editor of the song text whose text and selection (start, end) can both be read and set.
 */
interface SongEditView : BaseView {
    var textValue: String
    var cursorPositionValue: Pair<Int, Int>
}
