package ru.garrimex.guitarsongs.core.screens.base.presenters;

// Default no-op implementations of the ScreenRouter callbacks.
public abstract class PresenterUtils {
    public static void setRouterEnabled(ScreenRouter router_, boolean enabled) {

    }

    public static void clearRouter(ScreenRouter router_) {

    }
}
