/*
 * Marker subtype of Task2 for export work that adds no methods.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks;

public interface ExportTask extends Task2 {
}
