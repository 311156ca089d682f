/*
 * Shows SearchOnYoutube only while the list has items, rechecked on each resume. On that action it
 * builds a YouTube results URL from the view's search text and opens it through the router.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import java.net.URLEncoder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter

/**
 * Offers SearchOnYoutube on a list screen: the view's search text is looked up on YouTube.
 */
class UrlDelegate(
    scope: Scope,
    private val dataSource: SectionedList,
    private val router: MainRouter
) : BasePresenter2(scope) {

    override fun onResume() {
        super.onResume()
        currentView?.setSortOrder(MenuAction.SearchOnYoutube, dataSource.getCount() > 0)
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        if (action == MenuAction.SearchOnYoutube) {
            // With no attached view or a null search text, the action returns false. The text is
            // form-encoded as UTF-8, so "a b&c" becomes "a+b%26c".
            val query = currentView?.searchText ?: return false
            router.openUrl("https://www.youtube.com/results?search_query=" + URLEncoder.encode(query, "UTF-8"))
            return true
        }
        return super.isFeatureAvailable(action)
    }
}
