/*
 * Base class for the app's dialog fragments. It gives each one a ScreenComponent, built lazily
 * from the hosting TaskActivity's screenController, and it resolves Koin through the KoinComponent
 * default.
 */
package ru.garrimex.guitarsongs.activities.dialogs

import androidx.fragment.app.DialogFragment
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import ru.garrimex.guitarsongs.activities.TaskActivity
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.screens.main.ScreenComponent
import ru.garrimex.guitarsongs.core.utils.lazyValue

abstract class BaseDialogFragment : DialogFragment(), ScreenArgs, KoinComponent {
	/**
	 * Created on first access, so the fragment must be attached at that moment. A host that is not
	 * a TaskActivity makes the cast throw.
	 */
	protected val presenter: ScreenComponent by lazyValue { createPresenter() }
	protected val mainViewModel: MainViewModel
		get() = (this.requireActivity() as TaskActivity).screenController

	private fun createPresenter(): ScreenComponent {
		return ScreenComponent(mainViewModel)
	}

	override fun getKoin(): Koin = super<KoinComponent>.getKoin()
}
