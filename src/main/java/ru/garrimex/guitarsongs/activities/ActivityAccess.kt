/*
 * Casts a NamedItem's toActivity() result to BaseActivity, throwing ClassCastException for any
 * other type.
 */
package ru.garrimex.guitarsongs.activities

import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.platform.toActivity

fun NamedItem.requireBaseActivity(): BaseActivity = toActivity() as BaseActivity
