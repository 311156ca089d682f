/*
 * The status of a screen interactor; only Idle carries data, the last error code.
 */
package ru.garrimex.guitarsongs.screens.interactors

sealed class InteractorStatus {
    data object Loading : InteractorStatus()
    data object Loaded : InteractorStatus()
    data class Idle(val lastErrorCode: Int) : InteractorStatus()
}
