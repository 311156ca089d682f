/*
 * Remote file store contract: listing a path and uploading a file both give DropboxEntry values,
 * which download and delete then take.
 */
package ru.garrimex.dropbox

import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.io.ByteReader
import ru.garrimex.io.ResponseStream

interface CloudStorage {
    fun isAuthorized(): Boolean
    fun listFiles(path: String): List<DropboxEntry>
    fun getGsContext(): DeviceEnvironment
    fun uploadFile(filepath: String, inputStream: ByteReader): DropboxEntry
    fun downloadFile(entry: DropboxEntry): ResponseStream
    fun deleteFile(entry: DropboxEntry)
}
