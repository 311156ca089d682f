/*
 * Screen lifecycle hooks for ads whose bodies are all empty, so calling them does nothing.
 */
package ru.garrimex.guitarsongs.core.ads

import ru.garrimex.guitarsongs.core.NamedItem

// No-op screen lifecycle hooks.
fun onScreenStart(controller: AdController, screen: NamedItem) {}

fun onScreenStop(controller: AdController, screen: NamedItem) {}

fun onScreenResume(controller: AdController, screen: NamedItem) {}
