package ru.garrimex.io

import android.content.Context
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.platform.ContextHolder
import ru.garrimex.platform.toContext
import java.io.BufferedInputStream
import java.io.IOException
import java.util.zip.GZIPInputStream

class AssetFileSource(private val gsContext: ContextHolder, private val localizer: Localizer) : FileResolver {

    private val context: Context = gsContext.toContext()

    private fun existsInAssets(fileName: String): Boolean {
        // Only the asset root is listed, so names inside subfolders never match; a null listing
        // counts as absent.
        return context.assets.list("")?.contains(fileName) ?: false
    }

    private fun resolveAssetName(assetName: FileNameParts, suffix: String): String? {
        // For example, base name "songs", ext "db" and suffix "ru" give "songs_ru.db"; an empty
        // suffix gives "songs.db".
        val name = if (suffix.length > 0) "${assetName.baseName}_${suffix}.${assetName.ext}"
        else "${assetName.baseName}.${assetName.ext}"
        return if (existsInAssets(name)) name else null
    }

    override fun resolvePath(name: FileNameParts): String {
        // Flagged names take the locale from deviceModel being "rus"; all others from the
        // localizer returning "1". Any other value means "en".
        val loc = if (name.isFlagged) {
            if (gsContext.deviceModel == "rus") "ru" else "en"
        } else {
            if (localizer.deviceNumberString() == "1") "ru" else "en"
        }

        // Tried in order: chosen locale, "en", "ru", then no suffix; if none exists, error()
        // throws an IllegalStateException.
        val path =
            resolveAssetName(name, loc)
                ?: resolveAssetName(name, "en")
                ?: resolveAssetName(name, "ru")
                ?: resolveAssetName(name, "")
                ?: error("Can't find asset $name")

        return path
    }

    override fun resolveName(assetName: FileNameParts): String {
        return "file:///android_asset/${resolvePath(assetName)}"
    }

    override fun resolveFile(assetName: FileNameParts): ByteReader {
        val path = resolvePath(assetName)
        val file = try {
            context.assets.open(path)
        } catch (e: IOException) {
            throw ErrorCodeException(28, e, "CANT_OPEN_DB_ASSET_FILE")
        }
        val stream = try {
            // GZIPInputStream reads the gzip header when it is built, so a bad archive fails here
            // with code 29.
            if ("zip" == assetName.ext) GZIPInputStream(file) else file
        } catch (e: IOException) {
            throw ErrorCodeException(29, e, "CANT_OPEN_DB_ASSET_ZIP_FILE")
        }
        return ResponseStream(BufferedInputStream(stream))
    }
}
