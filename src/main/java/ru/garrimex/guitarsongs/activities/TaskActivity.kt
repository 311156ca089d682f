/*
 * Base activity that builds a screen controller (a MainViewModel) and forwards lifecycle, key,
 * back and menu events to that controller's presenter and router. The controller is built lazily
 * from the scope holder exposed by an ActivityScopeViewModel, and the presenter, router and
 * permission requester are then taken from it. onCreate loads the interactor, restores state from
 * the saved bundle or the intent, and registers with the router. onSaveInstanceState writes that
 * state back. The presenter holds this activity as its view between onStart and onStop, and the
 * view callbacks are implemented by showing tagged dialog fragments, each shown at most once per
 * tag.
 */
package ru.garrimex.guitarsongs.activities

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.dialogs.AlertDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.BaseDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.ChoiceDialog
import ru.garrimex.guitarsongs.activities.dialogs.InputDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.MultiChoiceDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.NecessaryPoliciesAcceptDialog
import ru.garrimex.guitarsongs.activities.dialogs.PolicyAcceptRequestDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.ProgressDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.PurchaseConfirmDialog
import ru.garrimex.guitarsongs.activities.main.ActivityScopeViewModel
import ru.garrimex.guitarsongs.activities.utils.SystemBarsController
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.ads.AdsHost
import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.entities.enums.AppTheme
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ExtendedView
import ru.garrimex.guitarsongs.core.screens.base.SongListData
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdsBackPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.LoadingView
import ru.garrimex.guitarsongs.core.screens.dialogs.InputKind
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.main.KoinScopeHolder
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.screens.main.ScreenComponent
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.guitarsongs.platform.PermissionRequester
import ru.garrimex.platform.BundleUtils2

abstract class TaskActivity : BaseActivity(), AdsHost, LoadingView, ExtendedView {

    /**
     * Looked up in onPostCreate. It stays null when the layout has no view with that id, and
     * setLoading then does nothing.
     */
    private var syncProgressView: View? = null
    /**
     * Set in setContentView and installed as the support action bar when the layout contains it.
     */
    private var toolbar: Toolbar? = null

    /**
     * Obtained through Koin's viewModel delegate, so it outlives configuration changes and
     * supplies the scope holder that the controller is built on.
     */
    private val viewModel: ActivityScopeViewModel by viewModel()

    /**
     * The first access to screenController, presenter, router or platformService pulls this in
     * through the view model.
     */
    private val activityScope by lazyValue { resolveActivityScope(this) }

    /**
     * Created on first use from the activity scope. presenter, router, platformService and
     * screenFactory all derive from it, and its scope is closed in onDestroy.
     */
    val screenController by lazyValue { createScreenController(this) }
    protected val screenFactory by lazyValue { ScreenComponent(screenController) }
    protected val presenter by lazyValue { resolvePresenter(this) }
    protected val router by lazyValue { resolveRouter(this) }

    protected val platformService by lazyValue { resolvePlatform(this) }
    protected val insetsHelper by lazyValue { resolveInsetsHelper(this) }

    /**
     * Read once from the intent's boolean extra, false when the extra is absent; isAdsEnabled
     * returns it.
     */
    private val kfaaExtra: Boolean by lazyValue { readKfaaExtra(this) }

    /**
     * Applies the theme design, then makes both bars edge-to-edge with transparent scrims.
     * setAppearanceLight receives true for every theme except AppTheme.Black.
     */
    protected open fun applySystemBarStyle() {
        val theme = settingsModel.appTheme
        UiUtils.applyDesign(this, theme)
        val barStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
        enableEdgeToEdge(statusBarStyle = barStyle, navigationBarStyle = barStyle)
        insetsHelper.setAppearanceLight(theme != AppTheme.Black)
    }

    /**
     * Falls back to the activity title when there is no support action bar or its title is null.
     */
    fun getActionBarTitle(): CharSequence = supportActionBar?.title ?: title

    /**
     * Goes back through the router only when the presenter answers false for MenuAction.Back. Any
     * other answer still counts as a handled back press, with no navigation.
     */
    protected open fun handleBack() {
        val feature = presenter.isFeatureAvailable(MenuAction.Back)
        if (feature == false) router.goBack()
    }

    override fun isAdsEnabled(): Boolean = kfaaExtra

    override fun getCanShowPolicyAcceptRequestDialog(): Boolean =
        DialogViewDefaults.isDialogSupported(this@TaskActivity)

    /**
     * The style is applied before the interactor loads and before saved state reaches the
     * controller. The back callback is registered with this activity as lifecycle owner, so it is
     * dropped when the activity is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applySystemBarStyle()

        screenController.interactor.load()

        // Saved state takes priority; on a fresh start the intent is used instead. Both sources
        // are wrapped by BundleUtils2, so restoreBundle gets the same wrapper type either way.
        val dataBundle = savedInstanceState?.let { BundleUtils2.fromBundle(it) } ?: BundleUtils2.fromIntent(intent)

        screenController.restoreBundle(dataBundle)

        onBackPressedDispatcher.addCallback(this, backCallback)

        // These router calls pair with onDestroy, which calls attachListPresenter and
        // replaceScreen before the controller scope is closed.
        router.pushScreen(this)
        router.detachPresenter(presenter)
    }

    override fun onResume() {
        // Read before super.onResume runs, so the value is the one held when resume began. It
        // decides whether the router animates the screen.
        val shouldAnimate = wasRestored
        super.onResume()
        router.openScreenWithAnimation(this, shouldAnimate)
    }

    override fun onPause() {
        // Selection is cleared and the router is told before super.onPause, while the activity is
        // still resumed.
        presenter.clearSelection()
        router.openScreen(this)
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        // The presenter holds this activity as its view only between onStart and onStop. Each of
        // the presenter's items is attached as a fragment of this activity here.
        presenter.attachView(this)
        presenter.items.forEach { UiUtils.attachActivityFragment(this, it, presenter) }
    }

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy. The controller scope is closed last, so it is still open
        // during the router calls above.
        router.attachListPresenter(presenter)
        router.replaceScreen(this)
        screenController.closeScope()
    }

    override fun onPostResume() {
        super.onPostResume()
        // Calls dismissHighest on every post-resume, then invalidateOptionsMenu so the options
        // menu is built again.
        presenter.dismissHighest()
        invalidateOptionsMenu()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // onResumeFragments runs on every resume, so presenter.onCreate is invoked each time, not
        // once per activity instance.
        presenter.onCreate()
    }

    /**
     * Always reports up navigation as handled. The router goes back only when the presenter
     * answers false for MenuAction.NavigationUp.
     */
    override fun onSupportNavigateUp(): Boolean {
        val available = presenter.isFeatureAvailable(MenuAction.NavigationUp)
        if (available == false) router.goBack()

        return true
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        // Looked up after each inflation. A layout without a toolbar leaves the field null and
        // does not call setSupportActionBar.
        toolbar = findViewById(ViewIds.toolbar)
        toolbar?.let { setSupportActionBar(it) }
        // Any view with ViewIds.hiddenView is collapsed to GONE and takes no layout space.
        findViewById<View?>(ViewIds.hiddenView)?.visibility = View.GONE
    }

    override fun onRefresh() {
        // yield suspends once, so dismissHighest runs in a later dispatch rather than inside the
        // caller of onRefresh. The job is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            yield()
            presenter.dismissHighest()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes controller state into the same outState that onCreate later reads back through
        // BundleUtils2.fromBundle.
        val bundle = BundleUtils2.fromBundle(outState)
        screenController.saveBundle(bundle)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When presenter.isItemEnabled is true for the key, the event is consumed; otherwise
        // default key handling runs.
        return if (!presenter.isItemEnabled(keyCode)) super.onKeyDown(keyCode, event)
        else true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Same pattern as onKeyDown, but decided by presenter.isSelected.
        return if (!presenter.isSelected(keyCode)) super.onKeyUp(keyCode, event)
        else true
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Looked up in onPostCreate, after onCreate has had the chance to set the content.
        syncProgressView = findViewById(ViewIds.syncProgress)
        syncProgressView?.setOnClickListener(::onSyncProgressClicked)
    }

    private fun onSyncProgressClicked(view: View) {
        presenter.isFeatureAvailable(MenuAction.ShowSyncTaskProgress)
    }

    override fun setLoading(isVisible: Boolean) {
        // Uses INVISIBLE rather than GONE, so a hidden indicator keeps its layout space.
        syncProgressView?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun showError(tag: String) {
        // Errors are shown as a NecessaryPoliciesAcceptDialog under the given tag.
        showDialog(tag, NecessaryPoliciesAcceptDialog())
    }

    override fun showPurchase(tag: String, productInfo: ProductInfo2, policyType: PolicyType?) {
        val dialog = PurchaseConfirmDialog.newInstance(productInfo, policyType)
        showDialog(tag, dialog)
    }

    override fun showSongInfo(tag: String, needToAcceptPolicy: PolicyType) {
        showDialog(tag, PolicyAcceptRequestDialogFragment.newInstance(needToAcceptPolicy))
    }

    override fun showSongsDialog(
        tag: String,
        title: String,
        listNames: List<String>,
        defaultPos: Int,
        neutralButton: String?
    ) {
        val dialog = ChoiceDialog.newInstance(title, listNames, defaultPos, neutralButton)
        showDialog(tag, dialog)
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
            tag, AlertDialogFragment.newInstance(
                title, message, positiveButtonText,
                negativeButtonText, neutralButtonText, canCancel
            )
        )
    }

    override fun showTagsDialog(tag: String, title: String, inputType: Set<InputKind>, defaultText: String) {
        showDialog(tag, InputDialogFragment.newInstance(title, inputType, defaultText))
    }

    override fun showFilterDialog(
        tag: String,
        title: String,
        listNames: List<String>,
        selectedIndices: IntArray,
        neutralButton: String?,
        isCancelable: Boolean
    ) {
        showDialog(tag, MultiChoiceDialogFragment.newInstance(title, listNames, selectedIndices, neutralButton, isCancelable))
    }

    override fun showSortDialog(tag: String, delegate: SongListData, message: String, canCancel: Boolean) {
        val dialog = ProgressDialogFragment.newInstance(message, canCancel)
        showDialog(tag, dialog)
    }

    /**
     * Shows the dialog only when the fragment manager has no fragment with this tag, then
     * registers tag and dialog with the presenter. A second call with a tag that is still present
     * does nothing, and the new dialog instance is not used.
     */
    protected fun showDialog(
        tag: String, dialog: BaseDialogFragment
    ) {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.findFragmentByTag(tag) == null) {
            dialog.show(fragmentManager, tag)
            presenter.select(tag, dialog)
        }
    }

    /**
     * Always enabled, so every back press reaches handleBack. It is initialized when the instance
     * is constructed, before onCreate registers it.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBack()
        }
    }

    /**
     * These helpers back the lazy properties. Most read from screenController, which in turn needs
     * activityScope and therefore viewModel.
     */
    companion object {

        private fun resolvePresenter(activity: TaskActivity): AdsBackPresenter =
            activity.screenController.presenter

        private fun resolveRouter(activity: TaskActivity): MainRouter =
            activity.screenController.router

        private fun resolvePlatform(activity: TaskActivity): PermissionRequester =
            activity.screenController.scope.get<PermissionRequester>()

        private fun readKfaaExtra(activity: TaskActivity): Boolean =
            activity.intent.getBooleanExtra("KFAA", false)

        private fun createScreenController(activity: TaskActivity): MainViewModel =
            MainViewModel(activity.activityScope)

        private fun resolveInsetsHelper(activity: TaskActivity): SystemBarsController =
            SystemBarsController.create(activity)

        private fun resolveActivityScope(activity: TaskActivity): KoinScopeHolder =
            activity.viewModel.presenter
    }
}
