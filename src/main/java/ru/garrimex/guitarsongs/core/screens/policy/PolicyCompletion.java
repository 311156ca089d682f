/*
 * View state that reports how the policy screen ended; its one implementation, PolicyFinish,
 * carries whether the policy was accepted and is compared by that flag alone.
 */
package ru.garrimex.guitarsongs.core.screens.policy;

import ru.garrimex.guitarsongs.core.screens.base.mvi.ViewState;

public interface PolicyCompletion extends ViewState {

    public static final class PolicyFinish implements PolicyCompletion {
        private final boolean accepted;

        public PolicyFinish(boolean accepted) {
            this.accepted = accepted;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof PolicyFinish)) {
                return false;
            }
            final PolicyFinish other = (PolicyFinish) o;
            return this.accepted == other.accepted;
        }

        @Override
        public int hashCode() {
            // Boolean.hashCode gives 1231 for true and 1237 for false, so equal instances, which
            // equals decides only by accepted, always share a hash.
            return Boolean.hashCode(this.accepted);
        }

        @Override
        public String toString() {
            return "Finish(accepted=" + this.accepted + ")";
        }
    }
}
