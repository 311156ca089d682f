/*
 * Immutable screen state holding the current settings step. withStep returns a copy, and
 * notInitial is computed once from step when the state is built.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import ru.garrimex.guitarsongs.core.screens.base.mvi.ViewIntent

data class SettingsState(val step: SettingsStep = SettingsStep.InitialStep): ViewIntent {
	val notInitial: Boolean = step !is SettingsStep.InitialStep
	fun withStep(step: SettingsStep) = this.copy(step = step)

	override fun toString(): String = "State(step=$step)"
}
