/*
 * Turns a ColorName into a packed signed ARGB int; toArgb is the public entry point and passes the
 * name to the private switch below.
 */
package ru.garrimex.guitarsongs.core.graphics;

import kotlin.NoWhenBranchMatchedException;

public abstract class ColorMapper {
   public static final int toArgb(ColorName colorName) {
      return mapColorToArgb(colorName);
   }

   private static final int mapColorToArgb(ColorName colorName) {
      switch (colorName) {
         case White:
            return -1;
         case Black:
            return -16777216;
         case Blue:
            return -16776961;
         case Gray:
            return -7829368;
         case Yellow:
            return -256;
         default:
            // A ColorName with no case here throws NoWhenBranchMatchedException rather than
            // returning a color, and a null argument fails before this, when the switch reads it.
            throw new NoWhenBranchMatchedException();
      }
   }
}
