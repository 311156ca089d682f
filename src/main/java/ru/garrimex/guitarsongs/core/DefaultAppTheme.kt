package ru.garrimex.guitarsongs.core

import ru.garrimex.guitarsongs.core.entities.enums.AppTheme

/** The theme used while none is stored, the same one AppTheme.fromCode falls back to. */
fun defaultAppTheme(): AppTheme = AppTheme.Wood
