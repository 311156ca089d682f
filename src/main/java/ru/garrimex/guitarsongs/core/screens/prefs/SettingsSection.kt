/*
 * Enumerates settings sections with optional labels and resolves a label back to its section.
 */
package ru.garrimex.guitarsongs.core.screens.prefs

enum class SettingsSection(val label: String? = null) {

    General(), ViewSettings("ViewScreen"), SyncSettings("SyncScreen"), SystemSettings("SystemScreen"), DPadSettings("KeyActions"), MiscSettings("MiscSettings");

    companion object {

        fun findByLabel(label: String?): SettingsSection {
            // Null or unmatched labels yield General.
            return entries.firstOrNull { it.label == label } ?: General
        }

    }

}
