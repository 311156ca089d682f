/*
 * Holds one fixed literal id and the raw sound resource id from R.
 */
package ru.garrimex.guitarsongs;

      public abstract class StyleIds                     {

      public static int styleA = 2131951631;
      public static int sound = R.raw.sound;
}
