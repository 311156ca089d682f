/*
 * Supplies an Android Context to the code that needs one.
 */
package ru.garrimex.platform;

import android.content.Context;

public interface AppContextProvider  {
    Context getContext();
}
