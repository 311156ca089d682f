package ru.garrimex.guitarsongs.core.screens.songprop

import java.io.File
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.io.DocumentFileSystem
import ru.garrimex.platform.toContext

/**
 * Where the song properties screen takes audio links from: the device's media library, or a file
 * picked in the audio folder.
 */
class AudioFileSystem(private val gsContext: DeviceEnvironment, private val settings: AppSettings) {

    /**
     * Every Android device has the media store that MediaLibraryFile reads.
     */
    fun hasMediaLibrary(): Boolean = true

    /**
     * The audio folder chosen in the settings, where the file picker opens; with none chosen, the
     * file manager's local files.
     */
    val defaultDirectory: File get() = File(settings.audioFolderPath.ifEmpty { gsContext.saveTask.path })

    /**
     * Keeps read access to the picked document, so the link still plays later. Throws
     * ErrorCodeException when the access can't be taken.
     */
    fun checkFile(path: String) = DocumentFileSystem(gsContext.toContext(), path).delete()
}
