/*
 * Holds the fifteen table names accord_layout1 through accord_layout15 in numeric order.
 */
package ru.garrimex.guitarsongs.db.tables;

import org.jetbrains.annotations.NotNull;

public abstract class AccordLayoutTables {
   @NotNull
   private static final String[] accordLayoutNames = new String[]{"accord_layout1", "accord_layout2", "accord_layout3", "accord_layout4", "accord_layout5", "accord_layout6", "accord_layout7", "accord_layout8", "accord_layout9", "accord_layout10", "accord_layout11", "accord_layout12", "accord_layout13", "accord_layout14", "accord_layout15"};

   @NotNull
   public static final String[] getAccordLayoutNames() {
      // Returns the one shared array, not a copy, so callers must treat it as read-only; a write
      // would be seen by every later caller.
      return accordLayoutNames;
   }
}
