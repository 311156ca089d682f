/*
 * Drives the main screen's refresh and error dialog from filesInteractor's billing state. When a
 * MainPresenterContract view registers, the presenter keeps it, joins filesInteractor's error
 * listeners and asks for a refresh if the state is Initializing. Each later onResult refreshes the
 * view and shows the error dialog. The Initializing and Disposed states also change getCount2 and
 * isEmpty2, and detachView drops both the view and the listener.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor
import ru.garrimex.guitarsongs.screens.interactors.InteractorCallback
import ru.garrimex.guitarsongs.screens.interactors.attachInteractor

class BiaPresenter(
    scope: Scope
) : BasePresenter2(scope), InteractorCallback {

    private var view: MainPresenterContract? = null

    private fun setView(v: MainPresenterContract) {
        view = v
    }

    /**
     * Puts this presenter's tag ahead of the inherited items.
     */
    override fun getItems(): List<String> {
            val list = mutableListOf("BIA.BDT")
            list.addAll(super.getItems())
            return list
        }

    /**
     * Returns false with no view; otherwise it hands the view to filesInteractor.addSong and
     * reports true.
     */
    override fun isEnabled(): Boolean {
        val v = view ?: return false
        filesInteractor.addSong(v)
        return true
    }

    private val isInteractorIdle: Boolean
        get() = filesInteractor.state == BillingInteractor.BillingState.Initializing

    private val isInteractorLoaded: Boolean
        get() = filesInteractor.state == BillingInteractor.BillingState.Disposed

    override fun isEmpty2(): Boolean {
        // Reports empty while the state is Disposed, whatever the base class says.
        return isInteractorLoaded || super.isEmpty2()
    }

    override fun getCount2(): Int {
            // Returns a fixed count of 7 while the state is Initializing, and the inherited count
            // in every other state.
            return if (isInteractorIdle) 7 else super.getCount2()
        }

    /**
     * Reacts to every billing result the same way, without looking at the state passed in.
     */
    override fun onResult(
        interactor: BillingInteractor,
        state: BillingInteractor.BillingState
    ) {
        view?.onRefresh()
        view?.showErrorDialog()
    }

    override fun attachView(view: BaseView) {
        super.attachView(view)
        // attachInteractor runs for every attached view, including views that are not a
        // MainPresenterContract.
        filesInteractor.attachInteractor(view)
    }

    override fun detachView() {
        super.detachView()
        view = null
        filesInteractor.removeErrorListener(this)
    }

    init {
        registerViewHandler {
            return@registerViewHandler if (it is MainPresenterContract) {
                setView(it)
                filesInteractor.addErrorListener(this)
                if (isInteractorIdle) {
                    runWhenActive {
                        it.onRefresh()
                    }
                }
                true
            } else {
                false
            }
        }
    }

    companion object
}
