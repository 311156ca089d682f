/*
 * Defines purchase-screen intents as value objects; Finish carries one confirmed flag and
 * compares, hashes and prints by that flag alone, so two Finish instances with the same flag are
 * interchangeable.
 */
package ru.garrimex.guitarsongs.core.screens.purchase;

import ru.garrimex.guitarsongs.core.screens.base.mvi.ViewState;

public interface PurchaseIntent extends ViewState {

    final class Finish implements PurchaseIntent {

        private final boolean confirmed;

        public Finish(boolean confirmed) {
            this.confirmed = confirmed;
        }

        public final boolean getConfirmed() {
            return confirmed;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // instanceof is false for null, so equals(null) returns false without a separate null
            // check.
            if (!(other instanceof Finish)) {
                return false;
            }
            Finish that = (Finish) other;
            return confirmed == that.confirmed;
        }

        @Override
        public int hashCode() {
            // Depends only on confirmed, like equals, so equal Finish objects always give equal
            // hashes.
            return Boolean.hashCode(confirmed);
        }

        @Override
        public String toString() {
            return "Finish(confirmed=" + confirmed + ")";
        }
    }
}
