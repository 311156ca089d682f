/*
 * Holds a list of child presenters and passes most calls on to them. Lifecycle, selection and song
 * calls go to every child in the order they were added, while searches and filter changes go only
 * to the first child that is an ActionsHandler. Yes/no queries combine the children's answers with
 * any, and the count query takes their minimum; most of them fall back to the base class.
 * addDelegate links each child back to this presenter. getAllPresenters flattens nested composites
 * into one list, and dismissHighest searches that list.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.MotionEventWrapper
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.BundleHandler
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.ScreenType

abstract class CompositePresenter(scope: Scope) :
    BasePresenter2(scope),
    BundleHandler,
    ScreenRouter,
    ScreenPresenter {

    /**
     * Children in the order they were added, with no duplicates, because addDelegate checks
     * membership first.
     */
    private val children = mutableListOf<BasePresenter>()

    // region [ Attach & Lifecycle ]

    open fun addDelegate(delegate: BasePresenter) {
        // The check comes before attachPresenter, so adding a child twice neither re-links it nor
        // lists it twice.
        if (delegate in children) return
        delegate.attachPresenter(this)
        children.add(delegate)
    }

    fun addDelegates(vararg delegates: BasePresenter) = delegates.forEach(::addDelegate)

    open fun removeDelegate(delegate: BasePresenter) {
        // The child is unlinked even if it was never in the list.
        delegate.attachPresenter(null)
        children.remove(delegate)
    }

    /**
     * Depth-first walk: this presenter comes first, then each child in order, and a nested
     * composite adds itself followed by its own descendants. For example, A with children [B(C),
     * D] gives [A, B, C, D].
     */
    fun getAllPresenters() : List<Any> {
        val parentsArray = mutableListOf<Any>()
        parentsArray.add(this)
        children.forEach {
            if (it is CompositePresenter) {
                parentsArray.addAll(it.getAllPresenters())
            }else{
                parentsArray.add(it)
            }
        }
        return parentsArray
    }


    // endregion

    // region [ Actions & Events ]

    override fun onSearch(text: String) {
        // With no ActionsHandler child, the search is dropped without any effect.
        children.filterIsInstance<ActionsHandler>().firstOrNull()?.onSearch(text)
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        children.forEach { it.select(tag, dialogView) }
    }

    override fun onFilterChanged(text: String) {
        children.filterIsInstance<ActionsHandler>().firstOrNull()?.onFilterChanged(text)
    }

    override fun handleResult(location: ScreenType, data: IntentBundle) {
        children.filterIsInstance<ScreenRouter>().forEach { it.handleResult(location, data) }
    }

    override fun onBackPressed() {
        children.forEach { it.onBackPressed() }
    }

    // endregion

    // region [ State & Persistence ]

    override fun saveBundle(bundle: IntentBundle) {
        children.filterIsInstance<BundleHandler>().forEach { it.saveBundle(bundle) }
    }

    override fun restoreBundle(bundle: IntentBundle) {
        children.filterIsInstance<BundleHandler>().forEach { it.restoreBundle(bundle) }
    }

    override fun setBusy(value: Boolean) {
        PresenterUtils.setRouterEnabled(this, value)
    }

    override fun isItemEnabled(position: Int): Boolean {
        // map runs before any, so every child is asked even after one has already answered true.
        val nel = children.map { presenter -> presenter.isItemEnabled(position) }
        return nel.any { it } || super.isItemEnabled(position)
    }

    override fun isSelected(position: Int): Boolean {
        // Every child is asked, last added first, because map runs before any. The result is true
        // if any child or super says so. A copy is walked: a key's action (a page turn) adds and
        // removes the pages' presenters while the children are asked.
        val nel = children.toList().asReversed().map { presenter -> presenter.isSelected(position) }
        return nel.any { it } || super.isSelected(position)
    }

    override fun setSongs(action: ItemAction, positions: List<Int>) {
        children.forEach { it.setSongs(action, positions) }
    }

    override fun updateSongs(positions: List<Int>) {
        children.forEach { it.updateSongs(positions) }
    }

    override fun clearSelection() {
        // An inactive composite does nothing, and its children are not cleared either.
        if (isActive){
            children.forEach { it.clearSelection() }
            super.clearSelection()
        }

    }

    override fun isEnabled(): Boolean {
        // There is no fallback to super here, so an empty child list gives false.
        return children.any { it.isEnabled() }
    }

    override fun isSongAllowed(event: MotionEventWrapper): Boolean {
        val nel = children.map { presenter -> presenter.isSongAllowed(event) }
        return nel.any { it } || super.isSongAllowed(event)
    }

    override fun isFeatureEnabled(action: MenuAction): Boolean {
        return children.any { it.isFeatureEnabled(action) } || super.isFeatureEnabled(action)
    }

    override fun onClear() {

    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        return children.any { it.isFeatureAvailable(action) } || super.isFeatureAvailable(action)
    }

    override fun getCount2(): Int {
        // Takes the smallest child count, and super's count only when there are no children. For
        // example, children with counts 3 and 5 give 3.
        return children.map { it.getCount2() }.minOrNull() ?: super.getCount2()
    }

    override fun detachView() {
        // The base class is detached before the children.
        super.detachView()
        children.forEach { it.detachView() }
    }

    override fun onCreate() {
        // Only runs while inactive, and the children are created before super.
        if (!isActive) {
            children.forEach { it.onCreate() }
            super.onCreate()
        }
    }

    override fun onCloseDialog(){
        PresenterUtils.clearRouter(this)
    }

    override fun onStart() {
        children.forEach { it.onStart() }
    }

    override fun onResume() {
        children.forEach { it.onResume() }
    }

    protected fun getDelegates(): List<BasePresenter> {
        // Returns the live list, so later adds and removes show through it.
        return children
    }

    override fun isEmpty2(): Boolean {
        return children.any { it.isEmpty2() } || super.isEmpty2()
    }

    override fun getItems(): List<String> {
        val nel = mutableListOf<String>()
        // Items are joined in child order, and a nested composite contributes its own joined list.
        children.forEach { nel.addAll(it.getItems()) }
        return nel
    }

    // Calls isEnabled() on the first leaf presenter whose count equals the smallest child count
    fun dismissHighest() {
        if (isEmpty2()) return
        val minCount = children.map { it.getCount2() }.minOrNull() ?: return
        // Int.MAX_VALUE as the minimum is treated the same as having no count.
        if (minCount == Int.MAX_VALUE) return
        // The minimum comes only from direct children, but the search covers the whole flattened
        // tree, skipping composites. A nested leaf is picked only if its own count equals that
        // minimum.
        getAllPresenters().filterIsInstance<BasePresenter>().firstOrNull {
            it !is CompositePresenter && it.getCount2() == minCount
        }?.apply {
            isEnabled()
        }
    }

    override fun onScopeClosed() {
        super.onScopeClosed()
        // Children are dropped without attachPresenter(null), so they keep their link to this
        // presenter.
        children.clear()
    }

    override fun attachView(view: BaseView) {
        super.attachView(view)
        children.forEach {
            it.attachView(view)
        }
    }

    // endregion
}
