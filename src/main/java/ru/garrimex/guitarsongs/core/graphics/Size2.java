/*
 * Immutable pair of int width and height with value equality, so two instances with the same sizes
 * are equal and give the same hash.
 */
package ru.garrimex.guitarsongs.core.graphics;

public final class Size2 {
   private final int width;
   private final int height;

   public final int getHeight() {
      return this.height;
   }

   public Size2(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public final int getWidth() {
      return this.width;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Size2)) {
         return false;
      } else {
         Size2 otherSize = (Size2)other;
         // Width is compared first, and height is read only when the widths match.
         if (this.width != otherSize.width) {
            return false;
         } else {
            return this.height == otherSize.height;
         }
      }
   }

   @Override
   public int hashCode() {
      // Both fields feed the hash, and their order matters: width 3 with height 4 gives 3*31+4 =
      // 97, while swapping them gives 4*31+3 = 127.
      return this.width * 31 + this.height;
   }

   @Override
   public String toString() {
      return "GsSize(width=" + this.width + ", height=" + this.height + ")";
   }
}
