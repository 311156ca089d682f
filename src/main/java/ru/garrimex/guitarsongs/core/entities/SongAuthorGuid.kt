/*
 * Pairs a song's Guid with an author's Guid; equality and hashing compare both.
 */
package ru.garrimex.guitarsongs.core.entities

import ru.garrimex.guitarsongs.core.Guid

/**
 * Link record song -> author.
 */
data class SongAuthorGuid(val songGuid: Guid, val authorGuid: Guid) {
    override fun toString(): String {
        return "SAGuid(songGuid=$songGuid, authorGuid=$authorGuid)"
    }
}
