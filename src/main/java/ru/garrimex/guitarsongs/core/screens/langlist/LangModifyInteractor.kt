/*
 * Wraps two navigator calls that take a language id. Each result is cast to Single<IntentBundle>,
 * and the bundle is mapped to the integer stored under BundleKey.LangId, or -1 when that key is
 * absent. loadLang goes through countByFolder and removeLang through loadById. The presenter uses
 * the returned ids to clear or set a language's removed flag.
 */
package ru.garrimex.guitarsongs.core.screens.langlist

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.mapSingle
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getInt
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

/**
 * Covers the two unchecked Single casts in the methods below.
 */
@Suppress("UNCHECKED_CAST")
class LangModifyInteractor(scope: Scope) : BaseInteractor(scope) {

    fun loadLang(langId: Int): Single<Int> {
        val storageSingle = navigator.countByFolder(langId) as Single<IntentBundle>
        return storageSingle.mapSingle { data ->
            parseLangId(data)
        }
    }

    fun removeLang(langId: Int): Single<Int> {
        val storageSingle = navigator.loadById(langId) as Single<IntentBundle>
        return storageSingle.mapSingle { data ->
            extractLangId(data)
        }
    }

    private fun parseLangId(data: IntentBundle): Int {
        // Reads the same key with the same -1 default as extractLangId.
        return data.getInt(BundleKey.LangId, -1)
    }

    private fun extractLangId(data: IntentBundle): Int {
        return data.getInt(BundleKey.LangId, -1)
    }
}
