/*
 * Routes any SongRouter to song details, carrying a PolicyAcceptance for the given policy type.
 */
package ru.garrimex.guitarsongs.core.screens.base.routers

import ru.garrimex.guitarsongs.core.model.PolicyAcceptance
import ru.garrimex.guitarsongs.core.model.PolicyType

fun SongRouter.applyPolicy(policyType: PolicyType) {
    this.openSongDetails(PolicyAcceptance(policyType))
}
