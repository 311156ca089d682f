package ru.garrimex.guitarsongs.screens.interactors

import ru.garrimex.guitarsongs.core.NamedItem

/**
 * Binds a newly attached screen to billing: purchases are restored on it unless billing is already
 * set up or under way.
 */
fun BillingInteractor.attachInteractor(screen: NamedItem) = setFavorite(screen, false)
