package ru.garrimex.guitarsongs.core.entities;

public interface EntityHolder {
    /**
     * Returns Object, so callers must cast to the concrete entity type.
     */
    Object getEntity();
}
