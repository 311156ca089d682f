/*
 * A list screen with three parts: a CIndexableRecyclerView with no-data and progress views, a
 * SearchView in the options menu, and an ActionMode for multi-selection. onViewCreated builds the
 * presenter and adapter through the abstract factories, wires the views and then calls
 * setPresenter2. The presenter drives the screen through the overridden view methods, and clicks,
 * search text and action-mode items go back to it through presenter2. The action mode starts in
 * hideProgress and ends in clearList. Ending it resets the adapter's selection. onDestroyView
 * drops every view reference, so calls made after it reach null fields and do nothing.
 */
package ru.garrimex.guitarsongs.activities.base

import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.applyFragmentInsets
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.activities.requestInsets
import ru.garrimex.guitarsongs.activities.views.iListView.CIndexableRecyclerView
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.model.VersionInfo
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.ListState
import ru.garrimex.guitarsongs.core.screens.base.SongsView
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.ComposedPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.ProgressView
import ru.garrimex.guitarsongs.screens.getItemActionLabel
import ru.garrimex.guitarsongs.screens.getMenuActionLabel

abstract class BaseListFragment<T> : BaseFragment(), MultiSelectAdapter.SelectionListener, ProgressView, SongsView, ActionMode.Callback, SearchView.OnQueryTextListener {
    /**
     * Subclasses hold the old and new lists. applyDiff fills both before DiffUtil.calculateDiff
     * and then reads getNewList back to replace the router's items.
     */
    abstract class DiffCallback : DiffUtil.Callback() {
        abstract fun setOldList(value: List<Any?>)
        abstract fun getNewList(): List<Any?>
        abstract fun setNewList(value: List<Any?>)
    }

    private val layoutResId: Int
    private var menuResId2: Int = 0

    private val selectedMenuItems: MutableList<MenuItem> = mutableListOf()
    private var recyclerView: CIndexableRecyclerView? = null
    private var noDataTextView: View? = null
    private var progressView: View? = null
    private var adapter: AdapterView? = null
    private var actionMode: ActionMode? = null
    private var searchMenuItem: MenuItem? = null
    /**
     * This is initialised to null and never assigned, so applyDiff only diffs when a subclass
     * overrides diffCallback2.
     */
    private val diffCallback: DiffCallback? = null
    private var currentSection: String? = null

    /**
     * Looked up from searchMenuItem on each read, so it is null before setupMenu and after
     * onDestroyView.
     */
    private val searchView: SearchView?
        get() {
            val item = searchMenuItem ?: return null
            return item.actionView as? SearchView
        }
    init {
        layoutResId = LayoutIds.listFragment
    }

    private fun getLinearLayoutManager(recyclerView: RecyclerView): LinearLayoutManager? {
        return recyclerView.layoutManager as? LinearLayoutManager
    }

    /**
     * Must run before searchMenuItem is cleared, because searchView is derived from that item.
     */
    private fun clearSearchListeners(){
        val searchView = this.searchView ?: return
        searchView.setOnQueryTextListener(null)
        searchView.setOnSearchClickListener(null)
    }

    private fun setupSearchView(){
        val searchView = this.searchView ?: return
        searchView.queryHint = getString(ResourceIds.searchHint)
        searchView.setOnQueryTextListener(this)
        // Expanding the search icon calls onClear before any query text arrives.
        searchView.setOnSearchClickListener {
            presenter2.onClear()
        }
    }

    /**
     * Reports only whether a selection menu resource is set. onCreateActionMode refuses to open
     * the action mode under the same zero check.
     */
    override fun hasItems(): Boolean {
        return selectionMenuResId != 0
    }

    /**
     * The when picks the target view, and the List case also requests insets first. A null view,
     * before onViewCreated or after onDestroyView, is skipped by the safe call.
     */
    override fun setListState(subView: ListState, isVisible: Boolean) {
        when(subView){
            ListState.List -> recyclerView?.also { it.requestInsets() }
            ListState.NoDataText -> noDataTextView
            ListState.Progress -> progressView
        }.also {
            it?.isVisible = isVisible
        }
    }

    override fun refreshContent(){
        searchMenuItem?.collapseActionView()
    }

    override fun showTitle(value: String) {
        searchView?.setQuery(value, false)
    }

    /**
     * The VersionInfo is used as a scroll position: major is the adapter position, minor is the
     * pixel offset of that item's top, and suffix is the section, kept for getSong. For example,
     * (12, -40, s) puts item 12 with its top 40 px above the list's top edge.
     */
    override fun showSong(pos: VersionInfo) {
        currentSection = pos.suffix
        recyclerView?.also {recyclerView->
            getLinearLayoutManager(recyclerView)?.scrollToPositionWithOffset(pos.major,pos.minor)
        }
    }

    /**
     * Returns the mirror of showSong: the first visible position, the top of the first child and
     * the stored section. It is null when there is no view, no LinearLayoutManager or no laid-out
     * child.
     */
    override fun getSong(): VersionInfo? {
        return recyclerView?.let {recyclerView->
            getLinearLayoutManager(recyclerView)?.let{layoutManager->
                recyclerView.getChildAt(0)?.let { firstView ->
                    val top = firstView.top
                    val firstPos = layoutManager.findFirstVisibleItemPosition()
                    VersionInfo(firstPos, top, currentSection)
                }
            }
        }
    }

    override fun showMessage2(value: String) {
        actionMode?.title = value
    }

    /**
     * First the diff removes the positions. Then setRefreshing(false) clears the selection without
     * rebinding rows, and finally clearList ends the action mode, whose destroy callback then
     * finds nothing left to rebind. The !! throws if this runs after onDestroyView.
     */
    override fun showSongs(positions: List<Int>){
        applyDiff(adapter!!, positions)
        adapter?.setRefreshing(false)
        clearList()
    }

    override fun setupMenu(menu: Menu, menuInflater: MenuInflater) {
        super.setupMenu(menu, menuInflater)
        searchMenuItem = menuItems.firstOrNull { it.itemId == getMenuActionLabel(MenuAction.Search) }
        setupSearchView()
    }

    override fun hideProgress() {
        // Only asks for an action mode with this fragment as callback. onCreateActionMode decides
        // whether it actually opens.
        actionMode = requireActivity().startActionMode(this)
    }

    override fun onItemClick(position: Int) {
        presenter2.onItemClick(position)
    }

    /**
     * In MultiSelectAdapter, removeAt enters selection mode and toggles this position. It is
     * ignored while already selecting.
     */
    override fun setPage(position: Int) {
        adapter?.removeAt(position)
    }

    override fun onItemLongClick(view: View, position: Int) {
        presenter2.onItemLongClick(position)
    }

    protected val recyclerView2: CIndexableRecyclerView? get() = recyclerView

    open fun initRecyclerView(targetView: ViewGroup){
        applyFragmentInsets(targetView)
    }

    /**
     * Fast scroll is on only when the router has sections, and every row is rebound.
     */
    override fun showEmptyState() {
        val recyclerSections = presenter2.router.sections.isNotEmpty()
        recyclerView?.isFastScrollEnabled = recyclerSections
        adapter?.notifyDataSetChanged()
    }

    protected open val diffCallback2: DiffCallback? get() = diffCallback

    open fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(activity)
    }

    /**
     * selectedMenuItems is filled only while an action mode exists, so outside one this changes
     * nothing here.
     */
    override fun setFilterType(action: ItemAction, isVisible: Boolean) {
        super.setFilterType(action, isVisible)
        val item = selectedMenuItems.firstOrNull { it.itemId == getItemActionLabel(action) }
        item?.isVisible = isVisible
    }

    protected open val listLayoutId: Int get() = layoutResId

    protected open val selectionMenuResId: Int get() = menuResId2

    override fun clearList() {
        actionMode?.finish()
    }

    /**
     * The clicked item is mapped back to an ItemAction by comparing ids with getItemActionLabel.
     * An unknown id or a missing adapter returns false, leaving the click unhandled.
     */
    override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean = adapter?.let { it ->
        val songAction = ItemAction.entries.firstOrNull { menuItem.itemId == getItemActionLabel(it) } ?:return false
        presenter2.setSongs(songAction, it.getItems())
        true
    }?:false

    /**
     * Returning false cancels the action mode. Each new mode inflates a fresh menu, so the cached
     * items are rebuilt from it.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        if (selectionMenuResId == 0) return false
        mode.menuInflater.inflate(selectionMenuResId, menu)
        selectedMenuItems.clear()
        menu.also {
            ItemAction.entries.forEach {action->
                val actionMenuItem = it.findItem(getItemActionLabel(action))
                actionMenuItem?.also{actionMenuItem->
                    selectedMenuItems.add(actionMenuItem)
                }
            }
        }
        // Runs only when the action mode really opens, after its menu items are cached.
        presenter2.onBackPressed()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(listLayoutId, container, false)
    }

    /**
     * setRefreshing(true) clears the selection, rebinds the rows that were selected and leaves
     * selection mode.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null
        adapter?.setRefreshing(true)
    }

    override fun onDestroyView() {
        adapter = null
        noDataTextView = null
        progressView = null
        recyclerView = null
        clearSearchListeners()
        searchMenuItem = null
        super.onDestroyView()
    }

    /**
     * Each prepare, including one after invalidate, passes the adapter's selected positions to
     * updateSongs.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = adapter?.let {adapterNotNull->
        presenter2.updateSongs(adapterNotNull.getItems())
        true
    }?:false

    override fun scrollToPosition(position: Int) {
        adapter?.notifyItemChanged(position)
    }

    override fun onQueryTextChange(newText: String): Boolean {
        presenter2.onFilterChanged(newText)
        // False leaves the SearchView's own handling in place, while a submit returns true as
        // handled.
        return false
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        presenter2.onSearch(query)
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The local presenter supplies the adapter's data source. setPresenter2 runs last, once
        // the list is fully wired.
        val presenter2 = createPresenter()
        adapter = createAdapter(presenter2.router)

        noDataTextView = view.findViewById<View>(ViewIds.noDataText)
        progressView = view.findViewById<View>(ViewIds.progress).apply {
            // The progress view starts visible until the presenter changes the list state.
            isVisible = true
        }

        recyclerView = view.findViewById<CIndexableRecyclerView>(ViewIds.list).apply {
            setHasFixedSize(true)
            layoutManager  = createLayoutManager()
            isVerticalScrollBarEnabled = true
            // The AdapterView from createAdapter must also be a RecyclerView.Adapter, or this cast
            // throws.
            adapter = this@BaseListFragment.adapter as RecyclerView.Adapter<*>
            initRecyclerView(this)
        }
        setPresenter2(presenter2)
    }

    abstract fun createAdapter(dataSource: ItemList): AdapterView
    abstract fun createPresenter(): ComposedPresenter

    protected val currentAdapter: AdapterView? get() = adapter

    private val presenter2: ComposedPresenter get() = presenter as ComposedPresenter

    /**
     * For example, router items [a,b,c,d] with positions [1,3] give the new list [a,c]. The
     * router's items are replaced before dispatchUpdatesTo, so the adapter already reads [a,c]
     * when notified. Nothing happens if the adapter is not a RecyclerView.Adapter or diffCallback2
     * is null.
     */
    open fun applyDiff(listAdapter: AdapterView, positions: List<Int>){
        val recyclerViewAdapter = listAdapter as? RecyclerView.Adapter<*> ?: return
        diffCallback2?.also { diffCallback ->
            diffCallback.setOldList(presenter2.router.items)
            val newList = presenter2.router.items.filterIndexed { index, _ ->
                !positions.contains(index)
            }
            diffCallback.setNewList(newList)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            presenter2.router.setItems(diffCallback.getNewList().filterNotNull())
            diffResult.dispatchUpdatesTo(recyclerViewAdapter)
        }
    }

    override fun onSelectionChanged(positions: List<Int>){
        presenter2.updateSongs(positions)
    }
}
