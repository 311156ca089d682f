// Stand-in for org.sqlite.database.ExtraUtils of the sqlite.org Android bindings (not served by
// the registries). The stand-in SQLiteDatabase hands on to android.database.sqlite, which needs
// no set-up, so there is nothing to do here.
package org.sqlite.database;

import android.content.Context;

public final class ExtraUtils {
    private ExtraUtils() {
    }

    public static void initialize(Context context, int flags) {
    }
}
