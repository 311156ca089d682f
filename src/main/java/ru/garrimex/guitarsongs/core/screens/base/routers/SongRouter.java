/*
 * BaseRouter plus opening song details for a given PolicyAcceptance.
 */
package ru.garrimex.guitarsongs.core.screens.base.routers;

import ru.garrimex.guitarsongs.core.model.PolicyAcceptance;

public interface SongRouter extends BaseRouter {
    void openSongDetails(PolicyAcceptance policyAcceptance);
}
