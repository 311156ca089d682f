/*
 * View state with one singleton event, PolicyOpened, whose private constructor keeps INSTANCE its
 * only value.
 */
package ru.garrimex.guitarsongs.core.screens.policy;

import ru.garrimex.guitarsongs.core.screens.base.mvi.ViewState;

public interface PolicyEvent extends ViewState {

    public static final class PolicyOpened implements PolicyEvent {

        public static final PolicyOpened INSTANCE = new PolicyOpened();

        private PolicyOpened() {
        }

    }
}
