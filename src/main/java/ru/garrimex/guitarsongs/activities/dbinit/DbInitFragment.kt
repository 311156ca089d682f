/*
 * Fragment for the Dropbox backup step of database initialisation. onCreateView inflates the
 * layout, takes a DropboxBackupPresenter from the main component, wires the primary button to
 * finish and the secondary button to startBackup, and then hands the presenter to setPresenter2.
 * Button references are held only between onCreateView and onDestroyView.
 */
package ru.garrimex.guitarsongs.activities.dbinit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.screens.dbinit.DbInitRouter
import ru.garrimex.guitarsongs.core.screens.dbinit.DropboxBackupPresenter

class DbInitFragment : BaseFragment(), DbInitRouter {

    private var primaryButton: Button? = null
    private var secondaryButton: Button? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(LayoutIds.fragmentDbInit, container, false)
        val dropboxPresenter = getMainComponent().dbInitScreens().dropboxBackupPresenter()

        val primary = view.findViewById<Button>(ViewIds.primaryButton)
        primaryButton = primary
        primary.setOnClickListener { onPrimaryClick(dropboxPresenter, it) }

        val secondary = view.findViewById<Button>(ViewIds.secondaryButton)
        secondaryButton = secondary
        secondary.setOnClickListener { onSecondaryClick(dropboxPresenter, it) }
        setPresenter2(dropboxPresenter)
        return view
    }

    /**
     * The handlers take the presenter as a parameter, so each click lambda holds the presenter
     * fetched at inflation rather than reading fragment state.
     */
    companion object {
        private fun onPrimaryClick(presenter: DropboxBackupPresenter, view: View) = presenter.finish()

        private fun onSecondaryClick(presenter: DropboxBackupPresenter, view: View) = presenter.startBackup()

    }

    /**
     * Cleared before super, so the fragment keeps no buttons from a destroyed view hierarchy.
     * onCreateView assigns fresh ones if the view is recreated.
     */
    override fun onDestroyView() {
        primaryButton = null
        secondaryButton = null
        super.onDestroyView()
    }
}
