/*
 * User options on the policy screen, each a stateless singleton reached through INSTANCE, with a
 * private constructor so no second instance exists. The options pair a toggle and an open action
 * for analytics privacy, crash reporting privacy, the privacy policy and the terms of service,
 * plus a single Accept. No class overrides equals, so equals falls back to identity, which is
 * enough to tell options apart because each class has exactly one instance; instanceof checks work
 * as well.
 */
package ru.garrimex.guitarsongs.core.screens.policy;

public interface PolicyOption {

    /**
     * Toggle options carry no on or off value, so the resulting state is not part of the option
     * itself and must be worked out by whatever handles it.
     */
    public static final class ToggleAnalyticsPrivacyPolicy implements PolicyOption {

        public static final ToggleAnalyticsPrivacyPolicy INSTANCE = new ToggleAnalyticsPrivacyPolicy();

        private ToggleAnalyticsPrivacyPolicy() {
        }

    }

    public static final class ToggleCrashlyticsPrivacyPolicy implements PolicyOption {

        public static final ToggleCrashlyticsPrivacyPolicy INSTANCE = new ToggleCrashlyticsPrivacyPolicy();

        private ToggleCrashlyticsPrivacyPolicy() {
        }

    }

    public static final class TogglePrivacyPolicy implements PolicyOption {

        public static final TogglePrivacyPolicy INSTANCE = new TogglePrivacyPolicy();

        private TogglePrivacyPolicy() {
        }

    }

    public static final class ToggleTermsOfService implements PolicyOption {

        public static final ToggleTermsOfService INSTANCE = new ToggleTermsOfService();

        private ToggleTermsOfService() {
        }

    }

    public static final class OpenAnalyticsPrivacyPolicy implements PolicyOption {

        public static final OpenAnalyticsPrivacyPolicy INSTANCE = new OpenAnalyticsPrivacyPolicy();

        private OpenAnalyticsPrivacyPolicy() {
        }

    }

    /**
     * Accept is the only option that neither toggles nor opens a document; having no fields, every
     * accept request is the same INSTANCE.
     */
    public static final class Accept implements PolicyOption {

        public static final Accept INSTANCE = new Accept();

        private Accept() {
        }

    }

    public static final class OpenCrashlyticsPrivacyPolicy implements PolicyOption {

        public static final OpenCrashlyticsPrivacyPolicy INSTANCE = new OpenCrashlyticsPrivacyPolicy();

        private OpenCrashlyticsPrivacyPolicy() {
        }

    }

    public static final class OpenPrivacyPolicy implements PolicyOption {

        public static final OpenPrivacyPolicy INSTANCE = new OpenPrivacyPolicy();

        private OpenPrivacyPolicy() {
        }

    }

    public static final class OpenTermsOfService implements PolicyOption {

        public static final OpenTermsOfService INSTANCE = new OpenTermsOfService();

        private OpenTermsOfService() {
        }

    }
}
