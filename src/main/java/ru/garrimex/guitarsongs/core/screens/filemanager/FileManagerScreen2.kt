/*
 * Builds the file manager presenter from launch arguments. It reads the pick type, path, name and
 * MIME type from the bundle, then resolves a SongTextInteractor from the Koin scope. The presenter
 * is then resolved with that interactor and installed as this screen's delegate.
 */
package ru.garrimex.guitarsongs.core.screens.filemanager

import android.os.Build
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getString
import ru.garrimex.guitarsongs.core.bundle.getStringOrDefault
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.base.routers.PickerType
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenSongTextInteractor
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongTextInteractor

class FileManagerScreen2(scope: Scope, screenModule: MainViewModel) : BaseScreen(scope, screenModule) {
    private val koinScope: Scope get() = super.scope

    /**
     * The pick type is required, and a missing or mistyped value throws at the !!. On API 33 and
     * above the typed getSerializable overload is used, while older versions cast the result.
     */
    fun createPresenter(bundle: IntentBundle): FileManagerPresenter {
        val pickType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getBundle().getSerializable(BundleKey.PickType.toString(), PickerType::class.java)
        } else {
            bundle.getBundle().getSerializable(BundleKey.PickType.toString()) as? PickerType
        }!!
        val path = bundle.getString(BundleKey.Path)
        val name = bundle.getStringOrDefault(BundleKey.Name, null)
        val mimeType = bundle.getStringOrDefault(BundleKey.MimeType, null)

        return buildPresenter(pickType, path, name, mimeType)
    }

    /**
     * PickAudio resolves the interactor under the ScreenSongTextInteractor qualifier with only the
     * path. Other types use the FileManagerScreen qualifier with the path, the name (an empty
     * string when null) and the MIME type.
     */
    private fun buildPresenter(pickType: PickerType, path: String?, name: String?, mimeType: String?): FileManagerPresenter {
        val fileParams = { parametersOf(path, name ?: "", mimeType) }
        val pickAudioParams = { parametersOf(path) }
        val interactor = if (pickType == PickerType.PickAudio) {
            scope.get<SongTextInteractor>(ScreenSongTextInteractor::class, null, pickAudioParams)
        } else {
            scope.get<SongTextInteractor>(FileManagerScreen::class, null, fileParams)
        }
        val fileManagerRouterParams = { parametersOf(pickType, interactor) }
        val fileManagerRouter = scope.get<FileManagerPresenter>(FileManagerPresenter::class, null, fileManagerRouterParams)
        setDelegate(fileManagerRouter)

        return fileManagerRouter
    }

    override val scope: Scope
        get() = koinScope
}
