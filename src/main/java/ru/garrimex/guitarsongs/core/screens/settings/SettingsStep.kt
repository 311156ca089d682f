/*
 * Closed set of steps in the backup settings flow, each carrying a backup mode, a cloud storage or
 * both. All steps except InitialStep are plain classes, so they compare by identity.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import ru.garrimex.guitarsongs.core.model.CloudStorage

sealed interface SettingsStep {
	object InitialStep: SettingsStep
	class TypeSelectedStep(val type: BackupMode): SettingsStep
	class MethodSelectedStep(val method: CloudStorage): SettingsStep
	class TypedMethodStep(
		val type: BackupMode, val method: CloudStorage): SettingsStep
	class MethodRemovedStep(val method: CloudStorage): SettingsStep
	class TypedMethodConfirmStep(
		val type: BackupMode, val method: CloudStorage): SettingsStep
	class TypeChangedStep(val type: BackupMode): SettingsStep
}
