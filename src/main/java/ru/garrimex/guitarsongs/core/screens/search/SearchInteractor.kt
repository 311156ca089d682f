/*
 * Keeps the results of a song and author search up to date while the scope lives. search() starts
 * a repository search for query, or returns the running one when the query is unchanged, and
 * stores each emitted list in songs. Song and author update streams from the repository then
 * enqueue a re-resolve of that list on serialQueue. Each list the queue emits becomes the current
 * list and is pushed to songsObservable. onScopeClosed disposes every subscription, the queue and
 * the subject.
 */
package ru.garrimex.guitarsongs.core.screens.search

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completables
import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.concurrency.observable.ObservableSubject
import ru.garrimex.concurrency.single.SequentialObservable
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class SearchInteractor(scope: Scope) : BaseInteractor(scope) {

    private val serialQueue = SequentialObservable()

    private val songsObservable = ObservableSubject<List<SongAuthor>>("sirs")

    private var currentSearch: Observable<List<SongAuthor>>? = null

    private var searchSubscription: Disposable? = null

    private var lastQuery: String = ""

    var query: String = ""

    private val addedSubscription: Disposable
    private val removedSubscription: Disposable

    private var songs : List<SongAuthor>? = null

    init {
        // Values emitted by serialQueue are cast to List<SongAuthor> and become both the stored
        // list and the next value of songsObservable.
        serialQueue.subscribeNext {
            applyNewList(it as List<SongAuthor>)
        }
        addedSubscription = repository.getSongUpdates().subscribeNext {onItemChanged(it)}
        removedSubscription = repository.getAuthorUpdates().subscribeNext {onItemRemoved(it)}
    }

    private fun loadSongs(guid: Guid): Single<List<SongAuthor>>{
        // songs!! holds because both callers return early while songs is null, and songs is never
        // set back to null once assigned.
        val src = songs!!
        return repository.resolveAuthorSongs(guid, src) as Single<List<SongAuthor>>
    }

    private fun updateSongAuthors(guid: Guid): Single<List<SongAuthor>>{
        val src = songs!!
        return repository.resolveSongAuthors(guid, src) as Single<List<SongAuthor>>
    }

    private fun applyNewList(newList: List<SongAuthor>){
        updateList(newList)
        songsObservable.set(newList)
    }

    private fun onItemChanged(guid: Guid){
        // Updates that arrive before the first search result are dropped, because there is no list
        // to resolve them against.
        if(songs == null) return
        serialQueue.enqueue {
            updateSongAuthors(guid)
        }
    }

    private fun onItemRemoved(guid: Guid){
        if(songs == null) return
        serialQueue.enqueue {
            loadSongs(guid)
        }
    }

    private fun updateList(list: List<SongAuthor>){
        songs = list
    }

    private fun logError(e: Exception){
        analytics.logException("SInt", e)
    }

    override fun onScopeClosed() {
        super.onScopeClosed()
        searchSubscription?.dispose()
        addedSubscription.dispose()
        removedSubscription.dispose()
        serialQueue.dispose()
        songsObservable.dispose()
    }

    fun getSongsObservable(): Observable<List<SongAuthor>> = songsObservable

    fun search(): Observable<List<SongAuthor>>{
        // Reuse the running search while the query is unchanged
        val current = currentSearch
        // Example: calling search() twice with query "abc" returns the same observable and starts
        // no sync; changing query to "abd" builds a new search. The first call always searches,
        // because currentSearch is still null.
        if(current != null && lastQuery == query)
            return current
        lastQuery = query
        val newSearch = repository.search(query) as Observable<List<SongAuthor>>
        currentSearch = newSearch

        // The previous search's subscription is disposed so its late results can no longer
        // overwrite songs.
        searchSubscription?.dispose()
        if(preferences.shouldSyncSongs && settings.isLoggedIn){
            Completables.subscribe(navigator.sync())
        }

        // This subscription fills songs, which the update handlers need before they act; errors
        // only go to analytics.
        searchSubscription = newSearch.subscribe({ updateList(it) }, {logError(it) })


        return newSearch
    }
}
