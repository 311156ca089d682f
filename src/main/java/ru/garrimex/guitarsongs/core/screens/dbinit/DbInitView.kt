/*
 * View of the database setup screen: status text, a progress indicator and whether the database is
 * initialized.
 */
package ru.garrimex.guitarsongs.core.screens.dbinit

import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.presenters.LoadingView

interface DbInitView : BaseView, LoadingView {
    fun setText(text: String)
    fun setProgressVisible(visible: Boolean)
    val isDbInitialized: Boolean
}
