/*
 * Lists one directory's entries on the thread from repository.roundRobinThread(), keeping
 * subdirectories, .txt files and, when PDF support is enabled, .pdf files.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.io.FileEntry
import ru.garrimex.io.getExtension

class DirectoryListInteractor(
    scope: Scope,
    path: String,
) : BaseInteractor(scope) {

    /**
     * The path is turned into a folder request once, at construction, so title and every load use
     * the same request.
     */
    private val folder = settings.createRequest(path)
    val title = folder.name

    fun loadFolderContents(): Single<List<FileEntry>> {
        // A null from listFiles gives an empty list. Names compare case-sensitively, so [b.txt,
        // Dir, B.txt] becomes [Dir, B.txt, b.txt]. isPdfEnabled is read again on every load.
        return ConcurrencyFactory.createSingle(
            repository.roundRobinThread(),
            folder
        ) { dir, _ ->
            // directories first, then files, each group sorted by name
            (dir.listFiles { file ->
                file.isDirectory() || getExtension(file.name)
                    .let { it == "txt" || (it == "pdf" && settings.isPdfEnabled()) }
            }?.toMutableList() ?: mutableListOf()).sortedWith { l, r ->
                if (l.isDirectory() && !r.isDirectory()) -1
                else if (!l.isDirectory() && r.isDirectory()) 1
                else (l.name compareTo r.name)
            }
        }
    }
}
