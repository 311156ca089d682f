/*
 * Loads the top users once at construction and starts that Single at once. It hands the same
 * Single to presenters as the dispatcher, and disposes of the subscription when the Koin scope
 * closes.
 */
package ru.garrimex.guitarsongs.core.screens.userlist

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.single.start
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class UserListInteractorImpl(scope: Scope) :
    BaseInteractor(scope),
    UserListHost {
    private val songsSingle = repository.loadTopUsers()

    private val disposable = songsSingle.start()

    override fun onScopeClosed() {
        super.onScopeClosed()
        disposable.dispose()
    }

    override fun getDispatcher() = songsSingle
}
