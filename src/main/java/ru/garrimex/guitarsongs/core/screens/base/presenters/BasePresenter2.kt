/*
 * Keeps a presenter's link to its views through lists of handler functions. attachView offers each
 * view to every waiting handler, and a handler that returns true moves to a detached list so it
 * sees no later views. detachView moves those handlers back, drops queued work and disposes
 * collected disposables. Work passed to runWhenActive waits until onCreate sets the active flag,
 * while clearSelection only clears that flag. The injected collaborators resolve from the same
 * Koin scope, and most BasePresenter queries return fixed defaults for subclasses to override.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.component.KoinScopeComponent
import org.koin.core.scope.Scope
import org.koin.core.scope.ScopeCallback
import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.MotionEventWrapper
import ru.garrimex.guitarsongs.core.analytics.AnalyticsTrackerImpl
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenDataInteractor
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor

abstract class BasePresenter2 constructor(
    override val scope: Scope
) : BasePresenter, KoinScopeComponent {

    /**
     * Set by the FilterView handler registered in init and cleared by detachView, so it is null
     * whenever no FilterView has been captured since the last detach.
     */
    protected var currentView: FilterView? = null

    /**
     * Set only by onCreate and cleared only by clearSelection; it decides whether runWhenActive
     * runs an action at once or queues it.
     */
    private var active: Boolean = false
    /**
     * Stored by setEnabled and read only through isEnabled2, since isEnabled ignores it and always
     * returns false.
     */
    private var enabled: Boolean = true
    private val pendingActions = ArrayList<() -> Unit>()
    /**
     * Handlers still waiting for a view, in registration order, so handlers from this class's init
     * run before those a subclass registers.
     */
    private val viewHandlers = ArrayList<(BaseView) -> Boolean>()
    /**
     * Handlers that already took a view; detachView returns them to viewHandlers so a later
     * attachView can give them a new one.
     */
    private val detachedHandlers = ArrayList<(BaseView) -> Boolean>()
    private val disposables = ArrayList<Disposable>()

    /**
     * Each delegate resolves from the presenter's scope on first access, not at construction.
     */
    protected val settings: DeviceEnvironment by scope.inject()
    protected val logger2: Logger by scope.inject()
    protected val analytics: AnalyticsTrackerImpl by scope.inject()
    protected val repository: AppSettings by scope.inject()
    protected val resources: Localizer by scope.inject()
    protected val storage: SongsModel by scope.inject()
    protected val interactor: ScreenDataInteractor by scope.inject()
    protected val filesInteractor: BillingInteractor by scope.inject()


    init {
        // Ties cleanup to the scope's lifetime, so closing the scope releases the view even if
        // detachView was never called.
        scope.registerCallback(object : ScopeCallback {
            override fun onScopeClose(scope: Scope) {
                this@BasePresenter2.onScopeClosed()
            }
        })

        // Returns true, so this handler is consumed after the first FilterView and only runs again
        // after detachView restores it.
        registerViewHandler<FilterView> {
            currentView = it
            true
        }
    }

    protected val isActive: Boolean
        get() = active

    protected val hasPendingActions: Boolean
        get() = pendingActions.isNotEmpty()

    /**
     * Actions queued while inactive run in order on the next onCreate. detachView drops them if
     * it comes first.
     */
    protected fun runWhenActive(runnable: () -> Unit) {
        if (active) {
            runnable()
        } else {
            pendingActions.add(runnable)
        }
    }

    // Handles only views of type T; other views are left for the next handlers
    @JvmName("registerTypedViewHandler")
    protected inline fun <reified T : BaseView> registerViewHandler(
        noinline action: (T) -> Boolean
    ) {
        this.registerViewHandler { view: BaseView -> view is T && action(view) }
    }

    fun registerViewHandler(
        block: (BaseView) -> Boolean
    ) {
        viewHandlers.add(block)
    }

    // The form with the presenter named, so subclasses in any package can use it without an import
    protected fun registerViewHandler(view: BasePresenter2, block: (BaseView) -> Boolean) =
        view.registerViewHandler(block)

    /**
     * Kept until the next detachView disposes it along with everything else added since the
     * previous detach.
     */
    protected fun Disposable.addDisposable() {
        disposables.add(this)
    }

    /**
     * Runs the same release as detachView, then drops every handler, so no later attachView can
     * capture a view.
     */
    open fun onScopeClosed() {
        detachView()
        viewHandlers.clear()
    }

    override fun attachPresenter(controller: ScreenPresenter?) {
        this.controller = controller
    }

    var controller: ScreenPresenter? = null
        private set

    override fun onCreate() {
        active = true
        // Runs queued actions in the order they were added, then empties the list so each runs
        // once; actions queued from inside them run at once because active is already true.
        pendingActions.forEach { it.invoke() }
        pendingActions.clear()
    }

    override fun detachView() {
        currentView = null
        pendingActions.clear()
        // Restores the handlers that captured a view; for example, the FilterView handler from
        // init is offered the next attached view again.
        viewHandlers.addAll(detachedHandlers)
        detachedHandlers.clear()
        disposables.forEach { it.dispose() }
        disposables.clear()
    }

    override fun onStart() = Unit
    override fun onResume() = Unit

    override fun isEmpty2(): Boolean = hasPendingActions
    override fun getCount2(): Int = Int.MAX_VALUE

    open override fun getItems(): List<String> = listOf()
    override fun attachView(view: BaseView) {
        // Handlers that accept the view are collected during the loop and removed only afterwards,
        // so viewHandlers is not changed while it is iterated; several handlers may claim the same
        // view.
        val it = viewHandlers.iterator()
        val removedHandlers = ArrayList<(BaseView) -> Boolean>()
        while (it.hasNext()) {
            val handler = it.next()
            if (handler.invoke(view)) {
                removedHandlers.add(handler)
            }
        }
        // removeAll drops every equal entry, so a handler registered twice leaves viewHandlers
        // completely, while both copies go to detachedHandlers.
        viewHandlers.removeAll(removedHandlers.toSet())
        detachedHandlers.addAll(removedHandlers)
    }

    override fun onBackPressed() = Unit

    override fun clearSelection() {
        // Only clears the active flag; later runWhenActive calls queue until the next onCreate.
        active = false
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    open fun isEnabled2(): Boolean
        = enabled

    override fun isEnabled(): Boolean = false
    override fun select(tag: String, dialogView: ScreenArgs) {
    }

    override fun isFeatureEnabled(action: MenuAction): Boolean = false

    override fun isFeatureAvailable(action: MenuAction): Boolean = false

    override fun setSongs(action: ItemAction, positions: List<Int>) = Unit
    override fun updateSongs(positions: List<Int>) = Unit
    override fun isSongAllowed(event: MotionEventWrapper): Boolean = false

    override fun isSelected(position: Int): Boolean = false

    override fun isItemEnabled(position: Int): Boolean = false

}

/**
 * The presenter is named explicitly, for callers that register with registerViewHandler(this) { }.
 */
fun registerViewHandler(view: BasePresenter2, block: (BaseView) -> Boolean) =
    view.registerViewHandler(block)
