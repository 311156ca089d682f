/*
 * Folder operations with deferred results: update and create yield the resulting folder as a
 * Single, while rename only signals completion.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.interactors;

import ru.garrimex.concurrency.completable.Completable;
import ru.garrimex.concurrency.single.Single;
import ru.garrimex.guitarsongs.core.entities.GsFolder;

public interface FolderInteractor {
    Single<GsFolder> updateFolder(GsFolder folder);
    Single<GsFolder> createFolder(String name, boolean parentPkg);
    Completable renameFolder(GsFolder folder, String folderNewName);
}
