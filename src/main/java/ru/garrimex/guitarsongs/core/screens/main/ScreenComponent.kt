package ru.garrimex.guitarsongs.core.screens.main

import org.koin.core.component.KoinScopeComponent

/**
 * The screen modules an activity, fragment or dialog uses, resolved in its activity's scope through
 * the activity's view model.
 */
class ScreenComponent(private val viewModel: MainViewModel) {

    /**
     * The activity's own module: the presenters every activity has, and the main screen's drawer
     * and prompts.
     */
    val mainScreen: MainModule get() = viewModel.interactor

    /**
     * The activity's Koin scope, for the view models a dialog or screen resolves itself.
     */
    val scopeComponent: KoinScopeComponent get() = viewModel
}
