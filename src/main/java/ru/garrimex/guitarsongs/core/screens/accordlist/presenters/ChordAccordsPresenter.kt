package ru.garrimex.guitarsongs.core.screens.accordlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.SongsView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseListPresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.utils.AccordTransposer

/**
 * The accord families: one row per note, named in the user's notation with its enharmonic form.
 */
class ChordAccordsPresenter(scope: Scope) : BaseListPresenter(scope) {

    private val mainRouter: MainRouter by scope.inject()

    init {
        registerViewHandler<SongsView> {
            router.setItems(AccordTransposer.formatAccordNames(AccordTransposer.noteNames,
                repository.userNotation, true))
            showList()
            true
        }
        registerViewHandler<FilterView> {
            it.setQuery(resources.menuAccords())
            true
        }
    }

    /**
     * A row opens its family, by the note's canonical name.
     */
    override fun onItemClick(position: Int) {
        mainRouter.openAccordFamily(AccordTransposer.noteNames[position])
    }
}
