package ru.garrimex.guitarsongs.jobs

import android.app.Activity
import android.os.Looper
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.base.BaseItemAdapter
import ru.garrimex.guitarsongs.activities.dialogs.InputDialogFragment
import ru.garrimex.guitarsongs.activities.main.MainActivity
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem.Primary.PrimaryId

// What the job tests do on the screens, as a user would: open them, tap menu items and rows, type into dialogs.

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper, where the database's results arrive, until [done]. */
internal fun waitFor(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    while (!done()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
        idle()
        Thread.sleep(10)
    }
}

/** MainActivity at the drawer section given (it reopens the one chosen last). */
internal fun openSection(section: PrimaryId): MainActivity {
    GlobalContext.get().get<AppSettings>().lastRootScreenId = section.ordinal
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
}

/** The activity the last screen started. */
internal fun next(): Activity {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: throw AssertionError("no activity started")
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
}

internal fun <T : View> find(v: View, type: Class<T>, where: (T) -> Boolean = { true }): T? = when {
    type.isInstance(v) && v.isShown && where(type.cast(v)) -> type.cast(v)
    v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type, where) }
    else -> null
}

internal fun shown(menu: Menu) = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }

/** Taps a toolbar item, which has to be shown. */
internal fun tap(a: Activity, id: Int) {
    val menu = a.findViewById<Toolbar>(ViewIds.toolbar).menu
    assertTrue(a.getString(id), id in shown(menu))
    menu.performIdentifierAction(id, 0)
    idle()
}

/** Taps an item of the selection bar that a long press brought up. */
internal fun tapSelected(a: Activity, id: Int) {
    val menu = find(a.window.decorView, ActionMenuView::class.java) { it.parent !is Toolbar }!!.menu
    assertTrue(a.getString(id), id in shown(menu))
    menu.performIdentifierAction(id, 0)
    idle()
}

internal fun list(a: Activity): RecyclerView = a.findViewById<RecyclerView>(ViewIds.list).apply {
    measure(0, 0)
    layout(0, 0, 1000, 4000)
}

/**
 * The rows the list shows once its data has arrived, or none when it shows its empty text; a
 * search's rows once its loading row (a last row with no item) has gone.
 */
internal fun items(a: Activity): List<Any?> {
    waitFor("rows") {
        val rows = list(a).adapter as BaseItemAdapter<*>?
        val count = rows?.itemCount ?: 0
        (count > 0 && runCatching { rows!!.getItem(count - 1) }.isSuccess) || a.findViewById<View>(ViewIds.noDataText).isShown
    }
    val adapter = list(a).adapter as BaseItemAdapter<*>
    return (0 until adapter.itemCount).map { adapter.getItem(it) }
}

/** Types the query into the toolbar's search field and submits it; the names the search screen lists. */
internal fun search(a: Activity, query: String): List<String> {
    val item = a.findViewById<Toolbar>(ViewIds.toolbar).menu.findItem(ru.garrimex.guitarsongs.R.string.action_search)
    assertTrue(item.isVisible)
    item.expandActionView()
    (item.actionView as androidx.appcompat.widget.SearchView).setQuery(query, true)
    idle()
    return items(next()).map { (it as ru.garrimex.guitarsongs.core.entities.SongAuthor).name }
}

internal fun row(a: Activity, position: Int) = list(a).findViewHolderForAdapterPosition(position)!!.itemView

internal fun dialogs(a: Activity): List<DialogFragment> {
    fun all(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap(::all)
    return (a as FragmentActivity).supportFragmentManager.fragments.flatMap(::all).filterIsInstance<DialogFragment>()
}

/** Types into the input dialog the screen shows and presses OK. */
internal fun input(a: Activity, text: String) {
    val dialog = dialogs(a).filterIsInstance<InputDialogFragment>().last().dialog as AlertDialog
    dialog.findViewById<EditText>(ViewIds.input)!!.setText(text)
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idle()
}

internal fun title(a: Activity) = (a as AppCompatActivity).supportActionBar?.title?.toString()

/** Ticks every box of the first start's policies dialog on screen and accepts, as a new user does. */
internal fun acceptPolicies(main: Activity) {
    fun root(v: View): ViewRootForTest? = v as? ViewRootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
    val nodes = { root(dialogs(main).single { it.tag == "PPUA.NPD" }.dialog!!.window!!.decorView)!!.semanticsOwner
        .getAllSemanticsNodes(true).filter { SemanticsActions.OnClick in it.config } }
    fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    nodes().filter { SemanticsProperties.ToggleableState in it.config }.forEach(::click)
    click(nodes().first { n -> n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == "Accept" } })
}

/** A returning user: the first start's policies were accepted at an earlier start. */
internal fun acceptedPolicies() = GlobalContext.get().get<ru.garrimex.guitarsongs.core.model.PolicyConsentManager>().acceptPolicies(
    ru.garrimex.guitarsongs.core.model.PolicyType.entries.filter { it.url == null }.toSet(), "Accept")

/** AdManager lives as long as the process: a test that shows ads starts it as a new process would. */
internal fun resetAds() {
    for (field in ru.garrimex.guitarsongs.ads.AdManager::class.java.declaredFields) {
        field.isAccessible = true
        when (val value = field.get(null)) {
            is MutableMap<*, *> -> value.clear()
            is MutableList<*> -> value.clear()
            is Boolean -> field.setBoolean(null, false)
            else -> if (!java.lang.reflect.Modifier.isFinal(field.modifiers)) field.set(null, null)
        }
    }
}

/** The full-screen placeholder ad of the ad stand-ins on screen, if any. */
internal fun fullScreenAd(): android.app.Dialog? = (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.Dialog?)?.takeIf {
    it.isShowing && (it.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        ?.let { ad -> (ad as? android.widget.TextView)?.text == "Ad" } == true
}
