package ru.garrimex.guitarsongs.core.utils

import ru.garrimex.guitarsongs.core.NamedItem

interface PermissionRequester {
    /**
     * Suspends until the user has answered; true when the permission is granted.
     */
    suspend fun requestPermission(item: NamedItem, permissionType: PermissionType): Boolean
}
