/*
 * Both hooks take a nullable receiver and have empty bodies, so calling them does nothing.
 */
package ru.garrimex.guitarsongs.screens.interactors

fun ScreenInteractor?.onStart() {}

fun ScreenInteractor?.onStatusChanged(status: InteractorStatus) {}
