package ru.garrimex.guitarsongs.core.utils;

import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.garrimex.guitarsongs.core.NamedItem;

public interface PermissionRequester {
   /**
    * Coroutine style: the result may arrive through the continuation instead of the return.
    */
   @Nullable
   Object requestPermission(@NotNull NamedItem item, @NotNull PermissionType permissionType, @NotNull Continuation continuation);
}
