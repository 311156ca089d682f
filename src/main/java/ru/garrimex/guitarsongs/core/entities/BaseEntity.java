/*
 * Empty abstract base class that adds no fields or methods to its subclasses.
 */
package ru.garrimex.guitarsongs.core.entities;

public abstract class BaseEntity {
}
