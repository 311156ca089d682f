package ru.garrimex.guitarsongs

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import ru.garrimex.guitarsongs.core.AppDefinitions
import ru.garrimex.guitarsongs.core.AppModules
import ru.garrimex.guitarsongs.core.CoreModule
import ru.garrimex.guitarsongs.core.GoogleSdkComponent

/**
 * Starts Koin with the app's modules before any activity, service or provider asks it for
 * anything.
 */
class GuitarSongsApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@GuitarSongsApplication)
            modules(AppModules.module, CoreModule.module, GoogleSdkComponent.module, AppDefinitions.module)
        }
    }
}
