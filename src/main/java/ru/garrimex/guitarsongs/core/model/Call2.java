/*
 * One request that runs and returns a Response2.
 */
package ru.garrimex.guitarsongs.core.model;

public interface Call2 {
    Response2 execute();
}
