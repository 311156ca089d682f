/*
 * When a policy is accepted, stores a snapshot of its document in preferences, together with the
 * time and the button used, and reads that snapshot back on request.
 */
package ru.garrimex.guitarsongs.core.model

import ru.garrimex.guitarsongs.core.utils.currentUnixTime
import ru.garrimex.guitarsongs.pref.PreferenceStore
import ru.garrimex.io.FileResolver
import ru.garrimex.io.readContent

class PolicyStorage(private val assetsLoader: FileResolver, private val prefManager: PreferenceStore) {
    fun getPolicyText(policyType: PolicyType): String {
        val asset = policyType.document
        val path = assetsLoader.resolvePath(asset)
        // Returns the default when no acceptance was ever saved for this type.
        return prefManager.getString(path, "")
    }

    fun savePolicyAcceptance(policyType: PolicyType, acceptButton: String) {
        val asset = policyType.document
        // Reads the bundled file's current content so the stored text matches what was accepted. A
        // later acceptance overwrites the text, time and button.
        val text = readContent(assetsLoader.resolveFile(asset))
        val key = assetsLoader.resolvePath(asset)
        prefManager.putString(key, text)
        val time = currentUnixTime()
        prefManager.putInt("${asset}_date", time)
        prefManager.putString("${asset}_button", acceptButton)
    }
}
