/*
 * Events for the backup dialog: choosing a BackupMode, choosing a CloudStorage for a mode,
 * dismissing and resetting; only OnMethodSelected compares by value.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import ru.garrimex.guitarsongs.core.model.CloudStorage

// Событие для управления бекапом
sealed interface SettingsEvent {
    class TypeSelected(val type: BackupMode): SettingsEvent
    object Dismissed: SettingsEvent
    data class OnMethodSelected(val type: BackupMode, val method: CloudStorage) : SettingsEvent
    object Reset: SettingsEvent
}
