/*
 * An Android base fragment that implements the screen view interfaces. Each dialog request becomes
 * a child dialog fragment that is shown under a tag and registered with the presenter, while song
 * info, purchase and error requests go to the hosting TaskActivity. A subclass sets a presenter
 * with setPresenter2 and may supply a menu resource. When it does, onViewCreated registers a
 * MenuProvider whose inflation step records the items of known menu actions and then calls
 * presenter.onResume and onStart. The lifecycle callbacks drive the presenter: onStart reattaches
 * child dialogs and the view, onStop detaches it, and the disposables collected with addDisposable
 * are disposed when the view is destroyed.
 */
package ru.garrimex.guitarsongs.activities.fragments.base

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import org.koin.android.ext.android.inject
import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.guitarsongs.activities.TaskActivity
import ru.garrimex.guitarsongs.activities.dialogs.AlertDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.BaseDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.ChoiceDialog
import ru.garrimex.guitarsongs.activities.dialogs.InputDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.MultiChoiceDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.ProgressDialogFragment
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.screens.dialogs.InputKind
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ExtendedView
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.SongListData
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.screens.main.ScreenComponent
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.guitarsongs.screens.getMenuActionLabel
import ru.garrimex.platform.BundleUtils2

abstract class BaseFragment : Fragment(), FilterView, ExtendedView {

    /**
     * Holds subscriptions added through addDisposable. It is emptied in onDestroyView, so each
     * view instance starts with none.
     */
    private val disposables: MutableList<Disposable> = mutableListOf()
    /**
     * Stays null until setPresenter2 is called. Every presenter call uses a safe call, so a
     * fragment without a presenter skips those steps.
     */
    protected var presenter: BasePresenter? = null
        private set

    /**
     * Zero means no menu: onViewCreated then registers no MenuProvider, and setupMenu inflates
     * nothing.
     */
    protected open val menuResId: Int = 0
    protected val analytics: AnalyticsLogger by inject()
    protected val preferences: Localizer by inject()
    /**
     * Created by createMainPresenter through lazyValue and closed in onDestroy.
     */
    protected val mainPresenter: ScreenComponent by lazyValue(::createMainPresenter)
    /**
     * Filled by setupMenu with the inflated items found for MenuAction values. setSortOrder looks
     * items up here by id.
     */
    protected val menuItems: MutableList<MenuItem> = mutableListOf()

    /**
     * Parsed on first access from the fragment arguments. requireArguments throws if the fragment
     * was created without arguments.
     */
    protected val screenArgs: IntentBundle by lazy { parseScreenArgs() }

    private fun parseScreenArgs() = BundleUtils2.fromBundle(requireArguments())

    private fun createMainPresenter(): ScreenComponent {
        return ScreenComponent(getMainComponent())
    }

    override fun showSongInfo(tag: String, needToAcceptPolicy: PolicyType) {
        getTaskActivity().showSongInfo(tag, needToAcceptPolicy)
    }

    override fun showPurchase(tag: String, productInfo: ProductInfo2, policyType: PolicyType?) {
        getTaskActivity().showPurchase(tag, productInfo, policyType)
    }

    override fun showTagsDialog(
        tag: String, title: String, inputType: Set<InputKind>, defaultText: String
    ) {
        showDialog(tag, InputDialogFragment.newInstance(title, inputType, defaultText))
    }

    override fun showError(tag: String) {
        getTaskActivity().showError(tag)
    }

    override fun showSortDialog(
        tag: String, delegate: SongListData, message: String, canCancel: Boolean
    ) {
        showDialog(tag, ProgressDialogFragment.newInstance(message, canCancel))
    }

    /**
     * Uses childFragmentManager, so the dialog belongs to this fragment and onStart can find it
     * again by tag. The presenter is then told which dialog went with the tag.
     */
    protected fun showDialog(tag: String, dialog: BaseDialogFragment) {
        dialog.show(childFragmentManager, tag)
        presenter?.select(tag, dialog)
    }

    override fun setSortOrder(action: MenuAction, isVisible: Boolean) {
        // Finds the item whose id equals the id mapped from the action. If setupMenu has not run,
        // or the action has no item, nothing changes.
        menuItems.find { it.itemId == getMenuActionLabel(action) }?.isVisible = isVisible
    }

    override fun setFilterType(action: ItemAction, isVisible: Boolean) {
    }

    override fun showFilterDialog(
        tag: String,
        title: String,
        listNames: List<String>,
        selectedIndices: IntArray,
        neutralButton: String?,
        isCancelable: Boolean
    ) {
        showDialog(
            tag,
            MultiChoiceDialogFragment.newInstance(
                title, listNames, selectedIndices, neutralButton, isCancelable
            )
        )
    }

    override fun showSongsDialog(
        tag: String,
        title: String,
        listNames: List<String>,
        defaultPos: Int,
        neutralButton: String?
    ) {
        showDialog(
            tag,
            ChoiceDialog.newInstance(title, listNames, defaultPos, neutralButton)
        )
    }

    override fun showFileInfo(
        tag: String,
        title: String?,
        message: String,
        positiveButtonText: String?,
        negativeButtonText: String?,
        neutralButtonText: String?,
        canCancel: Boolean
    ) {
        showDialog(
            tag,
            AlertDialogFragment.newInstance(
                title, message, positiveButtonText, negativeButtonText, neutralButtonText, canCancel
            )
        )
    }

    override fun getSearchText(): String? {
        // The cast requires the host to be an AppCompatActivity. The result is null when there is
        // no support action bar or no title.
        return getSupportActionBarOrNull()?.title?.toString()
    }

    override fun showErrorDialog() {
        (activity as AppCompatActivity).invalidateOptionsMenu()
    }

    override fun setQuery(title: String) {
        getSupportActionBarOrNull()?.title = title
    }

    protected fun getMainComponent(): MainViewModel {
        // Throws if the fragment is not attached, and the cast requires the host to be a
        // TaskActivity.
        return (requireActivity() as TaskActivity).screenController
    }

    protected open fun onMenuItemClicked(item: MenuItem): Boolean {
        // Reverse lookup that scans every MenuAction for the one whose mapped id equals the
        // clicked item's id. A match returns true, marking the click as handled; no match returns
        // false, so the click is left to other handlers.
        val menuAction =
            MenuAction.entries.firstOrNull { getMenuActionLabel(it) == item.itemId }
        return if (menuAction != null) {
            getMainComponent().presenter.isFeatureAvailable(menuAction)
            true
        } else {
            false
        }
    }

    protected fun getSupportActionBarOrNull(): ActionBar? {
        return (activity as AppCompatActivity).supportActionBar
    }

    protected fun getTaskActivity() = requireActivity() as TaskActivity

    protected fun Disposable.addDisposable() {
        disposables.add(this)
    }

    protected open fun setupMenu(menu: Menu, menuInflater: MenuInflater) {
        // Read once into a local because menuResId is an open property that a subclass may
        // override.
        val menuResIdActual = menuResId
        if (menuResIdActual != 0) {
            menuInflater.inflate(menuResIdActual, menu)
            // Remember the inflated items that belong to known menu actions
            menuItems.clear()
            MenuAction.entries.forEach { item ->
                menu.findItem(getMenuActionLabel(item))?.let {
                    menuItems.add(it)
                }
            }

            // Runs after menuItems is filled, so a setSortOrder call made from these presenter
            // callbacks finds its item.
            presenter?.onResume()
            presenter?.onStart()
        }
    }

    override fun onRefresh() {
        // Forwards the refresh only when the host activity also implements ExtendedView; otherwise
        // the call is dropped.
        activity?.let {
            if (it is ExtendedView) {
                it.onRefresh()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mainPresenter.close()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tied to the view lifecycle rather than the fragment, since the fragment can outlive
        // several views.
        disposables.forEach {
            it.dispose()
        }
        disposables.clear()
    }

    override fun onPause() {
        super.onPause()
        // Clears the presenter's selection each time the fragment pauses.
        presenter?.clearSelection()
    }

    override fun onResume() {
        super.onResume()
        // Attaches analytics again on every resume, then calls the presenter's onCreate.
        analytics.attachTo(this)
        presenter?.onCreate()
    }

    override fun onStart() {
        super.onStart()

        // Reattaches a child dialog for each tag the presenter reports before attaching the view.
        // This ordering puts the dialogs back in place by the time the presenter gets its view.
        presenter?.let { presenter ->
            presenter.getItems().forEach { tag ->
                UiUtils.attachChildFragment(this, tag, presenter)
            }
            presenter.attachView(this)
        }
    }

    override fun onStop() {
        super.onStop()

        // Detaching on stop keeps the presenter from reaching this view between onStop and the
        // next onStart.
        presenter?.detachView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (menuResId != 0) {
            // Registered with viewLifecycleOwner and RESUMED, so the menu is present only while
            // the view is resumed and the provider is removed when the view is destroyed.
            requireActivity().addMenuProvider(object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) =
                    this@BaseFragment.setupMenu(menu, menuInflater)

                override fun onMenuItemSelected(menuItem: MenuItem) =
                    this@BaseFragment.onMenuItemClicked(menuItem)
            }, viewLifecycleOwner, Lifecycle.State.RESUMED)
        }
    }

    /**
     * Must be called before onStart for the view to be attached at start, because onStart does
     * nothing while the presenter is null.
     */
    protected fun setPresenter2(presenter: BasePresenter) {
        this.presenter = presenter
    }

    override fun getName(): String {
        // The name is whatever Fragment's toString yields for this instance.
        return toString()
    }

    /**
     * Leaves the decision to DialogViewDefaults, passing this fragment.
     */
    override fun getCanShowPolicyAcceptRequestDialog(): Boolean =
        DialogViewDefaults.isDialogSupported(this)
}
