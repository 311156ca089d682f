/*
 * Marker subtype of Task2 for import work that adds no methods.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks;

public interface ImportTask extends Task2 {
}
