package ru.garrimex.guitarsongs.core.screens.salist.interactors;

import ru.garrimex.guitarsongs.core.model.VersionInfo;
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenInteractor;

/**
 * Screen interactor for the SaList screen, holding a title and a selected VersionInfo.
 */
public interface SaListInteractor extends ScreenInteractor {

    void select(VersionInfo info);

    String getTitle();

    VersionInfo getSelected();
}
