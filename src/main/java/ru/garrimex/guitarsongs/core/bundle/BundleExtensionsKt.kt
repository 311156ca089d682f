/*
 * Typed wrappers over IntentBundle that turn each BundleKey into its string form with toString.
 * Author and song-author-guid lists are stored as EntityHolder parcels built by EntityParcels. On
 * reading, each holder's entity is cast back to the expected type. Most getters pass a default
 * through, but some throw when the key is absent.
 */
package ru.garrimex.guitarsongs.core.bundle

import ru.garrimex.guitarsongs.core.entities.EntityHolder
import ru.garrimex.guitarsongs.core.entities.EntityParcels
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthorGuid

fun IntentBundle.setAuthors(value: List<GsAuthor>) {
    setParcelableList(BundleKey.Authors, value.map(EntityParcels::wrapAuthor))
}

/**
 * Throws if no Authors list was stored, because getParcelableList uses the non-null read. Also
 * throws ClassCastException if an element holds a different entity.
 */
fun IntentBundle.getAuthors(): List<GsAuthor> {
    return getParcelableList(BundleKey.Authors).map { it.entity as GsAuthor }
}

fun IntentBundle.setSAGuids(value: List<SongAuthorGuid>) {
    setParcelableList(BundleKey.SAGuids, value.map(EntityParcels::wrapSongAuthorGuid))
}

fun IntentBundle.getSAGuids(): List<SongAuthorGuid> {
    return getParcelableList(BundleKey.SAGuids).map { it.entity as SongAuthorGuid }
}

fun IntentBundle.setBoolean(key: BundleKey, value: Boolean) {
    putBoolean(key.toString(), value)
}

fun IntentBundle.getBoolean(key: BundleKey, defaultValue: Boolean = false): Boolean {
    return getBoolean(key.toString(), defaultValue)
}

fun IntentBundle.setSerializable(key: BundleKey, value: Any?) {
    putSerializable(key.toString(), value)
}

/**
 * The prefix lets several song-author connections share one bundle under distinct keys. getSA must
 * be given the same prefix to find the value.
 */
fun IntentBundle.setSA(sa: SongAuthor, prefix: String = "") {
    this.putParcelable(prefix + BundleKey.SA, EntityParcels.wrapConnection(sa))
}

fun IntentBundle.getSA(prefix: String = ""): SongAuthor? {
    return this.getParcelable(prefix + BundleKey.SA)?.entity as SongAuthor?
}

fun IntentBundle.setString(key: BundleKey, value: String) {
    putString(key.toString(), value)
}

/**
 * Throws NullPointerException when the key is missing, because the default passed on is null.
 */
fun IntentBundle.getString(key: BundleKey): String {
    return getStringOrDefault(key, null)!!
}

fun IntentBundle.getStringOrDefault(key: BundleKey, defaultValue: String?): String? {
    return getString(key.toString(), defaultValue)
}

fun IntentBundle.getStringListOrUris(key: BundleKey): List<String>? {
    return getStringListOrUris(key.toString())
}

fun IntentBundle.getParcelable(key: BundleKey): EntityHolder? {
    return getParcelable(key.toString())
}

fun IntentBundle.getParcelableList(key: BundleKey): List<EntityHolder> {
    return getParcelableListNonNull(key.toString())
}

/**
 * Returns null when the list is absent, unlike getParcelableList above.
 */
fun IntentBundle.getParcelableListOrNull(key: BundleKey): List<EntityHolder>? {
    return getParcelableList(key.toString())
}

fun IntentBundle.setStringList(key: BundleKey, value: List<String>) {
    putStringList(key.toString(), value)
}

fun IntentBundle.setInt(key: BundleKey, value: Int) {
    putInt(key.toString(), value)
}

fun IntentBundle.getInt(key: BundleKey, defaultValue: Int): Int {
    return getInt(key.toString(), defaultValue)
}

fun IntentBundle.setParcelable(key: BundleKey, value: EntityHolder) {
    putParcelable(key.toString(), value)
}

fun IntentBundle.setParcelableList(key: BundleKey, value: List<EntityHolder>) {
    putParcelableList(key.toString(), value)
}

/**
 * Gives -1 when no result was stored.
 */
fun IntentBundle.getResult(): Int {
    return getInt(BundleKey.Result, -1)
}

fun IntentBundle.setResult(value: Int) {
    setInt(BundleKey.Result, value)
}
