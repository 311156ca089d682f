/*
 * Hosts the database-initialisation screen: onCreate takes a DbInitPresenter from
 * screenController, inflates the layout and keeps the status, progress and panel views so that
 * setText, setLoading and setProgressVisible can drive them. These three view fields are filled
 * only in onCreate. Because the setters use safe calls, any of these calls made before then
 * changes nothing. The reload button sends logs that carry the current status text.
 */
package ru.garrimex.guitarsongs.activities.dbinit

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.TaskActivity
import ru.garrimex.guitarsongs.activities.engmenu.FeedbackSender
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.dbinit.DbInitPresenter
import ru.garrimex.guitarsongs.core.screens.dbinit.DbInitView

class DbInitActivity : TaskActivity(), DbInitView {

    private var progressView: View? = null

    private var statusView: TextView? = null

    private var panelView: View? = null

    private val engMenuViewModel: FeedbackSender by inject()

    val allowBack: Boolean
        get() = true

    override val isDbInitialized: Boolean
        get() = progressView?.visibility == View.VISIBLE

    private fun onReloadClick(view: View) {
        // Runs in lifecycleScope, so the sequence stops if the activity is destroyed. The panel is
        // shown and the progress view hidden before sendLogs, then swapped back after it returns.
        // The message embeds the status text shown at click time, for example "Error: " followed
        // by whatever setText last wrote, or "null" if statusView is unset.
        lifecycleScope.launch {
            setLoading(true)
            setProgressVisible(false)
            engMenuViewModel.sendLogs(this@DbInitActivity, "Error: ${statusView?.text}", true)
            setLoading(false)
            setProgressVisible(true)
        }
    }

    private fun onClearDbClick(presenter: DbInitPresenter, view: View) = presenter.isFeatureAvailable(MenuAction.ClearDb)

    override fun setLoading(isVisible: Boolean) {
        panelView?.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dbInitPresenter = screenController.dbInitScreens().dbInitPresenter()

        setContentView(LayoutIds.activityDbInit)
        statusView = findViewById(ViewIds.status)
        progressView = findViewById(ViewIds.progress)
        panelView = findViewById(ViewIds.panel)
        findViewById<Button>(ViewIds.reloadButton).setOnClickListener(::onReloadClick)
        findViewById<Button>(ViewIds.clearDbButton).setOnClickListener { onClearDbClick(dbInitPresenter, it) }
    }

    override fun setText(text: String) {
        statusView?.text = text
    }

    override fun setProgressVisible(visible: Boolean) {
        progressView?.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

}
