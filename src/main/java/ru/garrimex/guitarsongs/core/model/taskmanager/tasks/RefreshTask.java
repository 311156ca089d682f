/*
 * Marker subtype of Task2 for refresh work that adds no methods.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks;

public interface RefreshTask extends Task2 {
}
