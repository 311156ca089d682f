/*
 * Fetches the news summary from the server and returns it as a parcelable under
 * BundleKey.NewsData. When sync is enabled, it first needs initUserGuid to succeed and returns
 * that code if it does not. Any exception is logged and still yields a plain 0xFFFF result with no
 * news attached.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setParcelable
import ru.garrimex.guitarsongs.core.entities.wrapNews

class GetNewsTask(scope: Scope) : ServerTask(scope, true) {

    override fun call(): IntentBundle {
        try {
            val errorCode = if(repository.isSyncEnabled) initUserGuid() else 0xFFFF
            if (errorCode != 0xFFFF) {
                return buildResult(errorCode)
            }
            val bundle = doGetNews()
            if ( bundle != null) {
                val result = buildResult(0xFFFF)
                val parcels = bundle.wrapNews()
                result.setParcelable(BundleKey.NewsData, parcels)
                return result
            }
        }
        catch (e:Exception){
            analytics.logException("SNT::runTask getNews", e)
        }
        // This is reached when doGetNews returns null or an exception was caught, so the caller
        // sees no error code, only missing NewsData.
        return buildResult(0xFFFF)
    }
}
