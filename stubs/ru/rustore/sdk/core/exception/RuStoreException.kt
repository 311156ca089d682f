// Stand-in for the RuStore Pay SDK (ru.rustore.sdk:pay), which the registries here do not serve: only the
// members the app calls. There is no RuStore here: every answer is "unavailable / unauthorized / not purchased".
package ru.rustore.sdk.core.exception

open class RuStoreException(message: String) : RuntimeException(message)

class RuStoreNotInstalledException : RuStoreException("RuStore is not installed")
