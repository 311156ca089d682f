/*
 * Produces Connection instances through its single create method.
 */
package ru.garrimex.guitarsongs.core.model;

public interface ConnectionFactory {
    Connection create();
}
