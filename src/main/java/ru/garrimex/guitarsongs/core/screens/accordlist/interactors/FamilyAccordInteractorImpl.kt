package ru.garrimex.guitarsongs.core.screens.accordlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.utils.AccordTransposer
import ru.garrimex.guitarsongs.core.utils.Chord

/**
 * The accords of one family (accords whose canonical name starts with the family name).
 */
class FamilyAccordInteractorImpl(scope: Scope, private val familyName: String) : BaseInteractor(scope),
    AccordListInteractor {

    override fun getTitle(): String = familyName

    /**
     * Canonical names are in German spelling; the chord shows them in the user's notation.
     */
    override fun findAccord(name: String): Chord =
        Chord(AccordTransposer(SongLanguage.EGerman, preferences.userNotation), name)

    override fun getObservable(): Observable<*> = repository.loadAccordFamily(familyName)
}
