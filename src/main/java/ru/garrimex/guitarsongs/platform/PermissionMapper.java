/*
 * Turns a PermissionType into the Android permission string to request. toAndroidPermission is the
 * public entry, and mapPermission holds the switch. Only MediaStorage depends on the device, with
 * the choice made from the SDK level at each call.
 */
package ru.garrimex.guitarsongs.platform;

import android.os.Build;

import kotlin.NoWhenBranchMatchedException;
import org.jetbrains.annotations.NotNull;

import ru.garrimex.guitarsongs.core.utils.PermissionType;

public abstract class PermissionMapper {
   @NotNull
   public static final String toAndroidPermission(@NotNull PermissionType permissionType) {
      return mapPermission(permissionType);
   }

   private static final String mapPermission(PermissionType permissionType) {
      String permission;
      // A null permissionType throws NullPointerException at the switch. A value outside the four
      // cases reaches default and throws NoWhenBranchMatchedException.
      switch(permissionType) {
      // Example: SDK 32 gives READ_EXTERNAL_STORAGE, the same as ReadStorage, while SDK 33 gives
      // READ_MEDIA_AUDIO.
      case MediaStorage:
         // API 33+ reads audio files through the media-specific permission
         if (Build.VERSION.SDK_INT >= 33) {
            permission = "android.permission.READ_MEDIA_AUDIO";
         } else {
            permission = "android.permission.READ_EXTERNAL_STORAGE";
         }
         break;
      case ReadStorage:
         permission = "android.permission.READ_EXTERNAL_STORAGE";
         break;
      case WriteStorage:
         permission = "android.permission.WRITE_EXTERNAL_STORAGE";
         break;
      case RecordAudio:
         permission = "android.permission.RECORD_AUDIO";
         break;
      default:
         throw new NoWhenBranchMatchedException();
      }

      return permission;
   }
}
