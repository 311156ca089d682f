package ru.garrimex.guitarsongs.core.screens.base.routers;

import ru.garrimex.io.DecodedUri;

/**
 * Opens files and choosers and shares text; shareText matches BaseRouter's, so one MainRouter
 * method serves both.
 */
public interface FileRouter {
    void openFile(DecodedUri uri);

    void shareText(String name, String content);
    void openChooser(String name, String email);
}
