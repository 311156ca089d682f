/*
 * Exposes one fixed AppTheme default, Wood, through a static getter; the field cannot be
 * reassigned.
 */
package ru.garrimex.guitarsongs.core;

import ru.garrimex.guitarsongs.core.entities.enums.AppTheme;

public abstract class InstrumentDefaults {
    private static final AppTheme defaultInstrument = AppTheme.Wood; // Будем считать дефолтным деревом
    public static final AppTheme getDefaultInstrument() {return defaultInstrument;}
}
