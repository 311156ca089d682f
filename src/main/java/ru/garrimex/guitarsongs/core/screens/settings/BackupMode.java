/*
 * Distinguishes the two directions in settings: backing up or restoring.
 */
package ru.garrimex.guitarsongs.core.screens.settings;

public enum BackupMode {

    Backup,

    Restore
}
