package ru.garrimex.guitarsongs.core.screens.songprop;

import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter;

/**
 * The song properties screen's routes to pick an audio link: the media library, or a file of the
 * given MIME type starting in the given folder.
 */
public interface SongPropRouter extends BaseRouter {
    void openMediaLibrary();

    void pickFile(String folder, String mimeType);
}
