/*
 * Lists the policies the app can ask about. Each constant has a numeric id, a version that stored
 * acceptances must match, and a document file whose text PolicyStorage snapshots. Localized titles
 * and bodies come from Localizer, chosen per constant.
 */
package ru.garrimex.guitarsongs.core.model

import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.io.FileNameParts

/**
 * Raising a constant's version makes every earlier acceptance of it stale for
 * PolicyConsentManager.
 */
enum class PolicyType(val id: Int, val version: Int, val document: FileNameParts, val required: Boolean = false, val url: String? = null) {
    AnalyticsPrivacyPolicy(1, 1, FileNameParts("analytics_policy", "html")),
    CrashlyticsPrivacyPolicy(10, 1, FileNameParts("crashlytics_policy", "html")),
    PrivacyPolicy(100, 1, FileNameParts("privacy_policy", "html", true)),
    TermsOfService(101, 1, FileNameParts("terms_of_service", "html", true)),
    MyServerOffer(102, 1, FileNameParts("oferta_344812909094", "html"), url = "https://offer.example/oferta_344812909094.html");

    /**
     * The two analytics types, the privacy policy and the terms have titles. Every other type
     * throws IllegalStateException.
     */
    fun getLocalizedTitle(localizer: Localizer): String {
        return when(this) {
            AnalyticsPrivacyPolicy -> localizer.analyticsPolicyTitle()
            CrashlyticsPrivacyPolicy -> localizer.crashlyticsPolicyTitle()
            PrivacyPolicy -> localizer.privacyPolicy()
            TermsOfService -> localizer.termsOfService()
            else -> throw IllegalStateException("Unsupported policy type: $this")
        }
    }

    fun getLocalizedBody(localizer: Localizer): String {
        // This when is an expression over the enum with no else branch, so it must cover every
        // constant. Adding a constant will not compile until a branch is added here.
        return when(this) {
            AnalyticsPrivacyPolicy -> localizer.analyticsPolicyText()
            CrashlyticsPrivacyPolicy -> localizer.crashlyticsPolicyText()
            PrivacyPolicy -> localizer.privacyPolicyText()
            TermsOfService -> localizer.termsOfServiceText()
            MyServerOffer -> localizer.serverOfferText()
        }
    }

    companion object {
        /**
         * Returns null for an id that no constant has.
         */
        fun fromId(id: Int) = entries.find { it.id == id }
    }
}
